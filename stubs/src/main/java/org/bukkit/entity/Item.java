// Stand-in for the Paper API (stubs/): a dropped item entity.
package org.bukkit.entity;

/** An item lying in the world. */
public interface Item extends Entity {
}
