/*
 * Checks the plugin's startup, its command permissions and replies, the hub menu's slot layout,
 * reloading of the data files, tab completion and sound names. Each test joins players, runs
 * commands or clicks through the console helpers, and looks for expected lines in the output.
 * Opped players see admin entries that other players don't.
 */
package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Enabling, help and refusals, the hub menu, reload, tab completion, sounds. */
class EnableAndCommandsTest extends ConsoleTest {

    @Test
    void enableWritesDefaultsAndLogs() throws IOException {
        // The startup lines are printed before any test command, so the whole console output is
        // searched rather than a slice returned by run.
        assertHas(String.join("\n", console.output()), "Hooked into PlaceholderAPI.",
                "[Duels] Duels enabled - 1 currency(ies), 0 arena(s), arena mode on.");
        assertHas(file("config.yml"), "storage-type: YAML");
        assertHas(file("messages.yml"), "no-pending-request:");
        assertHas(file("kits.yml"), "kits:");
    }

    @Test
    void helpNoPermissionAndPlayerOnly() {
        // Bob is opped and Carol lacks duels.use, which gives three permission levels to compare.
        run("join Alice", "join Bob", "op Bob", "join Carol", "perm Carol duels.use false");
        String alice = run("Alice: /duel help");
        assertHas(alice, "[Alice] /duel stats [player] - view a stats card", "/duel top [wins|kills|streak]");
        assertFalse(alice.contains("/duel reload"), alice);
        assertHas(run("Bob: /duel help"), "[Bob] /duel arena - manage arenas", "[Bob] /duel reload - reload the config");
        // assertEquals pins the full output: the echoed command followed by one refusal line.
        assertEquals("> Carol: /duel\n[Carol] You don't have permission to do that.", run("Carol: /duel"));
        // The console is refused both help and stats, and each refusal prints the player-only line
        // after its echo.
        assertHas(run("console: /duel help", "console: /duel stats"),
                "[CONSOLE] Only players can use this command.\n> console: /duel stats\n[CONSOLE] Only players");
    }

    @Test
    void hubButtonsLeadToTheirMenus() {
        run("join Alice", "join Bob", "op Bob");
        String hub = run("Alice: /duel", "show Alice");
        assertHas(hub, "[Alice] opened: Duels", "11: Challenge a Player", "12: My Kits", "13: Open Challenges",
                "14: Open Fights Board", "15: Leaderboard [GOLDEN_HELMET] - Your record: 0W 0L", "40: Close");
        // A plain player with nothing pending sees no request, arena or forfeit buttons.
        assertFalse(hub.contains("Duel Requests") || hub.contains("Manage Arenas") || hub.contains("Forfeit"), hub);
        assertHas(run("click Alice 11", "show Alice"), "opened: Challenge a Player", "0: Bob [PLAYER_HEAD]");
        assertHas(run("Alice: /duel", "click Alice 12"), "[Alice] opened: My Kits");
        assertHas(run("Alice: /duel", "click Alice 13"), "[Alice] opened: Open Challenges");
        assertHas(run("Alice: /duel", "click Alice 14"), "[Alice] opened: Open Fights");
        assertHas(run("Alice: /duel", "click Alice 15", "show Alice"), "opened: Leaderboard", "Wins [GLOWSTONE_DUST]");
        assertHas(run("Alice: /duel", "click Alice 40"), "[Alice] closed: Duels");
        assertHas(run("Bob: /duel", "show Bob", "click Bob 16"), "16: Manage Arenas", "[Bob] opened: Arenas");

        // Once Bob sends a request, Alice's slot 12 turns into the Duel Requests button, which
        // names the latest sender.
        run("Bob: /duel Alice", "click Bob 31");
        assertHas(run("Alice: /duel", "show Alice", "click Alice 12"),
                "12: Duel Requests (1) [BELL] - Latest: Bob", "[Alice] opened: Duel Request");
        // Both players clicking 47 in the gear review starts the duel, which adds Forfeit Current
        // Duel at hub slot 31.
        run("Alice: /duel accept", "click Alice 47", "click Bob 47");
        // In the Forfeit the Duel? menu, slot 15 returns to the hub and slot 11 confirms, which
        // gives Bob the win.
        assertHas(run("Alice: /duel", "show Alice", "click Alice 31", "show Alice", "click Alice 15"),
                "31: Forfeit Current Duel", "opened: Forfeit the Duel?", "11: Confirm", "[Alice] opened: Duels");
        assertHas(run("click Alice 31", "click Alice 11"), "[Bob] title: VICTORY!", "[Alice] closed: Forfeit");
    }

