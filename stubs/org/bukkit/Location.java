// Stand-in for Bukkit's Location (stubs/): each player stands at a spot of their own.
package org.bukkit;

public final class Location {
}
