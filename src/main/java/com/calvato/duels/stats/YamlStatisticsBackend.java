/*
 * Keeps duel statistics in memory as a YAML tree loaded from stats.yml, with one top-level section
 * per player UUID string, and writes the whole file back after each recorded result. The methods
 * that touch the tree are synchronized on the instance, so overlapping async reads, updates and
 * leaderboard scans see consistent sections. Leaderboards are built by reading every player
 * section and sorting in memory.
 */
package com.calvato.duels.stats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stores stats in a flat {@code stats.yml} file in the plugin's data folder - the default
 * backend, requiring no database setup.
 */
public class YamlStatisticsBackend implements StatisticsBackend {

    private final JavaPlugin plugin;
    private final File file;
    private final YamlConfiguration config;

    public YamlStatisticsBackend(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        // Loaded once here; later changes happen only in memory until save writes the file.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public synchronized PlayerStats get(UUID uuid, String fallbackName) {
        var section = config.getConfigurationSection(uuid.toString());
        // Without a section the player has no recorded results; inside a section, missing keys
        // default to zero and the fallback name.
        if (section == null) return PlayerStats.empty(uuid, fallbackName);

        return new PlayerStats(
                uuid,
                section.getString("name", fallbackName),
                section.getInt("wins", 0),
                section.getInt("losses", 0),
                section.getInt("kills", 0),
                section.getInt("deaths", 0),
                section.getInt("streak", 0),
                section.getInt("best-streak", 0)
        );
    }

    @Override
    public synchronized void recordResult(UUID winner, String winnerName, UUID loser, String loserName, boolean knockout) {
        // Synchronized, as are the reads: results are recorded from async tasks that may overlap them.
        PlayerStats w = get(winner, winnerName);
        // Streak 2 with best 5 becomes streak 3 with best 5; streak 5 with best 5 becomes 6 and 6.
        int newStreak = w.streak() + 1;
        write(winner, winnerName, w.wins() + 1, w.losses(), w.kills() + (knockout ? 1 : 0),
                w.deaths(), newStreak, Math.max(w.bestStreak(), newStreak));

        PlayerStats l = get(loser, loserName);
        // The loser's streak drops to zero while best-streak is carried over unchanged.
        write(loser, loserName, l.wins(), l.losses() + 1, l.kills(),
                l.deaths() + (knockout ? 1 : 0), 0, l.bestStreak());

        // Saved once, after both players are written.
        save();
    }

    private void write(UUID uuid, String name, int wins, int losses, int kills, int deaths, int streak, int bestStreak) {
        var section = config.getConfigurationSection(uuid.toString());
        // Creates the section the first time a player appears in a result.
        if (section == null) section = config.createSection(uuid.toString());
        section.set("name", name);
        section.set("wins", wins);
        section.set("losses", losses);
        section.set("kills", kills);
        section.set("deaths", deaths);
        section.set("streak", streak);
        section.set("best-streak", bestStreak);
    }

    private void save() {
        // A failed save is only logged; the in-memory values stay updated and reach disk on the
        // next successful save.
        try { config.save(file); } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save stats.yml: " + ex.getMessage());
        }
    }

    @Override
    public synchronized List<PlayerStats> getTop(StatType type, int limit) {
        List<PlayerStats> all = new ArrayList<>();
        // Top-level keys only, so each key is a candidate player section.
        for (String key : config.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                // "?" appears only for a section with no name key.
                all.add(get(uuid, "?"));
            } catch (IllegalArgumentException ignored) {
                // Not a UUID-shaped top-level key - skip.
            }
        }

        Comparator<PlayerStats> comparator = switch (type) {
            case WINS -> Comparator.comparingInt(PlayerStats::wins);
            case KILLS -> Comparator.comparingInt(PlayerStats::kills);
            case STREAK -> Comparator.comparingInt(PlayerStats::bestStreak);
        };
        // Reversed for highest first; List.sort is stable, so ties keep the order of the keys.
        all.sort(comparator.reversed());
        // A view of a freshly built local list; a limit of 10 with 3 players returns all 3.
        return all.subList(0, Math.min(limit, all.size()));
    }

    @Override
    public void close() {
        // No connection to release for flat-file storage.
    }
}
