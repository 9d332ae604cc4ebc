/*
 * Holds a public challenge posted by one player with no chosen opponent, along with its terms, the
 * poster's staked items and an absolute expiry time. All fields are set once in the constructor.
 * The rules and items are copied, so later changes to the caller's collections do not reach it.
 */
package com.calvato.duels.duel;

import com.calvato.duels.economy.Currency;
import com.calvato.duels.kit.Kit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/** A standing, public challenge anyone can accept. Not tied to a specific target. */
public class OpenChallenge {

    private final UUID id;
    private final UUID poster;
    private final DuelMode mode;
    private final Kit kit;
    private final Currency stakeCurrency;
    private final double stakeAmount;
    private final boolean arenaRequested;
    private final Set<DuelRule> rules;
    /** The items the poster put up. */
    private final List<ItemStack> stakedItems;
    private final long expiresAtMillis;

    public OpenChallenge(UUID poster, DuelMode mode, Kit kit,
                         Currency stakeCurrency, double stakeAmount, boolean arenaRequested,
                         Set<DuelRule> rules, List<ItemStack> stakedItems, long expiresAtMillis) {
        this.id = UUID.randomUUID();
        this.poster = poster;
        this.mode = mode;
        this.kit = kit;
        this.stakeCurrency = stakeCurrency;
        this.stakeAmount = stakeAmount;
        this.arenaRequested = arenaRequested;
        // A null or empty rule set becomes an empty EnumSet, because EnumSet.copyOf rejects an
        // empty plain collection.
        this.rules = rules == null || rules.isEmpty() ? EnumSet.noneOf(DuelRule.class) : EnumSet.copyOf(rules);
        this.stakedItems = stakedItems == null ? new ArrayList<>() : new ArrayList<>(stakedItems);
        this.expiresAtMillis = expiresAtMillis;
    }

    public UUID getId() { return id; }
    public UUID getPoster() { return poster; }
    public DuelMode getMode() { return mode; }
    public Kit getKit() { return kit; }
    public Currency getStakeCurrency() { return stakeCurrency; }
    public double getStakeAmount() { return stakeAmount; }
    public boolean isArenaRequested() { return arenaRequested; }
    public Set<DuelRule> getRules() { return rules; }
    /**
     * Returns the challenge's own mutable list, so changes made through it stay with the
     * challenge.
     */
    public List<ItemStack> getStakedItems() { return stakedItems; }

    /**
     * Inclusive deadline: a time equal to expiresAtMillis already counts as expired.
     */
    public boolean isExpired() { return System.currentTimeMillis() >= expiresAtMillis; }
}
