package com.calvato.duels.kit;

import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Builds an item from a hand-written kits.yml entry:
 * <pre>
 * material: DIAMOND_SWORD      # required
 * amount: 1                    # optional, default 1
 * name: "&lt;aqua&gt;Blade"          # optional, MiniMessage
 * lore: ["&lt;gray&gt;line"]          # optional, MiniMessage
 * enchantments:                # optional, enchantment key: level
 *   sharpness: 2
 * </pre>
 */
public final class KitItemParser {

    private KitItemParser() {}

    /** @return the item, or null (with a warning) when the material is missing or unknown. */
    public static ItemStack parse(ConfigurationSection section, JavaPlugin plugin) {
        String materialName = section.getString("material");
        Material material = materialName == null ? null : Material.matchMaterial(materialName);
        if (material == null) {
            plugin.getLogger().warning("kits.yml: unknown material '" + materialName + "' - slot left empty.");
            return null;
        }
        ItemStack item = new ItemStack(material, Math.max(1, section.getInt("amount", 1)));
        ItemMeta meta = item.getItemMeta();
        if (section.contains("name")) {
            meta.displayName(Text.parseItem(section.getString("name")));
        }
        if (section.contains("lore")) {
            List<Component> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) {
                lore.add(Text.parseItem(line));
            }
            meta.lore(lore);
        }
        ConfigurationSection enchantments = section.getConfigurationSection("enchantments");
        if (enchantments != null) {
            for (String key : enchantments.getKeys(false)) {
                Enchantment enchantment = Registry.ENCHANTMENT.match(key);
                if (enchantment == null) {
                    plugin.getLogger().warning("kits.yml: unknown enchantment '" + key + "' - skipped.");
                    continue;
                }
                meta.addEnchant(enchantment, enchantments.getInt(key, 1), true);
            }
        }
        item.setItemMeta(meta);
        return item;
    }
}
