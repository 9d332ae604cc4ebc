/*
 * Holds the live state of one duel between two players. It keeps the fixed terms: mode, kit, money
 * stake, rules, item stakes and whether an arena was requested. It also keeps the mutable progress
 * that is updated while the duel runs. A duel starts in PREPARING, and its state, arena, return
 * locations, scheduled task, fight start time and betting lock change only through its setters and
 * mark methods. The two staked item lists are copied in the constructor but returned directly, so
 * changes callers make to them persist in the duel.
 */
package com.calvato.duels.duel;

import com.calvato.duels.arena.Arena;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.kit.Kit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class Duel {

    /**
     * Random id made at construction, separate from both player ids.
     */
    private final UUID id;
    private final UUID playerA;
    private final UUID playerB;
    private final DuelMode mode;
    private final Kit kit;
    private final Currency stakeCurrency;
    private final double stakeAmount;
    private final boolean arenaRequested;
    private final Set<DuelRule> rules;
    private final List<ItemStack> stakedItemsA;
    private final List<ItemStack> stakedItemsB;
    private DuelState state;

    private Arena arena;
    private Location returnLocationA;
    private Location returnLocationB;
    /**
     * Holds at most one scheduled task, because setTask cancels the old one before storing the new
     * one.
     */
    private BukkitTask task;

    /**
     * Zero until markFightStarted is called.
     */
    private long fightStartedAtMillis;
    private boolean bettingLocked;
    private boolean spectatable = true;

    public Duel(UUID playerA, UUID playerB, DuelMode mode, Kit kit, Currency stakeCurrency, double stakeAmount,
                boolean arenaRequested, Set<DuelRule> rules,
                List<ItemStack> stakedItemsA, List<ItemStack> stakedItemsB) {
        this.id = UUID.randomUUID();
        this.playerA = playerA;
        this.playerB = playerB;
        this.mode = mode;
        this.kit = kit;
        this.stakeCurrency = stakeCurrency;
        this.stakeAmount = stakeAmount;
        this.arenaRequested = arenaRequested;
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so a null or
        // empty rule set becomes an empty EnumSet. Otherwise the copy keeps later changes to the
        // caller's set out of this duel.
        this.rules = rules == null || rules.isEmpty() ? EnumSet.noneOf(DuelRule.class) : EnumSet.copyOf(rules);
        this.stakedItemsA = stakedItemsA == null ? new ArrayList<>() : new ArrayList<>(stakedItemsA);
        this.stakedItemsB = stakedItemsB == null ? new ArrayList<>() : new ArrayList<>(stakedItemsB);
        this.state = DuelState.PREPARING;
    }

    public List<ItemStack> getStakedItemsA() { return stakedItemsA; }

    public List<ItemStack> getStakedItemsB() { return stakedItemsB; }

    /** The items a given duelist put up (empty if they are not in this duel). */
    public List<ItemStack> getStakedItemsOf(UUID uuid) {
        if (playerA.equals(uuid)) {
            return stakedItemsA;
        }
        if (playerB.equals(uuid)) {
            return stakedItemsB;
        }
        // An immutable empty list for a non-participant, unlike the two mutable stake lists
        // returned above.
        return List.of();
    }

    public boolean hasItemStakes() {
        return !stakedItemsA.isEmpty() || !stakedItemsB.isEmpty();
    }

    /** Both stakes combined. */
    public List<ItemStack> getTotalStakedItems() {
        // A new list holding the same ItemStack objects, A's items first and then B's; adding to
        // it or removing from it leaves the duel's own lists unchanged.
        List<ItemStack> total = new ArrayList<>(stakedItemsA);
        total.addAll(stakedItemsB);
        return total;
    }

    public boolean hasRule(DuelRule rule) { return rules.contains(rule); }

    public Set<DuelRule> getRules() { return rules; }

    public UUID getId() { return id; }
    public UUID getPlayerA() { return playerA; }
    public UUID getPlayerB() { return playerB; }

    /**
     * Returns the other duelist, or null when uuid is neither player; a null uuid also gives null,
     * because UUID.equals(null) is false.
     */
    public UUID opponentOf(UUID uuid) {
        if (playerA.equals(uuid)) {
            return playerB;
        }
        if (playerB.equals(uuid)) {
            return playerA;
        }
        return null;
    }

    public boolean involves(UUID uuid) { return playerA.equals(uuid) || playerB.equals(uuid); }

    public DuelMode getMode() { return mode; }
    public Kit getKit() { return kit; }
    public Currency getStakeCurrency() { return stakeCurrency; }
    public double getStakeAmount() { return stakeAmount; }
    /**
     * Each side puts up stakeAmount, so a stake of 50 gives a pot of 100.
     */
    public double getTotalPot() { return stakeAmount * 2; }
    public boolean isArenaRequested() { return arenaRequested; }

    public DuelState getState() { return state; }
    public void setState(DuelState state) { this.state = state; }

    public Arena getArena() { return arena; }
    public void setArena(Arena arena) { this.arena = arena; }

    public Location getReturnLocationA() { return returnLocationA; }
    public void setReturnLocationA(Location returnLocationA) { this.returnLocationA = returnLocationA; }
    public Location getReturnLocationB() { return returnLocationB; }
    public void setReturnLocationB(Location returnLocationB) { this.returnLocationB = returnLocationB; }

    public void setTask(BukkitTask task) {
        // Cancelling first keeps a replaced task from running alongside the new one.
        cancelTask();
        this.task = task;
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public long getFightStartedAtMillis() { return fightStartedAtMillis; }
    /**
     * Wall-clock time, so the elapsed fight time is the current millis minus this value.
     */
    public void markFightStarted() { this.fightStartedAtMillis = System.currentTimeMillis(); }

    public boolean isBettingLocked() { return bettingLocked; }
    public void lockBetting() { this.bettingLocked = true; }

    /**
     * Spectating needs an assigned arena, so without one this is false whatever the flag holds.
     */
    public boolean isSpectatable() { return spectatable && arena != null; }
}
