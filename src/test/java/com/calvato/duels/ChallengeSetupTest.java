package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The challenge setup menu, the stake amount menu and every error of a challenge. */
class ChallengeSetupTest extends ConsoleTest {

    @Test
    void setupMenuSendsTheRequest() {
        run("join Alice", "join Bob", "op Alice", "money Alice vault 500", "give Alice DIAMOND 3",
                "Alice: /duel arena create a", "Alice: /duel arena setpos1 a", "Alice: /duel arena setpos2 a",
                "Alice: /duel Bob", "click Alice 20", "click Alice 1", "click Alice 22", "click Alice 0");
        // From the minimum $1: +100, +1000 capped at the balance, then shift-click takes 100 off.
        assertHas(run("click Alice 12", "click Alice 14", "click Alice 12 shift", "show Alice"), "22: $400.00");
        assertHas(run("click Alice 31", "show Alice"), "22: $500.00");
        assertHas(run("click Alice 33", "show Alice"), "22: $0.00", "Reset to zero.");
        assertHas(run("click Alice 29", "Alice: abc", "tick 1"), "Type the exact amount", "not a valid number");
        assertHas(run("Alice: 42", "tick 1", "show Alice"), "opened: Amount - Money", "22: $42.00");
        String setup = run("click Alice 40", "click Alice 24", "click Alice 18", "click Alice 13", "click Alice 40",
                "click Alice 26", "click Alice 45", "click Alice 0", "click Alice 40", "show Alice");
        assertHas(setup, "Kit: Warrior", "$42.00 each.", "OFF - fight where you stand", "- No Food",
                "1 item(s) staked.");
        assertHas(run("click Alice 31"), "[Alice] Duel request sent to Bob.", "[Alice] Your 1 staked item(s)",
                "[Bob] Alice challenged you to a duel! Stake: $42.00.", "[Bob] [ACCEPT] [DENY]",
                "[Bob] sound: BLOCK_NOTE_BLOCK_PLING");
        assertFalse(run("inv Alice").contains("DIAMOND"));
        assertHas(run("Bob: /duel", "click Bob 12", "show Bob"), "Loadout: Kit - Warrior", "Stake: $42.00 each",
                "Their item stake: 1 item(s)", "Arena: No", "- No Food");
    }

    @Test
    void stakeItemsBackGivesThemBack() {
        run("join Alice", "join Bob", "give Alice DIAMOND 3", "Alice: /duel Bob", "click Alice 26", "click Alice 45",
                "click Alice 0");
        assertHas(run("click Alice 36", "show Alice", "inv Alice"), "opened: Duel Setup", "26: Stake Items", "DIAMOND x3");
        assertFalse(run("show Alice").contains("item(s) staked"));
    }

    @Test
    void commandFillsInTheStake() {
        run("join Alice", "join Bob", "money Alice vault 500");
        assertHas(run("Alice: /duel Bob gems 5", "Alice: /duel Bob money lots"),
                "[Alice] Unknown currency.", "[Alice] 'lots' isn't a valid amount.");
        assertHas(run("Alice: /duel Bob money 50", "show Alice"), "22: Stake [GOLD_INGOT] - $50.00 each.");
        assertHas(run("click Alice 31"), "[Bob] Alice challenged you to a duel! Stake: $50.00.");
    }

    @Test
    void challengeErrors() throws Exception {
        run("join Alice", "join Bob", "join Carol", "money Alice vault 500");
        assertHas(run("Alice: /duel Zed", "Alice: /duel Alice"),
                "[Alice] That player isn't online.", "[Alice] You can't duel yourself.");
        assertHas(run("Alice: /duel Bob money 0.5", "click Alice 31"), "The stake must be at least $1.00.");
        assertHas(run("Alice: /duel Bob money 2000000", "click Alice 31"), "can't be more than $1,000,000.00.");
        assertHas(run("Alice: /duel Bob money 600", "click Alice 31"), "[Alice] You don't have enough for that.");
        // The ExcellentEconomy currency "coins" doesn't exist.
        assertHas(run("Alice: /duel Bob coins 5", "click Alice 31"), "[Alice] That currency isn't available right now.");
        // A typed amount is kept within the max stake.
        assertHas(run("money Alice vault 2000000", "Alice: /duel Bob", "click Alice 22", "click Alice 0",
                "click Alice 29", "Alice: 1500000", "tick 1", "show Alice"), "22: $1,000,000.00");

        run("Alice: /duel Bob");
        run("Carol: /duel Bob", "click Carol 20", "click Carol 1", "click Carol 31", "Bob: /duel accept");
        assertHas(run("click Alice 31", "Alice: /duel Bob"),
                "[Alice] One of you is already in a duel.", "[Alice] That player is already in a duel.");

        config("require-stake: false", "require-stake: true");
        run("join Dave", "money Dave vault 500");
        assertHas(run("Dave: /duel Alice", "click Dave 31"), "[Dave] This server requires a stake");
        assertHas(run("click Dave 22", "click Dave 0", "click Dave 33", "click Dave 10 shift", "show Dave"),
                "22: $1.00", "Reset to the minimum.");
        assertHas(run("click Dave 40", "quit Alice", "click Dave 31"), "[Dave] That player isn't online.");
    }
}
