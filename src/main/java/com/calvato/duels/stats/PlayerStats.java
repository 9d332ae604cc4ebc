package com.calvato.duels.stats;

import java.util.UUID;

/** One player's duel record, as a {@link StatisticsBackend} stores it. */
public record PlayerStats(
        UUID uuid,
        String lastKnownName,
        int wins,
        int losses,
        int kills,
        int deaths,
        int streak,
        int bestStreak) {

    /** A zeroed record for a player with no duels yet. */
    public static PlayerStats empty(UUID uuid, String name) {
        return new PlayerStats(uuid, name, 0, 0, 0, 0, 0, 0);
    }

    /** Wins as a percentage of all decided duels (0-100); 0 before the first duel. */
    public double winRate() {
        int played = wins + losses;
        return played == 0 ? 0.0 : wins * 100.0 / played;
    }
}
