/*
 * Holds one duel loadout, made of storage contents, four armor slots and an off-hand item,
 * together with a display name, an icon, an admin flag and an owner id. captureFromInventory
 * copies a player's current items into a new kit, and apply copies them back onto a player. Both
 * clone each stack, so the kit and the inventory do not share stacks. save writes the item arrays
 * into a config section. load reads either that layout or a hand-written one with a section per
 * armor slot and an inventory list, which KitItemParser turns into items.
 */
package com.calvato.duels.kit;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Kit {

    private final String id;
    private String displayName;
    private Material icon;
    /**
     * Storage slots in the order used by PlayerInventory.getStorageContents; any entry may be null
     * for an empty slot.
     */
    private ItemStack[] contents;
    /**
     * Armor in Bukkit's order: index 0 boots, 1 leggings, 2 chestplate, 3 helmet, which load also
     * follows for the hand-written layout.
     */
    private ItemStack[] armor;
    private ItemStack offHand;
    private final boolean admin;
    private final UUID owner;

    public Kit(String id, String displayName, Material icon, ItemStack[] contents, ItemStack[] armor, ItemStack offHand, boolean admin, UUID owner) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
        this.contents = contents;
        this.armor = armor;
        this.offHand = offHand;
        this.admin = admin;
        this.owner = owner;
    }

    /**
     * Each item is cloned, so the kit holds its own items and does not share the inventory's.
     */
    public static Kit captureFromInventory(String id, String displayName, Material icon, Player player, boolean admin, UUID owner) {
        PlayerInventory inv = player.getInventory();
        return new Kit(id, displayName, icon,
                cloneArray(inv.getStorageContents()),
                cloneArray(inv.getArmorContents()),
                inv.getItemInOffHand().clone(),
                admin, owner);
    }

    public void apply(Player player) {
        PlayerInventory inv = player.getInventory();
        // Clearing first empties every slot, including any the stored arrays do not cover, so none
        // of the player's previous items stay behind.
        inv.clear();
        inv.setStorageContents(cloneArray(contents));
        inv.setArmorContents(cloneArray(armor));
        // A kit without an off-hand item fills that slot with air.
        inv.setItemInOffHand(offHand == null ? new ItemStack(Material.AIR) : offHand.clone());
        // Resends the inventory to the client so the new items show at once.
        player.updateInventory();
    }

    private static ItemStack[] cloneArray(ItemStack[] source) {
        ItemStack[] copy = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            // Keeps the length and the empty slots, cloning only the stacks that are present.
            copy[i] = source[i] == null ? null : source[i].clone();
        }
        return copy;
    }

    public void save(ConfigurationSection section) {
        section.set("display-name", displayName);
        section.set("icon", icon.name());
        // The arrays are stored as lists of serialized item stacks, which the contents branch of
        // load reads back.
        section.set("contents", contents);
        section.set("armor", armor);
        section.set("off-hand", offHand);
    }

    public static Kit load(String id, ConfigurationSection section, boolean admin, UUID owner, JavaPlugin plugin) {
        String displayName = section.getString("display-name", id);
        // An unknown or misspelt icon name falls back to CHEST, as does a missing key.
        Material icon = Material.matchMaterial(section.getString("icon", "CHEST"));
        if (icon == null) icon = Material.CHEST;
        // A contents key marks the layout that save writes; without it the hand-written layout
        // below is used.
        if (section.contains("contents")) {
            List<?> rawContents = section.getList("contents");
            List<?> rawArmor = section.getList("armor");
            // Array lengths follow the stored lists, and a missing list becomes an empty 36-slot
            // storage array or 4-slot armor array.
            ItemStack[] contents = rawContents == null ? new ItemStack[36] : rawContents.toArray(new ItemStack[0]);
            ItemStack[] armor = rawArmor == null ? new ItemStack[4] : rawArmor.toArray(new ItemStack[0]);
            ItemStack offhand = section.getItemStack("off-hand");
            return new Kit(id, displayName, icon, contents, armor, offhand, admin, owner);
        }
        ItemStack[] armor = new ItemStack[4];
        armor[3] = parseOptional(section, "helmet", plugin);
        armor[2] = parseOptional(section, "chestplate", plugin);
        armor[1] = parseOptional(section, "leggings", plugin);
        armor[0] = parseOptional(section, "boots", plugin);
        ItemStack offHand = parseOptional(section, "offhand", plugin);
        ItemStack[] contents = new ItemStack[36];
        List<?> rawInventory = section.getList("inventory");
        // At most 36 entries are read, so with 40 listed the last four are ignored; a missing list
        // leaves storage empty.
        int inventorySize = rawInventory == null ? 0 : Math.min(rawInventory.size(), contents.length);
        for (int i = 0; i < inventorySize; i++) {
            Object raw = rawInventory.get(i);
            if (raw instanceof ConfigurationSection existing) {
                contents[i] = KitItemParser.parse(existing, plugin);
            } else if (raw instanceof Map<?, ?> map) {
                // An entry written inline reads back as a plain map, so it is wrapped in a fresh
                // section before parsing; entries of any other type leave their slot empty.
                ConfigurationSection itemSection = new MemoryConfiguration().createSection("item", map);
                contents[i] = KitItemParser.parse(itemSection, plugin);
            }
        }
        return new Kit(id, displayName, icon, contents, armor, offHand, admin, owner);
    }

    private static ItemStack parseOptional(ConfigurationSection section, String key, JavaPlugin plugin) {
        ConfigurationSection subsection = section.getConfigurationSection(key);
        // An absent key gives null, meaning an empty slot, rather than an error.
        return subsection == null ? null : KitItemParser.parse(subsection, plugin);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Material getIcon() {
        return icon;
    }

    public void setIcon(Material icon) {
        this.icon = icon;
    }

    /**
     * Returns the stored array itself, not a copy, so writing to it changes the kit.
     */
    public ItemStack[] getContents() {
        return contents;
    }

    public ItemStack[] getArmor() {
        return armor;
    }

    public ItemStack getOffHand() {
        return offHand;
    }

    public void setContents(ItemStack[] contents, ItemStack[] armor, ItemStack offHand) {
        this.contents = contents;
        this.armor = armor;
        this.offHand = offHand;
    }

    public boolean isAdmin() {
        return admin;
    }

    public UUID getOwner() {
        return owner;
    }
}
