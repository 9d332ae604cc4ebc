// Stand-in for the Paper API (stubs/): an entity with health.
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;
import org.bukkit.projectiles.ProjectileSource;

/** A living entity. */
public interface LivingEntity extends Entity, Attributable, ProjectileSource {

    double getHealth();

    void setHealth(double health);
}
