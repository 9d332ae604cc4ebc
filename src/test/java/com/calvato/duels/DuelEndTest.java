/*
 * Drives whole duels from setup to their end through console lines and checks what each ending
 * does to inventories, balances, stats and broadcasts. Each test builds a duel with the inherited
 * duel helper, ends it by damage, forfeit or quitting, and then reads printed lines, Vault
 * balances and pending_restores.yml. The money figures follow from both players staking the same
 * amount into a pot, and the winner's payout is taken from that pot.
 */
package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Kit duels, knockouts, the stake tax, forfeits and quits. */
class DuelEndTest extends ConsoleTest {

    @Test
    void kitDuelSwapsInventoriesAndGivesThemBack() throws IOException {
        // Each player starts with different items, so the restore can be checked for each side
        // separately.
        run("join Alice", "join Bob", "give Alice DIAMOND 3", "give Bob DIRT 5");
        // Clicks 20 and 1 pick the Warrior kit, the same clicks the open challenge helper uses for
        // it.
        duel("Alice: /duel Bob", "20", "1");
        String kit = run("inv Alice", "inv Bob");
        assertHas(kit, "Warrior's Blade [IRON_SWORD]", "helmet: IRON_HELMET", "off-hand: SHIELD");
        assertFalse(kit.contains("DIAMOND") || kit.contains("DIRT"), kit);
        // While the kit is worn, both players' own items are kept in pending_restores.yml.
        assertHas(file("pending_restores.yml"), "DIAMOND", "DIRT");

        // The forfeit ends the duel, each player's own items come back from slot 0, and Alice's
        // diamonds leave the file.
        String after = run("Alice: /duel forfeit", "inv Alice", "inv Bob");
        assertHas(after, "0: DIAMOND x3", "0: DIRT x5");
        assertFalse(after.contains("IRON_HELMET") || after.contains("SHIELD"), after);
        assertFalse(file("pending_restores.yml").contains("DIAMOND"));
    }

    @Test
    void pendingRestoresAreReadBackAfterARestart() throws IOException {
        run("join Alice", "join Bob", "give Alice DIAMOND 3", "give Bob DIRT 5");
        // The restart comes mid-duel, while both inventories are still saved; kit 2 is checked
        // below to leave no BOW behind.
        duel("Alice: /duel Bob", "20", "2");
        restart();

        // Each player is restored on their own rejoin, so after Bob's rejoin the file still holds
        // Alice's diamonds.
        assertHas(run("join Bob", "inv Bob"), "0: DIRT x5");
        assertFalse(file("pending_restores.yml").contains("DIRT"));
        assertHas(file("pending_restores.yml"), "DIAMOND");
        String alice = run("join Alice", "inv Alice");
        assertHas(alice, "0: DIAMOND x3");
        assertFalse(alice.contains("BOW"), alice);
        assertFalse(file("pending_restores.yml").contains("DIAMOND"));
    }

    @Test
    void knockoutPaysTheWinner() {
        run("join Alice", "join Bob", "join Carol", "money Alice vault 500", "money Bob vault 500",
                "give Alice DIAMOND 2");
        // Both players stake $100, and the menu clicks also stake Alice's two diamonds, which Bob
        // later wins as one staked item.
        duel("Alice: /duel Bob money 100", "26", "45 shift", "40");
        // The 6 damage only lowers Alice's health from 20 to 14; the 30 damage is cancelled and
        // ends the duel as a knockout instead of killing her.
        String end = run("damage Alice 6 by Bob", "damage Alice 30 by Bob", "inv Bob", "tick 1",
                "papi Bob %duels_wins% %duels_kills% %duels_streak%", "papi Alice %duels_losses% %duels_deaths%");
        assertHas(end, "* Alice took 6 damage, health 14", "[Bob] title: VICTORY!",
                "[Bob] sound: ENTITY_PLAYER_LEVELUP", "[Alice] title: DEFEAT", "[Alice] sound: ENTITY_VILLAGER_NO",
                "[Bob] You won the duel and $190.00!", "[Alice] You lost the duel to Bob and your stake of $100.00.",
                "[Bob] You won 1 staked item(s)!", "[Alice] Your staked items went to the winner.",
                "[Carol] [Duels] Bob defeated Alice!", "* Alice was not hurt (cancelled)",
                "Alice's Head [PLAYER_HEAD] - Won in a duel against Alice. | Wager: $100.00 each.", "DIAMOND x2",
                "* papi: 1 1 1", "* papi: 1 1");
        // The pot of 200, less the default 5.0 percent tax, pays 190, so Bob has 500 - 100 + 190 =
        // 590 and Alice keeps 400.
        assertEquals(590, money("Bob"));
        assertEquals(400, money("Alice"));
    }

