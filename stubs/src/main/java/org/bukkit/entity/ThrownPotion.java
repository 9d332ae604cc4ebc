// Stand-in for the Paper API (stubs/): a thrown splash potion.
package org.bukkit.entity;

/** A thrown potion. */
public interface ThrownPotion extends Projectile {
}
