/*
 * Chooses whether duelists fight with their own items or with a kit.
 */
package com.calvato.duels.duel;

public enum DuelMode {
    OWN_ITEMS,
    KIT
}
