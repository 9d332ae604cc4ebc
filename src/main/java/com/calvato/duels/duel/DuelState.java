/*
 * Lifecycle stages a duel moves through; a new Duel starts in PREPARING.
 */
package com.calvato.duels.duel;

public enum DuelState {
    PREPARING,
    QUEUED,
    COUNTDOWN,
    IN_PROGRESS,
    ENDED
}