    @Test
    void stakeTaxOffPaysTheWholePotAndAPercentTakesItsShare() throws IOException {
        // With the tax off, the winner gets the whole $200 pot.
        config("stake:\n    enabled: true", "stake:\n    enabled: false");
        run("join Alice", "join Bob", "money Alice vault 500", "money Bob vault 500");
        duel("Alice: /duel Bob money 100");
        assertHas(run("damage Bob 30 by Alice"), "[Alice] You won the duel and $200.00!");
        assertEquals(600, money("Alice"));
        assertEquals(400, money("Bob"));

        // The earlier edit left stake's enabled line just above percent, so one replacement turns
        // the tax back on at 12.5 percent: 200 - 25 = 175, Alice 600 - 100 + 175 = 675, Bob 400 -
        // 100 = 300.
        config("enabled: false\n    percent: 5.0", "enabled: true\n    percent: 12.5");
        duel("Alice: /duel Bob money 100");
        assertHas(run("damage Bob 30 by Alice"), "[Alice] You won the duel and $175.00!");
        assertEquals(675, money("Alice"));
        assertEquals(300, money("Bob"));
    }

    @Test
    void forfeitFromTheHubAndTheNoForfeitRule() {
        run("join Alice", "join Bob");
        duel("Alice: /duel Bob");
        // Hub slot 31 and confirm slot 11 forfeit from the menu; afterwards concede answers that
        // Bob isn't in a duel.
        assertHas(run("Bob: /duel", "click Bob 31", "click Bob 11"), "[Alice] title: VICTORY!",
                "[Bob] title: DEFEAT", "[Bob] You lost the duel.");
        assertHas(run("Bob: /duel concede"), "[Bob] You aren't in a duel.");

        // Clicks 18, 14 and 40 set the No Forfeit rule, which refuses both the forfeit and concede
        // commands.
        duel("Alice: /duel Bob", "18", "14", "40");
        String refused = run("Bob: /duel forfeit", "Alice: /duel concede");
        assertHas(refused, "[Bob] This duel has No Forfeit - fight it out!",
                "[Alice] This duel has No Forfeit - fight it out!");
        assertFalse(refused.contains("VICTORY"), refused);
    }

    @Test
    void aQuitterLosesAndTheirRequestsChallengesAndPromptsEnd() {
        // Before the duel Alice posts an open challenge and sends Carol a request, so her quit has
        // both to end.
        run("join Alice", "join Bob", "join Carol", "money Alice vault 500", "money Bob vault 500",
                "Alice: /duel challenges", "click Alice 13", "click Alice 31", "Alice: /duel Carol", "click Alice 31");
        duel("Bob: /duel Alice money 50", "20", "1");
        // With $50 staked each, Bob's pot of 100 less 5 percent is $95. After rejoining, Alice's
        // "77" shows as plain chat, so nothing from before the quit still reads her input.
        String quit = run("Alice: /duel Carol", "click Alice 22", "click Alice 0", "click Alice 29", "quit Alice",
                "Carol: /duel accept", "Carol: /duel challenges", "show Carol", "join Alice", "Alice: 77", "tick 1");
        assertHas(quit, "[Bob] title: VICTORY!", "[Bob] You won the duel and $95.00!",
                "[Carol] [Duels] Bob defeated Alice!", "[Carol] You have no pending duel request.",
                "No open challenges right now.", "<Alice> 77");
    }
}
