// Stand-in for the Paper API (stubs/): plugins and their event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Finds plugins and passes events to listeners. */
public interface PluginManager {

    /** The plugin with this name, or null. */
    Plugin getPlugin(String name);

    /** Registers every {@code @EventHandler} method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls the handlers of the event by priority; cancelled events skip ignoreCancelled handlers. */
    void callEvent(Event event);
}
