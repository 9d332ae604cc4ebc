/*
 * Posts, cancels and accepts open challenges from the board menu. Players post through slot 13 of
 * the board, and others open the board and click the poster's head. Board order depends on who
 * posted, so slot reads the head's position from the viewer's shown menu. The tests check the
 * stake taken on accept and each refusal.
 */
package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The open challenges board. */
class OpenChallengeTest extends ConsoleTest {

    /** NAME posts a friendly challenge with the Warrior kit. */
    private String post(String name) {
        return run(name + ": /duel challenges", "click " + name + " 13", "click " + name + " 20",
                "click " + name + " 1", "click " + name + " 31");
    }

    /** The slot of POSTER's challenge on the board VIEWER has open. */
    private String slot(String viewer, String poster) {
        // The regex captures the number before the poster's head entry in the show output.
        Matcher m = Pattern.compile("(\\d+): " + poster + " \\[PLAYER_HEAD").matcher(run("show " + viewer));
        assertTrue(m.find(), poster + " is not on " + viewer + "'s board");
        return m.group(1);
    }

    @Test
    void postCancelAndAccept() {
        run("join Alice", "join Bob", "join Carol", "money Alice vault 500", "money Carol vault 500");
        // The clicks after the kit choice set a stake of $100.00, and 31 then posts the challenge.
        String[] staked = {"Alice: /duel challenges", "click Alice 13", "click Alice 20", "click Alice 1",
                "click Alice 22", "click Alice 0", "click Alice 33", "click Alice 12", "click Alice 40", "click Alice 31"};
        assertHas(run(staked), "[Alice] Your open challenge is on the board.",
                "[Bob] [Duels] Alice posted an open challenge - stake: $100.00.");
        assertHas(run("Bob: /duel challenges", "show Bob"), "0: Alice [PLAYER_HEAD] - Loadout: Kit - Warrior"
                + " | Stake: $100.00 each | Arena: No | Click to accept!");
        assertHas(run("Alice: /duel challenges", "show Alice"), "This is your open challenge.",
                "13: Cancel My Challenge");
        // Clicking Cancel takes the challenge down and turns slot 13 back into the Post button.
        assertHas(run("click Alice 13", "show Alice"), "[Alice] Your open challenge was taken down.",
                "No open challenges right now.", "13: Post an Open Challenge");

        run(staked);
        // Accepting starts the duel at once with the Warrior kit and takes $100 from each player,
        // 500 to 400.
        String out = run("Carol: /duel challenges", "click Carol 0", "inv Carol");
        assertHas(out, "[Carol] Your duel against Alice has begun!", "[Alice] Carol accepted your open challenge!",
                "0: Warrior's Blade [IRON_SWORD]");
        assertEquals(400, money("Alice"));
        assertEquals(400, money("Carol"));
    }

    @Test
    void acceptRefusals() {
        run("join Alice", "join Bob", "join Carol", "join Dave");
        post("Alice");
        post("Dave");
        // Alice's board is opened last, after both posts, so her slot lookups match what she sees.
        run("Bob: /duel challenges", "Carol: /duel challenges", "Alice: /duel challenges");

        // Her own challenge: the click does nothing.
        String out = run("click Alice " + slot("Alice", "Alice"), "show Alice");
        assertHas(out, "This is your open challenge.");
        assertFalse(out.contains("accepted"), out);
        // Alice takes Dave's challenge, so both are now in a duel.
        assertHas(run("click Alice " + slot("Alice", "Dave")), "[Dave] Alice accepted your open challenge!");

        // Bob's board was opened before that, so his click finds the challenge already taken.
        assertHas(run("click Bob " + slot("Bob", "Dave")), "[Bob] That challenge is gone.");
        // Alice's challenge is still on Carol's open board, but Alice is now dueling.
        assertHas(run("click Carol " + slot("Carol", "Alice")), "[Carol] One of you is already in a duel.");
        // A poster in a duel is left off the board.
        assertHas(run("Bob: /duel challenges", "show Bob"), "No open challenges right now.");

        post("Bob");
        // Dave, still dueling, can't accept Bob's new challenge.
        assertHas(run("Dave: /duel challenges", "click Dave 0"), "[Dave] One of you is already in a duel.");
        // Bob quits while Carol's board still shows him, and his challenge is removed with him.
        assertHas(run("Carol: /duel challenges", "quit Bob", "click Carol 0"), "[Carol] That challenge is gone.");
    }
}
