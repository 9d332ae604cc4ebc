// Stand-in for the Paper API (stubs/): an entity is hurt by another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Damage dealt by an entity (a player, or a projectile). */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, double damage) {
        super(damagee, damage);
        this.damager = damager;
    }

    public Entity getDamager() { return damager; }
}
