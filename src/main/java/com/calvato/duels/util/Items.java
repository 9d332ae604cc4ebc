package com.calvato.duels.util;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Builders for the menu items every GUI uses. */
public final class Items {

    private Items() {}

    /** An item with a display name and lore (pass {@link Text#parseItem} components). */
    public static ItemStack of(Material material, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /** Fills the outer frame (top and bottom rows, first and last columns) of the first {@code size} slots. */
    public static void border(Inventory inventory, int size, Material material) {
        ItemStack filler = filler(material);
        for (int slot = 0; slot < size; slot++) {
            int column = slot % 9;
            if (slot < 9 || slot >= size - 9 || column == 0 || column == 8) {
                inventory.setItem(slot, filler);
            }
        }
    }

    /** A blank-named pane for empty menu space. */
    public static ItemStack filler(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(" "));
        item.setItemMeta(meta);
        return item;
    }

    /** Gives the item the enchantment glint; returns the same item. */
    public static ItemStack glow(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    /** The back button, labelled {@code label}. */
    public static ItemStack back(String label) {
        return of(Material.ARROW, Text.parseItem("<yellow>« " + label), List.of());
    }

    /** The close button. */
    public static ItemStack close() {
        return of(Material.BARRIER, Text.parseItem("<red>Close"), List.of());
    }

    /** A player head showing {@code owner}'s skin. */
    public static ItemStack playerHead(OfflinePlayer owner, Component name, List<Component> lore) {
        ItemStack item = of(Material.PLAYER_HEAD, name, lore);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(owner);
        item.setItemMeta(meta);
        return item;
    }
}
