// Stand-in for the Paper API (stubs/): marks a class holding event handlers.
package org.bukkit.event;

/** A class with {@link EventHandler} methods. */
public interface Listener {
}
