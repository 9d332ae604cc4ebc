package com.calvato.duels.papi;

import com.calvato.duels.DuelsPlugin;
import com.calvato.duels.stats.PlayerStats;
import com.calvato.duels.stats.StatType;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI integration; lookups delegate to the stats service.
 *
 * <p>Supported placeholders:
 * <ul>
 *   <li>{@code %duels_wins%} — wins for the requesting player</li>
 *   <li>{@code %duels_losses%}</li>
 *   <li>{@code %duels_kills%} — duel kills</li>
 *   <li>{@code %duels_deaths%}</li>
 *   <li>{@code %duels_streak%} — current streak</li>
 *   <li>{@code %duels_best_streak%} — best streak</li>
 *   <li>{@code %duels_winrate%} — win rate, formatted with one decimal</li>
 *   <li>{@code %duels_top_wins_1%} (1–10) — the player with the Nth-most wins.
 *       Replace {@code wins} with {@code kills} or {@code streak} for those leaderboards.</li>
 * </ul>
 */
public class DuelsExpansion extends PlaceholderExpansion {

    private final DuelsPlugin plugin;

    public DuelsExpansion(DuelsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "duels";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Stay registered across PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        String lower = params.toLowerCase(Locale.ROOT);
        if (lower.startsWith("top_")) return topPlaceholder(lower);
        if (player == null) return "";

        PlayerStats stats = plugin.getServices().stats().get(player.getUniqueId(), player.getName());
        return switch (lower) {
            case "wins" -> String.valueOf(stats.wins());
            case "losses" -> String.valueOf(stats.losses());
            case "kills" -> String.valueOf(stats.kills());
            case "deaths" -> String.valueOf(stats.deaths());
            case "streak" -> String.valueOf(stats.streak());
            case "best_streak" -> String.valueOf(stats.bestStreak());
            case "winrate" -> String.format(Locale.ROOT, "%.1f", stats.winRate());
            default -> null;
        };
    }

    /** Resolves {@code top_<metric>_<N>} → "name (value)" or "N/A" if no rank-N player exists. */
    private String topPlaceholder(String key) {
        // Format: top_<metric>_<place>
        String[] parts = key.split("_");
        if (parts.length != 3) return "Err: use duels_top_<wins|kills|streak>_<1-10>";
        StatType type = switch (parts[1]) {
            case "wins" -> StatType.WINS;
            case "kills" -> StatType.KILLS;
            case "streak" -> StatType.STREAK;
            default -> null;
        };
        if (type == null) return "Err: use duels_top_<wins|kills|streak>_<1-10>";
        int place;
        try { place = Integer.parseInt(parts[2]); }
        catch (NumberFormatException ex) { return "Err: place must be a number 1-10"; }
        if (place < 1 || place > 10) return "Err: place must be 1-10";

        List<PlayerStats> top = plugin.getServices().stats().getTop(type, 10);
        if (place > top.size()) return "N/A";

        PlayerStats entry = top.get(place - 1);
        int value = switch (type) {
            case WINS -> entry.wins();
            case KILLS -> entry.kills();
            case STREAK -> entry.bestStreak();
        };
        return entry.lastKnownName() + " (" + value + ")";
    }
}
