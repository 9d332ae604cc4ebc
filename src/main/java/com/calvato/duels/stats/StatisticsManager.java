package com.calvato.duels.stats;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks per-player win/loss/kill/death/streak stats across whatever {@link StatisticsBackend}
 * is configured, and caches the top-10 leaderboards.
 */
public class StatisticsManager {

    private final JavaPlugin plugin;

    /** Latest known stats per player. Filled on first lookup, refreshed after every duel. */
    private final Map<UUID, PlayerStats> cache = new ConcurrentHashMap<>();

    /** Cached top-10 leaderboards, refreshed off the main thread on the configured interval (see {@code load}). */
    private final Map<StatType, List<PlayerStats>> leaderboardCache = new ConcurrentHashMap<>();

    private StatisticsBackend backend;
    private BukkitTask refreshTask;

    public StatisticsManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Picks the configured backend and kicks off the leaderboard cache - call on enable/reload. */
    public void load() {
        if (refreshTask != null) refreshTask.cancel();
        if (backend != null) backend.close();
        cache.clear();
        leaderboardCache.clear();

        var cs = plugin.getConfig().getConfigurationSection("statistics");
        String typeRaw = cs == null ? "YAML" : cs.getString("storage-type", "YAML");
        DatabaseType type;
        try {
            type = DatabaseType.valueOf(typeRaw.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Unknown statistics.storage-type '" + typeRaw + "' - falling back to YAML.");
            type = DatabaseType.YAML;
        }

        if (type == DatabaseType.MYSQL) {
            try {
                backend = new MySqlStatisticsBackend(plugin, cs);
                plugin.getLogger().info("Duels stats: connected to MySQL.");
            } catch (Exception ex) {
                // A failed database connection falls back to local YAML storage.
                plugin.getLogger().severe("Duels stats: couldn't connect to MySQL (" + ex.getMessage() + ") - falling back to YAML.");
                backend = new YamlStatisticsBackend(plugin);
            }
        } else {
            backend = new YamlStatisticsBackend(plugin);
        }

        long refreshSeconds = cs == null ? 60 : Math.max(15, cs.getLong("leaderboard-refresh-seconds", 60));
        refreshTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(
                plugin, this::refreshLeaderboards, 0L, refreshSeconds * 20L);
    }

    /** Cancels background work and closes the active backend - call on disable. */
    public void shutdown() {
        if (refreshTask != null) refreshTask.cancel();
        if (backend != null) backend.close();
    }

    private void refreshLeaderboards() {
        for (StatType type : StatType.values()) {
            leaderboardCache.put(type, backend.getTop(type, 10));
        }
    }

    /**
     * Returns the player's cached stats, or a zeroed placeholder (and kicking off an async
     * fetch to fill the cache) if we haven't loaded this player yet this session.
     */
    public PlayerStats get(UUID uuid, String fallbackName) {
        PlayerStats cached = cache.get(uuid);
        if (cached != null) return cached;

        // putIfAbsent: a result recorded meanwhile has put fresher stats than this read.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                () -> cache.putIfAbsent(uuid, backend.get(uuid, fallbackName)));
        return PlayerStats.empty(uuid, fallbackName);
    }

    public PlayerStats get(Player player) {
        return get(player.getUniqueId(), player.getName());
    }

    /** Returns the cached top {@code limit} entries for a stat, or an empty list before the
     * first refresh has run. */
    public List<PlayerStats> getTop(StatType type, int limit) {
        List<PlayerStats> cached = leaderboardCache.get(type);
        if (cached == null) return List.of();
        return cached.size() <= limit ? cached : cached.subList(0, limit);
    }

    /** Records a duel's winner and loser and refreshes both players' cache entries;
     * persistence happens off-thread. */
    public void recordResult(Player winner, Player loser, boolean knockout) {
        recordResult(winner.getUniqueId(), winner.getName(), loser.getUniqueId(), loser.getName(), knockout);
    }

    public void recordResult(UUID winnerId, String winnerName, UUID loserId, String loserName, boolean knockout) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            backend.recordResult(winnerId, winnerName, loserId, loserName, knockout);
            cache.put(winnerId, backend.get(winnerId, winnerName));
            cache.put(loserId, backend.get(loserId, loserName));
        });
    }

}
