// Stand-in for Bukkit's PluginManager (stubs/): enabled plug-ins by name, and events handed to
// @EventHandler methods by type and priority, honouring ignoreCancelled.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Set<String> enabled = ConcurrentHashMap.newKeySet();

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    /** Host side: marks a plug-in enabled and runs its onEnable; one that throws is left disabled. */
    public void enablePlugin(String name, Runnable onEnable) {
        enabled.add(name);
        try {
            onEnable.run();
        } catch (RuntimeException e) {
            enabled.remove(name);
            Logger.getLogger(name).severe("Error occurred while enabling " + name + ": " + e);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin.getName())) {
            handlers.removeIf(h -> h.plugin() == plugin);
            plugin.onDisable();
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, so a non-public @EventHandler method is never
        // registered, whereas Bukkit also picks up the listener class's own declared methods.
        for (Method method : listener.getClass().getMethods()) {
            var info = method.getAnnotation(EventHandler.class);
            if (info != null) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    public void callEvent(Event event) {
        for (Handler h : handlers) {
            boolean skip = h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled();
            if (!skip && h.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method().invoke(h.listener(), event);
                } catch (InvocationTargetException e) {
                    System.err.println("Could not pass " + event.getClass().getSimpleName() + " to "
                            + h.plugin().getName());
                    e.getCause().printStackTrace();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
