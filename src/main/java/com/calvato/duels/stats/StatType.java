package com.calvato.duels.stats;

/** The leaderboard categories {@link StatisticsManager} tracks. */
public enum StatType {
    WINS,
    KILLS,

    /** Ranks by a player's <em>best</em> ever win streak. */
    STREAK
}
