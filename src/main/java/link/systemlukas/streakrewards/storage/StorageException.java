package link.systemlukas.streakrewards.storage;

/** A database error, carried out of the storage's asynchronous tasks. */
public final class StorageException extends RuntimeException {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
