/*
 * Keeps two sets of kits: admin kits from kits.yml in the data folder, and personal kits stored
 * one file per player under playerkits. load must run first because it sets both locations. It
 * reads every admin kit at once and empties the personal cache. Personal kits are read from disk
 * the first time a player's kits are asked for, then kept in playerKits until the next load. Every
 * map is keyed by the lower-cased kit id and keeps insertion order, so lookups ignore case and
 * lists come back in file or save order.
 */
package com.calvato.duels.kit;

import com.calvato.duels.config.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class KitManager {

    private final JavaPlugin plugin;
    private final Settings settings;
    private final Map<String, Kit> adminKits = new LinkedHashMap<>();
    /**
     * Cache of personal kits per player, filled lazily by loadedKitsFor.
     */
    private final Map<UUID, Map<String, Kit>> playerKits = new LinkedHashMap<>();
    private File adminFile;
    private File playerKitsDir;

    public KitManager(JavaPlugin plugin, Settings settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    // ---- Admin kits (stored in kits.yml) ----

    public void load() {
        adminKits.clear();
        adminFile = new File(plugin.getDataFolder(), "kits.yml");
        if (!adminFile.exists()) {
            // Copies the kits.yml bundled with the plugin when none exists yet, without
            // overwriting.
            plugin.saveResource("kits.yml", false);
        }
        // Checked again so that load still finishes, with no admin kits, if the file is still
        // absent.
        if (adminFile.exists()) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(adminFile);
            ConfigurationSection kitsSection = rootKitsSection(config);
            for (String id : kitsSection.getKeys(false)) {
                ConfigurationSection section = kitsSection.getConfigurationSection(id);
                if (section == null) continue;
                // Keys are lower-cased so Warrior and warrior land on one entry, while the kit
                // keeps its id as written in the file.
                adminKits.put(id.toLowerCase(), Kit.load(id, section, true, null, plugin));
            }
        }
        playerKitsDir = new File(plugin.getDataFolder(), "playerkits");
        if (!playerKitsDir.exists()) playerKitsDir.mkdirs();
        playerKits.clear();
    }

    public List<Kit> getAdminKits() {
        // Returns a new list, so callers cannot change the map through it.
        return new ArrayList<>(adminKits.values());
    }

    public Optional<Kit> getAdminKit(String id) {
        return Optional.ofNullable(adminKits.get(id.toLowerCase()));
    }

    public void saveAdminKit(Kit kit) {
        adminKits.put(kit.getId().toLowerCase(), kit);
        // Reads the file fresh and replaces only this kit's section, so other kits and hand edits
        // on disk stay as they are.
        persistOneAdminKit(kit);
    }

    public boolean deleteAdminKit(String id) {
        boolean removed = adminKits.remove(id.toLowerCase()) != null;
        // The file is touched only when the kit was held in memory.
        if (removed) removeOneAdminKit(id);
        return removed;
    }

    private void persistOneAdminKit(Kit kit) {
        YamlConfiguration config = loadExistingAdminConfig();
        // createSection replaces any section already under this lower-cased key; if the file has
        // no kits section, the kit is written at the root.
        kit.save(rootKitsSection(config).createSection(kit.getId().toLowerCase()));
        saveAdminConfig(config);
    }

    private void removeOneAdminKit(String id) {
        YamlConfiguration config = loadExistingAdminConfig();
        ConfigurationSection kits = rootKitsSection(config);
        // Keys are matched ignoring case, as load reads them, so a hand-written "Warrior" goes too.
        for (String key : kits.getKeys(false)) {
            if (key.equalsIgnoreCase(id)) kits.set(key, null);
        }
        saveAdminConfig(config);
    }

    private YamlConfiguration loadExistingAdminConfig() {
        // A missing file gives an empty configuration, and saveAdminConfig then creates the file.
        return adminFile.exists()
                ? YamlConfiguration.loadConfiguration(adminFile)
                : new YamlConfiguration();
    }

    /**
     * Kits may be stored under a top-level {@code kits:} section or written directly at the
     * file root. Return the section kits should be read from / written into.
     */
    private ConfigurationSection rootKitsSection(YamlConfiguration config) {
        ConfigurationSection kits = config.getConfigurationSection("kits");
        return (kits != null) ? kits : config;
    }

    private void saveAdminConfig(YamlConfiguration config) {
        try {
            config.save(adminFile);
        } catch (IOException ex) {
            // A failed write is only logged, and the change in memory stays in effect until the
            // next load.
            plugin.getLogger().warning("Failed to save kits.yml: " + ex.getMessage());
        }
    }

    // ---- Player kits ----

    public List<Kit> getPlayerKits(UUID uuid) {
        return new ArrayList<>(loadedKitsFor(uuid).values());
    }

    public Optional<Kit> getPlayerKit(UUID uuid, String id) {
        return Optional.ofNullable(loadedKitsFor(uuid).get(id.toLowerCase()));
    }

    public boolean canSaveMore(UUID uuid) {
        // Counts the kits already saved, so with a limit of 3 and 3 kits this is false. It does
        // not check whether a new kit would replace one with the same id.
        return loadedKitsFor(uuid).size() < settings.getMaxPlayerKits();
    }

    public void savePlayerKit(UUID uuid, Kit kit) {
        loadedKitsFor(uuid).put(kit.getId().toLowerCase(), kit);
        persistPlayerKits(uuid);
    }

    public boolean deletePlayerKit(UUID uuid, String id) {
        boolean removed = loadedKitsFor(uuid).remove(id.toLowerCase()) != null;
        if (removed) persistPlayerKits(uuid);
        return removed;
    }

    private Map<String, Kit> loadedKitsFor(UUID uuid) {
        // computeIfAbsent reads the player's file only on first use; later calls get the same
        // cached map, which savePlayerKit and deletePlayerKit change in place.
        return playerKits.computeIfAbsent(uuid, this::loadPlayerKitsFromDisk);
    }

    private Map<String, Kit> loadPlayerKitsFromDisk(UUID uuid) {
        Map<String, Kit> kits = new LinkedHashMap<>();
        File file = new File(playerKitsDir, uuid + ".yml");
        // A player with no file has no kits, and an empty map is cached for them.
        if (!file.exists()) return kits;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (String id : config.getKeys(false)) {
            ConfigurationSection section = config.getConfigurationSection(id);
            if (section == null) continue;
            kits.put(id.toLowerCase(), Kit.load(id, section, false, uuid, plugin));
        }
        return kits;
    }

    private void persistPlayerKits(UUID uuid) {
        // Builds the whole file anew from the cache, so a kit removed from the map also disappears
        // from disk.
        YamlConfiguration config = new YamlConfiguration();
        for (Kit kit : loadedKitsFor(uuid).values()) {
            kit.save(config.createSection(kit.getId().toLowerCase()));
        }
        try {
            config.save(new File(playerKitsDir, uuid + ".yml"));
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save personal kits for " + uuid + ": " + ex.getMessage());
        }
    }

    // ---- Aggregated view ----

    public List<Kit> getSelectable(UUID uuid) {
        // Admin kits come first, then the player's own, each in insertion order.
        List<Kit> result = new ArrayList<>(adminKits.values());
        result.addAll(getPlayerKits(uuid));
        return result;
    }

    public static Kit blank(String id, String displayName, UUID owner) {
        // A null owner makes this an admin kit; otherwise it belongs to that player. It starts
        // with 36 empty storage slots, 4 empty armor slots and no off-hand item.
        return new Kit(id, displayName, Material.CHEST, new ItemStack[36], new ItemStack[4], null, owner == null, owner);
    }
}
