// Stand-in for the Paper API (stubs/): an event (handlers are found by type, no handler lists).
package org.bukkit.event;

/** Something that happened, passed to listeners. */
public abstract class Event {

    public String getEventName() { return getClass().getSimpleName(); }
}
