// Stand-in for Bukkit's HumanEntity (stubs/): the type a menu click names.
package org.bukkit.entity;

public abstract class HumanEntity {
}
