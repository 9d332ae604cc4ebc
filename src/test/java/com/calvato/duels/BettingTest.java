package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The fights board, watching and betting, and bet settlement. */
class BettingTest extends ConsoleTest {

    /** Alice (at the spectator point) and Bob start a Warrior kit duel in the arena Pit: its countdown. */
    private void arenaDuel() {
        run("join Alice", "join Bob", "op Alice", "tp Alice world 10 64 5", "Alice: /duel arena create Pit",
                "Alice: /duel arena setpos1 Pit", "tp Alice world 20 64 5", "Alice: /duel arena setpos2 Pit",
                "tp Alice world 15 70 5", "Alice: /duel arena setspectator Pit", "Alice: /duel challenges",
                "click Alice 13", "click Alice 20", "click Alice 1", "click Alice 31", "Bob: /duel challenges",
                "click Bob 0");
    }

    /** NAME bets AMOUNT on fighter slot 10 (Alice) or 16 (Bob) in currency slot 0 (money) or 1 (coins). */
    private String bet(String name, int fighter, int currency, int amount) {
        return pickBet(name, fighter, currency, amount) + run("click " + name + " 40");
    }

    /** The same bet, left in its amount menu before Place Bet is clicked. */
    private String pickBet(String name, int fighter, int currency, int amount) {
        return run(name + ": /duel fights", "click " + name + " 0", "click " + name + " " + fighter,
                "click " + name + " " + currency, "click " + name + " 29", name + ": " + amount, "tick 1");
    }

    /** Joins each name with 100 of both currencies. */
    private void bettors(String... names) {
        for (String name : names) run("join " + name, "money " + name + " vault 100", "money " + name + " coins 100");
    }

    private double balance(String name, boolean coins) {
        var p = console.server().getPlayer(name);
        return coins ? console.server().excellentEconomy().getBalance(p, "coins") : console.server().vault().getBalance(p);
    }

    @Test
    void watchAndBet() {
        arenaDuel();
        run("join Carol", "join Dave", "money Carol coins 50");
        assertHas(run("Carol: /duel fights", "show Carol"),
                "0: Alice [PLAYER_HEAD] - vs Bob | Status: Starting soon | Click to bet or watch!");
        assertHas(bet("Carol", 10, 1, 30), "[Carol] Bet placed: 30.00 Coins.");
        assertHas(run("Carol: /duel fights", "show Carol", "click Carol 0", "show Carol", "click Carol 13"),
                "Betting pool: 30", "10: Alice [PLAYER_HEAD] - Backed so far: 30",
                "[Carol] teleported: world 15 70 5", "[Carol] You are now watching the duel.");
        run("tick 120");
        assertHas(run("Dave: /duel fights", "show Dave", "click Dave 0", "click Dave 16"), "Status: Fighting!",
                "Betting closed.", "[Dave] Betting on this duel is closed.");
        assertHas(run("damage Bob 30 by Alice"), "[Carol] Your bet paid out 28.50 Coins!");
        assertEquals(48.5, balance("Carol", true));
    }

    @Test
    void betRefusals() {
        arenaDuel();
        run("join Carol", "perm Carol duels.bet false");
        assertHas(run("Alice: /duel fights", "click Alice 0", "click Alice 16"), "[Alice] You can't bet on your own duel.");
        assertHas(run("Carol: /duel fights", "click Carol 0", "show Carol", "click Carol 10"),
                "You don't have permission to bet.", "[Carol] You don't have permission to do that.");
        // No money: the amount menu can't go below the minimum of $1.
        assertHas(run("perm Carol duels.bet true", "click Carol 10", "click Carol 0", "click Carol 40"),
                "[Carol] You don't have enough for that.");
    }

    @Test
    void noBetOnAnEndedDuel() {
        arenaDuel();
        bettors("Carol");
        pickBet("Carol", 10, 0, 1);
        run("Alice: /duel forfeit");
        assertHas(run("click Carol 40"), "[Carol] Betting on this duel is closed.");
        assertEquals(100, balance("Carol", false));
    }

    @Test
    void winnersSplitTheirCurrencysPool() {
        arenaDuel();
        bettors("Carol", "Dave", "Erin", "Finn");
        bet("Carol", 10, 0, 30);
        bet("Dave", 10, 0, 10);
        bet("Erin", 16, 0, 60);
        bet("Finn", 16, 1, 20);
        String out = run("tick 120", "damage Bob 30 by Alice");
        // $100 pool, $40 of it on Alice: 3/4 and 1/4 of it, less 5% tax. Nobody backed Alice in coins.
        assertHas(out, "[Carol] Your bet paid out $71.25!", "[Dave] Your bet paid out $23.75!",
                "[Erin] You lost your bet of $60.00.", "[Finn] Your bet of 20.00 Coins was refunded.");
        assertEquals(141.25, balance("Carol", false));
        assertEquals(113.75, balance("Dave", false));
        assertEquals(40, balance("Erin", false));
        assertEquals(100, balance("Finn", true));
        assertEquals(100, balance("Carol", true));
    }

    @Test
    void offlineBettorsArePaidWhenTheyReturn() {
        arenaDuel();
        bettors("Carol", "Dave");
        bet("Carol", 10, 0, 30);
        bet("Dave", 16, 1, 10);
        run("quit Carol", "quit Dave", "tick 120", "damage Bob 30 by Alice");
        assertHas(run("join Carol", "join Dave"), "[Carol] Your bet paid out $28.50!",
                "[Dave] Your bet of 10.00 Coins was refunded.");
        assertEquals(98.5, balance("Carol", false));
        assertEquals(100, balance("Dave", true));
    }

    @Test
    void drawRefundsEveryBet() {
        arenaDuel();
        bettors("Carol", "Dave");
        bet("Carol", 10, 0, 30);
        bet("Dave", 16, 1, 10);
        assertHas(run("tick 6200"), "[Alice] title: DUEL OVER", "[Carol] Your bet of $30.00 was refunded.",
                "[Dave] Your bet of 10.00 Coins was refunded.");
        assertEquals(100, balance("Carol", false));
        assertEquals(100, balance("Dave", true));
    }
}
