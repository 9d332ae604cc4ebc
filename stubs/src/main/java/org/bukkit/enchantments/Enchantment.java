// Stand-in for the Paper API (stubs/): enchantments by key (common combat ones).
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An enchantment. */
public class Enchantment implements Keyed {

    public static final Enchantment PROTECTION = getEnchantment("protection");
    public static final Enchantment FIRE_PROTECTION = getEnchantment("fire_protection");
    public static final Enchantment FEATHER_FALLING = getEnchantment("feather_falling");
    public static final Enchantment BLAST_PROTECTION = getEnchantment("blast_protection");
    public static final Enchantment PROJECTILE_PROTECTION = getEnchantment("projectile_protection");
    public static final Enchantment THORNS = getEnchantment("thorns");
    public static final Enchantment SHARPNESS = getEnchantment("sharpness");
    public static final Enchantment SMITE = getEnchantment("smite");
    public static final Enchantment KNOCKBACK = getEnchantment("knockback");
    public static final Enchantment FIRE_ASPECT = getEnchantment("fire_aspect");
    public static final Enchantment LOOTING = getEnchantment("looting");
    public static final Enchantment SWEEPING_EDGE = getEnchantment("sweeping_edge");
    public static final Enchantment EFFICIENCY = getEnchantment("efficiency");
    public static final Enchantment UNBREAKING = getEnchantment("unbreaking");
    public static final Enchantment POWER = getEnchantment("power");
    public static final Enchantment PUNCH = getEnchantment("punch");
    public static final Enchantment FLAME = getEnchantment("flame");
    public static final Enchantment INFINITY = getEnchantment("infinity");
    public static final Enchantment MENDING = getEnchantment("mending");

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment getEnchantment(String key) {
        // Each constant is a new instance made from its key, with no registry lookup, whereas
        // Paper fetches it from the enchantment registry.
        return new Enchantment(NamespacedKey.minecraft(key));
    }

    @Override
    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return "Enchantment[" + key + "]"; }
}
