/*
 * Lists the five optional rules a duel can carry, each with a short display label and a sentence
 * describing what it blocks. Duel, DuelRequest and OpenChallenge each hold their chosen rules in
 * an EnumSet of these values.
 */
package com.calvato.duels.duel;

public enum DuelRule {

    NO_RANGED("No Ranged", "Bows, crossbows and tridents can't be used to deal damage."),
    NO_POTIONS("No Potions", "Drinking or throwing any potion is blocked for the whole duel."),
    NO_FOOD("No Food", "Eating - including golden apples - is blocked for the whole duel."),
    NO_FORFEIT("No Forfeit", "Neither player can back out early - it lasts until someone wins."),
    NO_MOVEMENT("No Movement", "Both duelists are frozen in place for the whole fight.");

    private final String label;
    private final String description;

    DuelRule(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String getLabel() { return label; }

    public String getDescription() { return description; }
}
