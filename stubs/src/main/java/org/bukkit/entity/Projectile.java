// Stand-in for the Paper API (stubs/): a projectile.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** A projectile and who shot it. */
public interface Projectile extends Entity {

    ProjectileSource getShooter();
}