    /** The last request sent is the one /duel accept and the hub's button answer. */
    @Test
    void latestRequestWins() {
        // Carol's request is sent after Bob's.
        run("join Alice", "join Bob", "join Carol", "Bob: /duel Alice", "click Bob 31", "Carol: /duel Alice",
                "click Carol 31");
        assertHas(run("Alice: /duel", "show Alice", "click Alice 12", "show Alice", "close Alice"),
                "Duel Requests (2) [BELL] - Latest: Carol", "13: Carol wants to duel!");
        // accept with no name answers the latest sender, Carol.
        assertHas(run("Alice: /duel accept"), "[Alice] Review the gear for your duel against Carol");
    }

    @Test
    void reloadReadsFilesAgain() throws IOException {
        run("join Alice", "join Bob", "op Bob");
        assertHas(run("Alice: /duel reload"), "[Alice] You don't have permission to do that.");
        // Disabling money stakes makes tab offer nothing after a player name, where tabCompletion
        // gets "money".
        edit("config.yml", "  money:\n    enabled: true", "  money:\n    enabled: false");
        edit("messages.yml", "You have no pending duel request.", "Nobody challenged you.");
        edit("kits.yml", "display-name: Archer", "display-name: Bowman");
        // The reloaded hub's Manage Arenas button counts the one arena written here by hand.
        Files.writeString(data("arenas.yml").toPath(), "pit: {world: world}\n");
        assertHas(run("console: /duel reload"), "[CONSOLE] Duels reloaded: config, messages");
        assertHas(run("Alice: /duel accept", "tab Alice /duel Bob ", "Bob: /duel kitadmin list", "Bob: /duel",
                "show Bob"), "[Alice] Nobody challenged you.", "Bob\n* tab: \n", "[Bob] - Bowman",
                "Manage Arenas [BEACON] - 1 arena(s) configured.");
    }

    @Test
    void tabCompletion() {
        run("join Alice", "join Bob", "op Bob");
        // The appended newline lets each expected piece ending in a newline match only a complete
        // list. For op Bob, "a" matches accept, the player Alice and arena; Alice, who is not
        // opped, gets nothing after "arena".
        assertHas(run("tab Alice /duel ", "tab Bob /duel a", "tab Alice /duel arena ", "tab Bob /duel arena s",
                "tab Bob /duel kitadmin e", "tab Alice /duel top ", "tab Alice /duel stats b", "tab Alice /duel Bob ",
                "tab Alice /duel Bob money ") + "\n",
                "tab: accept, deny, forfeit, kits, fights, challenges, stats, top, help, Alice, Bob\n",
                "tab: accept, Alice, arena\n", "/duel arena\n* tab: \n", "tab: setpos1, setpos2, setspectator\n",
                "tab: edit\n", "tab: wins, kills, streak\n", "tab: Bob\n", "/duel Bob\n* tab: money\n",
                "/duel Bob money\n* tab: \n");
    }

    @Test
    void soundsByNameOrKey() throws IOException {
        run("join Alice", "join Bob");
        // A namespaced key and a lower-case constant name are both accepted, and each prints as
        // the constant.
        edit("config.yml", "request: BLOCK_NOTE_BLOCK_PLING", "request: minecraft:block.note_block.bell");
        edit("config.yml", "accept: UI_BUTTON_CLICK", "accept: entity_villager_yes");
        // An unknown name logs a warning on reload and falls back to ENTITY_PLAYER_LEVELUP.
        edit("config.yml", "win: ENTITY_PLAYER_LEVELUP", "win: NO_SUCH_SOUND");
        assertHas(run("console: /duel reload"),
                "Invalid sound 'NO_SUCH_SOUND' in config.yml - using ENTITY_PLAYER_LEVELUP.");
        // Alice hears the request, accept and loss sounds, and Bob, as the winner, hears the
        // fallback win sound.
        assertHas(run("Bob: /duel Alice", "click Bob 31", "Alice: /duel accept", "click Alice 47", "click Bob 47",
                "Alice: /duel forfeit"), "[Alice] sound: BLOCK_NOTE_BLOCK_BELL", "[Alice] sound: ENTITY_VILLAGER_YES",
                "[Bob] sound: ENTITY_PLAYER_LEVELUP", "[Alice] sound: ENTITY_VILLAGER_NO");
    }
}
