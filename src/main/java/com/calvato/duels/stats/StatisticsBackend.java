package com.calvato.duels.stats;

import java.util.List;
import java.util.UUID;

/**
 * Storage abstraction for player stats - {@link StatisticsManager} only talks to this
 * interface, so adding a new storage type means writing another implementation.
 */
public interface StatisticsBackend {

    /**
     * Reads a player's stats, returning a zeroed record (never null) if they've never played.
     * {@code fallbackName} seeds the returned record's name on a first lookup.
     */
    PlayerStats get(UUID uuid, String fallbackName);

    /**
     * Records a duel result: the winner gains a win (and a kill, if
     * {@code knockout}) and extends their streak, the loser gains a loss (and a death if
     * {@code knockout}) and has their current streak reset to zero.
     */
    void recordResult(UUID winner, String winnerName, UUID loser, String loserName, boolean knockout);

    /** Returns the top {@code limit} players for the given stat, highest first. */
    List<PlayerStats> getTop(StatType type, int limit);

    /** Releases any underlying resources such as a connection pool. */
    void close();
}
