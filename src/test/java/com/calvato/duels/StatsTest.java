/*
 * Runs the duel statistics end to end through the console harness inherited from ConsoleTest.
 * Duels played with fight build each record, which is then read back through /duel stats, the
 * %duels_...% placeholders and the saved stats.yml. The leaderboard tests skip play: they write
 * stats.yml directly with entry, reload it, and check the top menu's tabs and order, its cap of
 * ten places, and the top placeholders with their error texts.
 */
package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The stats card and its rules, the leaderboard's tabs, the placeholders. */
class StatsTest extends ConsoleTest {

    @Test
    void statsCardKeepsStreaksAcrossWinsAndLosses() throws IOException {
        run("join Alice", "join Bob");
        // Zed never joined, so there is no record to show.
        assertHas(run("Alice: /duel stats Zed"), "[Alice] That player has never played here.");
        // Bob wins 3 of 4 (75.0%). His streak goes 1, 2, then 0 after the knockout loss, then 1,
        // so it ends at 1 with a best of 2. Forfeits count as no kill and no death, so only the
        // knockout adds a kill for Alice and a death for Bob.
        fight("Bob", "Alice", false);
        fight("Bob", "Alice", false);
        fight("Alice", "Bob", true);
        fight("Bob", "Alice", false);
        assertHas(run("Bob: /duel stats"), "[Bob] Bob's Stats\n[Bob] Wins: 3\n[Bob] Losses: 1\n[Bob] Kills: 0\n"
                + "[Bob] Deaths: 1\n[Bob] Win Rate: 75.0%\n[Bob] Current Streak: 1 (best: 2)");
        // Alice quits first, so her stats are read while she is offline.
        assertHas(run("quit Alice", "Bob: /duel stats Alice"), "[Bob] Alice's Stats\n[Bob] Wins: 1\n[Bob] Losses: 3\n"
                + "[Bob] Kills: 1\n[Bob] Deaths: 0\n[Bob] Win Rate: 25.0%\n[Bob] Current Streak: 0 (best: 1)");
        // An unknown placeholder such as %duels_nope% is left unchanged.
        assertHas(run("papi Alice %duels_wins% %duels_losses% %duels_kills% %duels_deaths% %duels_streak% "
                + "%duels_best_streak% %duels_winrate% %duels_nope%"), "* papi: 1 3 1 0 0 1 25.0 %duels_nope%");
        assertHas(file("stats.yml"), "name: Bob\n  wins: 3\n  losses: 1\n  kills: 0\n"
                + "  deaths: 1\n  streak: 1\n  best-streak: 2");
    }

    @Test
    void leaderboardTabsAndTopPlaceholders() throws IOException {
        // Each tab sorts by a different number. By wins the order is Ann 5, Ben 3, Cid 1; by kills
        // it is Ben 4, Cid 2, Ann 1; by best streak it is Ben 6, Ann 2, Cid 1.
        Files.writeString(data("stats.yml").toPath(), entry(1, "Ann", 5, 1, 2) + entry(2, "Ben", 3, 4, 6)
                + entry(3, "Cid", 1, 2, 1));
        run("join Alice", "console: /duel reload", "tick 1");
        assertHas(run("Alice: /duel top kills", "show Alice"), "10: Wins [LIME_CONCRETE]",
                "12: Kills [GLOWSTONE_DUST] - Currently showing.", "19: #1 Ben - 4 [PLAYER_HEAD] - Wins: 3 Losses: 0 | "
                + "Kills: 4 Deaths: 0 | Best Streak: 6\n  20: #2 Cid - 2 [PLAYER_HEAD]", "21: #3 Ann - 1");
        // Slots 10, 12 and 14 switch to the wins, kills and best-streak tabs, and slot 36 goes
        // back to the main menu.
        assertHas(run("click Alice 10", "show Alice"), "19: #1 Ann - 5", "20: #2 Ben - 3", "21: #3 Cid - 1");
        assertHas(run("click Alice 14", "show Alice"), "Best Streak [GLOWSTONE_DUST]", "19: #1 Ben - 6",
                "20: #2 Ann - 2", "21: #3 Cid - 1");
        assertHas(run("click Alice 36"), "[Alice] opened: Duels");
        // Only three players are ranked, so places 4 and 10 give N/A.
        assertHas(run("papi Alice %duels_top_wins_1%|%duels_top_kills_2%|%duels_top_streak_10%|%duels_top_wins_4%"),
                "* papi: Ann (5)|Cid (2)|N/A|N/A");
        // The error texts show that deaths is not a leaderboard category. A missing place gives
        // the usage text, a non-number place gives its own message, and 0 and 11 fall outside
        // 1-10.
        assertHas(run("papi Alice %duels_top_deaths_1%|%duels_top_wins%|%duels_top_wins_x%|%duels_top_wins_0%"
                + "|%duels_top_wins_11%"), "* papi: Err: use duels_top_<wins|kills|streak>_<1-10>|Err: use "
                + "duels_top_<wins|kills|streak>_<1-10>|Err: place must be a number 1-10|Err: place must be 1-10"
                + "|Err: place must be 1-10");
    }

    @Test
    void leaderboardListsTenPlaces() throws IOException {
        StringBuilder stats = new StringBuilder();
        // Wins run from 19 for P1 down to 9 for P11, so the ten places shown in slots 19 to 28 end
        // with P10, and P11 is left out.
        for (int n = 1; n <= 11; n++) stats.append(entry(n, "P" + n, 20 - n, 0, 0));
        Files.writeString(data("stats.yml").toPath(), stats);
        run("join Alice", "console: /duel reload", "tick 1");
        String out = run("Alice: /duel top", "show Alice");
        assertHas(out, "27: #9 P9 - 11", "28: #10 P10 - 10");
        assertFalse(out.contains("P11"), out);
    }

    /** Bob challenges Alice (own gear, nothing staked), both are ready; the loser gives up or is knocked out. */
    private void fight(String winner, String loser, boolean knockout) {
        // Bob always sends the challenge; who wins depends only on who forfeits or takes the
        // damage.
        duel("Bob: /duel Alice");
        // Thirty damage from the winner is the knockout; one tick later the winner must see the
        // VICTORY! title.
        assertHas(run(knockout ? "damage " + loser + " 30 by " + winner : loser + ": /duel forfeit", "tick 1"),
                "[" + winner + "] title: VICTORY!");
    }

    private static String entry(int n, String name, int wins, int kills, int best) {
        // The index is zero-padded into the UUID's last group, e.g. 3 gives
        // 00000000-0000-0000-0000-000000000003. Losses, deaths and current streak are always
        // written as 0.
        return "00000000-0000-0000-0000-" + String.format("%012d", n) + ": {name: " + name + ", wins: " + wins
                + ", losses: 0, kills: " + kills + ", deaths: 0, streak: 0, best-streak: " + best + "}\n";
    }
}
