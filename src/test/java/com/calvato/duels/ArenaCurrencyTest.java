package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Arena commands and the arena admin menu; currencies. */
class ArenaCurrencyTest extends ConsoleTest {

    @Test
    void arenasAreSetUpToggledDeletedAndKept() {
        run("join Alice", "join Bob");
        assertHas(run("Bob: /duel arena create Pit"), "[Bob] You don't have permission to do that.");
        String out = run("op Alice", "Alice: /duel arena create Pit", "Alice: /duel arena create pit",
                "Alice: /duel arena setpos1 Nope", "Alice: /duel arena setpos2", "tp Alice world 10 64 5",
                "Alice: /duel arena setpos1 Pit", "tp Alice world 20 64 5", "Alice: /duel arena setpos2 Pit",
                "Alice: /duel arena setspectator Pit", "Alice: /duel arena create Ring", "Alice: /duel arena create Gap",
                "Alice: /duel arena toggle Pit", "Alice: /duel arena delete Gap", "Alice: /duel arena delete Gap");
        assertHas(out, "Arena 'Pit' created.", "An arena named 'pit' already exists.", "No arena named 'Nope'.",
                "Usage: /duel arena setpos2 <name>", "Pos 1 for 'Pit' set", "Pos 2 for 'Pit' set",
                "Spectator point for 'Pit' set", "Arena 'Pit' is now disabled.", "Arena 'Gap' deleted.",
                "No arena named 'Gap'.");
        assertHas(run("Alice: /duel arena list", "show Alice"),
                "0: Pit [GRAY_DYE] - Enabled: No | Pos 1: Set | Pos 2: Set | Status: Free",
                "1: Ring [BEACON] - Enabled: Yes | Pos 1: Not set | Pos 2: Not set");
        assertHas(run("click Alice 0", "show Alice"), "0: Pit [BEACON] - Enabled: Yes");
        assertHas(run("click Alice 1 shift", "click Alice 15", "show Alice"), "opened: Delete Arena?", "1: Ring");
        out = run("click Alice 1 shift", "click Alice 11", "show Alice");
        assertHas(out, "[Alice] Arena deleted.", "0: Pit");
        assertFalse(out.contains("Ring"), out);

        restart();
        assertHas(String.join("\n", console.output()), "1 arena(s)");
        assertHas(run("join Alice", "op Alice", "Alice: /duel arena", "show Alice"),
                "0: pit [BEACON] - Enabled: Yes | Pos 1: Set | Pos 2: Set");
    }

    @Test
    void onlyAvailableCurrenciesAreOffered() {
        assertHas(String.join("\n", console.output()), "Currency 'coins' (EXCELLENTECONOMY) is enabled in config.yml"
                + " but its economy plugin/currency isn't available yet.", "Duels enabled - 1 currency(ies)");
        String[] stake = {"Alice: /duel challenges", "click Alice 13", "click Alice 22", "show Alice"};
        run("join Alice", "money Alice vault 1234.5");
        String out = run(stake);
        assertHas(out, "0: Money [GOLD_INGOT] - Balance: $1,234.50 | Min: $1.00 | Max: $1,000,000.00");
        assertFalse(out.contains("Coins"), out);
        run("close Alice", "money Alice coins 50");
        assertHas(run(stake), "1: Coins [EMERALD] - Balance: 50.00 Coins | Min: 1.00 Coins | Max: 100,000.00 Coins");
    }

    @Test
    void currencyKeyedWithCapitalsCanBeNamed() throws IOException {
        run("join Alice", "join Bob", "money Alice vault 50");
        config("  money:", "  Money:");
        assertHas(run("Alice: /duel Bob Money 5", "show Alice"), "22: Stake [GOLD_INGOT] - $5.00 each.");
    }
}
