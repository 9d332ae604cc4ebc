// Stand-in for the Paper API (stubs/): what launches projectiles.
package org.bukkit.projectiles;

/** A shooter of projectiles. */
public interface ProjectileSource {
}
