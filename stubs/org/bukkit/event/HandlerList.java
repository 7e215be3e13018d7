// Stand-in for Bukkit's HandlerList (stubs/).
package org.bukkit.event;

public final class HandlerList {
}
