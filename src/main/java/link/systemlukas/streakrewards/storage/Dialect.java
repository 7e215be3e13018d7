/*
 * Holds the SQL fragments that differ between SQLite and MySQL/MariaDB, so one shared schema and
 * one insert-if-absent statement can be built for either database.
 */
package link.systemlukas.streakrewards.storage;

public enum Dialect {

    SQLITE("INSERT OR IGNORE INTO", "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT"),
    MYSQL("INSERT IGNORE INTO", "BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY", "CHAR(36)", "VARCHAR(16)");

    final String insertIgnore;
    final String autoIncrementKey;
    final String uuidType;
    final String nameType;

    Dialect(String insertIgnore, String autoIncrementKey, String uuidType, String nameType) {
        this.insertIgnore = insertIgnore;
        this.autoIncrementKey = autoIncrementKey;
        this.uuidType = uuidType;
        this.nameType = nameType;
    }
}
