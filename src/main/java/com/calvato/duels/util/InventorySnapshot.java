package com.calvato.duels.util;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A copy of a player's storage, armour (boots first) and off-hand, kept while a kit duel
 * replaces them, and written to pending_restores.yml until it is given back.
 */
public final class InventorySnapshot {

    private final ItemStack[] contents;
    private final ItemStack[] armor;
    private final ItemStack offHand;

    private InventorySnapshot(ItemStack[] contents, ItemStack[] armor, ItemStack offHand) {
        this.contents = contents;
        this.armor = armor;
        this.offHand = offHand;
    }

    public static InventorySnapshot capture(Player player) {
        PlayerInventory inv = player.getInventory();
        return new InventorySnapshot(cloneArray(inv.getStorageContents()),
                cloneArray(inv.getArmorContents()), inv.getItemInOffHand().clone());
    }

    /** Replaces the player's inventory with the snapshot. */
    public void restore(Player player) {
        PlayerInventory inv = player.getInventory();
        inv.clear();
        inv.setStorageContents(cloneArray(contents));
        inv.setArmorContents(cloneArray(armor));
        inv.setItemInOffHand(offHand == null ? new ItemStack(Material.AIR) : offHand.clone());
        player.updateInventory();
    }

    public void save(ConfigurationSection section) {
        section.set("contents", Arrays.asList(contents));
        section.set("armor", Arrays.asList(armor));
        section.set("off-hand", offHand);
    }

    public static InventorySnapshot load(ConfigurationSection section) {
        return new InventorySnapshot(toArray(section.getList("contents"), 36),
                toArray(section.getList("armor"), 4), section.getItemStack("off-hand"));
    }

    private static ItemStack[] toArray(List<?> list, int emptySize) {
        return list == null ? new ItemStack[emptySize] : list.toArray(new ItemStack[0]);
    }

    private static ItemStack[] cloneArray(ItemStack[] source) {
        ItemStack[] copy = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i] == null ? null : source[i].clone();
        }
        return copy;
    }
}
