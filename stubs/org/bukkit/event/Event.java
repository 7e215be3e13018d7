// Stand-in for Bukkit's Event (stubs/): the stand-in PluginManager dispatches by type, without handler lists.
package org.bukkit.event;

public abstract class Event {

    public HandlerList getHandlers() {
        return new HandlerList();
    }
}
