package com.calvato.duels.util;

import com.calvato.duels.kit.Kit;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * A copy of a player's storage, armour (boots first) and off-hand, kept while a kit duel
 * replaces them, and written to pending_restores.yml until it is given back. It is held as a
 * {@link Kit}, which captures, applies and stores exactly those.
 */
public final class InventorySnapshot {

    private final Kit items;

    private InventorySnapshot(Kit items) {
        this.items = items;
    }

    public static InventorySnapshot capture(Player player) {
        return new InventorySnapshot(Kit.captureFromInventory("snapshot", player.getName(), Material.CHEST,
                player, false, player.getUniqueId()));
    }

    /** Replaces the player's inventory with the snapshot. */
    public void restore(Player player) {
        items.apply(player);
    }

    public void save(ConfigurationSection section) {
        items.save(section);
    }

    public static InventorySnapshot load(ConfigurationSection section) {
        return new InventorySnapshot(Kit.load("snapshot", section, false, null, null));
    }
}
