// Stand-in for the Paper API (stubs/): an arrow.
package org.bukkit.entity;

/** An arrow. */
public interface Arrow extends Projectile {
}
