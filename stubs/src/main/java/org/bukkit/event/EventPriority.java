// Stand-in for the Paper API (stubs/): handler order, lowest first.
package org.bukkit.event;

/** The order handlers are called in. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
