/*
 * Carries a one-to-one challenge's terms and both sides' staked items until it is accepted,
 * refused or expires. Everything is fixed at construction except the target's stake list, which
 * the setter replaces. Both item lists are copies owned by the request. Expiry compares the wall
 * clock against an absolute deadline.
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

/** A pending challenge from one player to another, awaiting accept / deny / expiry. */
public class DuelRequest {

    private final UUID id;
    private final UUID challenger;
    private final UUID target;
    private final DuelMode mode;
    private final Kit kit;
    private final Currency stakeCurrency;
    private final double stakeAmount;
    private final boolean arenaRequested;
    private final Set<DuelRule> rules;
    /** Items the challenger put up while staking - held until the request resolves. */
    private final List<ItemStack> challengerStakedItems;
    /** Items the target puts up when accepting a stakes duel. */
    private List<ItemStack> targetStakedItems = new ArrayList<>();
    /**
     * An absolute deadline in epoch milliseconds, not a duration.
     */
    private final long expiresAtMillis;

    public DuelRequest(UUID challenger, UUID target, DuelMode mode, Kit kit,
                       Currency stakeCurrency, double stakeAmount, boolean arenaRequested,
                       Set<DuelRule> rules, List<ItemStack> challengerStakedItems, long expiresAtMillis) {
        this.id = UUID.randomUUID();
        this.challenger = challenger;
        this.target = target;
        this.mode = mode;
        this.kit = kit;
        this.stakeCurrency = stakeCurrency;
        this.stakeAmount = stakeAmount;
        this.arenaRequested = arenaRequested;
        // A null or empty rule set becomes an empty EnumSet, because EnumSet.copyOf rejects an
        // empty ordinary collection.
        this.rules = rules == null || rules.isEmpty() ? EnumSet.noneOf(DuelRule.class) : EnumSet.copyOf(rules);
        this.challengerStakedItems = challengerStakedItems == null ? new ArrayList<>() : new ArrayList<>(challengerStakedItems);
        this.expiresAtMillis = expiresAtMillis;
    }

    public UUID getId() { return id; }
    public UUID getChallenger() { return challenger; }
    public UUID getTarget() { return target; }
    public DuelMode getMode() { return mode; }
    public Kit getKit() { return kit; }
    public Currency getStakeCurrency() { return stakeCurrency; }
    public double getStakeAmount() { return stakeAmount; }
    public boolean isArenaRequested() { return arenaRequested; }
    public Set<DuelRule> getRules() { return rules; }

    public List<ItemStack> getChallengerStakedItems() { return challengerStakedItems; }

    public List<ItemStack> getTargetStakedItems() { return targetStakedItems; }

    public void setTargetStakedItems(List<ItemStack> items) {
        // Replaces the list rather than appending to it, copying what is given; null resets the
        // target's stake to an empty list.
        this.targetStakedItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /**
     * True when either side has put up at least one item.
     */
    public boolean hasItemStakes() {
        return !challengerStakedItems.isEmpty() || !targetStakedItems.isEmpty();
    }

    /**
     * Inclusive: at exactly expiresAtMillis the request already counts as expired.
     */
    public boolean isExpired() { return System.currentTimeMillis() >= expiresAtMillis; }
}
