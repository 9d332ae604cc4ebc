package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Arena duels and the arena queue, and the combat rules. */
class ArenaCombatTest extends ConsoleTest {

    /** Op makes arena NAME with pos1 at x 64 0 and pos2 at x+10 64 0 (pos2 left out without withPos2). */
    private void arena(String name, int x, boolean withPos2) {
        run("Op: /duel arena create " + name, "tp Op world " + x + " 64 0", "Op: /duel arena setpos1 " + name,
                "tp Op world " + (x + 10) + " 64 0", withPos2 ? "Op: /duel arena setpos2 " + name : "");
    }

    @Test
    void arenaDuelCountsDownFightsAndTimesOutAsADraw() {
        run("join Op", "op Op", "join Alice world 1 64 1", "join Bob world 2 64 2", "money Alice vault 500",
                "money Bob vault 500");
        arena("a1", 100, true);
        assertHas(duel("Alice: /duel Bob money 100"), "[Alice] teleported: world 100 64 0",
                "[Bob] teleported: world 110 64 0");
        String countdown = run("tp Alice world 105 64 0", "damage Alice 3 by Bob", "tick 100");
        assertHas(countdown, "* Alice was held at world 100 64 0", "* Alice was not hurt (cancelled)",
                "[Alice] title: 5", "[Bob] title: 1", "[Bob] sound: BLOCK_NOTE_BLOCK_HAT");
        assertFalse(countdown.contains("FIGHT!"), countdown);
        assertHas(run("tick 1", "tp Alice world 105 64 0", "damage Alice 3 by Bob"), "[Alice] title: FIGHT!",
                "[Bob] sound: ENTITY_ENDER_DRAGON_GROWL", "* Alice moved to world 105 64 0",
                "* Alice took 3 damage, health 17");
        assertFalse(run("tick 5999").contains("DUEL OVER"));
        assertHas(run("tick 1"), "[Alice] teleported: world 1 64 1", "[Bob] teleported: world 2 64 2",
                "[Alice] title: DUEL OVER", "[Bob] The duel ended in a draw - your stake of $100.00 was refunded.");
        assertEquals(500, money("Alice"));
    }

    @Test
    void withoutAFightTimeoutTheFightStartsOnceAndGoesOn() throws IOException {
        config("fight-timeout-seconds: 300", "fight-timeout-seconds: 0");
        run("join Op", "op Op", "join Alice", "join Bob");
        arena("a1", 100, true);
        duel("Alice: /duel Bob");
        String fight = run("tick 6200");
        assertEquals(1, fight.split("\\[Alice\\] title: FIGHT!", -1).length - 1, fight);
        assertFalse(fight.contains("DUEL OVER"), fight);
    }

    @Test
    void arenasAreAssignedWhenUsableAndTheQueueTakesTurns() {
        run("join Op", "op Op", "join Ann", "join Ben", "join Cat", "join Dan", "join Eve", "join Fay");
        arena("off", 300, true);
        run("Op: /duel arena toggle off");
        arena("half", 200, false);
        arena("a1", 100, true);
        assertHas(duel("Ann: /duel Ben"), "[Ann] teleported: world 100 64 0");
        assertHas(duel("Cat: /duel Dan"), "[Dan] Every arena is busy - your duel is queued at position 1.");
        assertHas(duel("Eve: /duel Fay"), "[Eve] Every arena is busy - your duel is queued at position 2.");
        assertHas(run("damage Eve 3 by Fay"), "* Eve was not hurt (cancelled)");

        String freed = run("Ann: /duel forfeit", "tick 1");
        assertHas(freed, "[Cat] teleported: world 100 64 0", "[Dan] teleported: world 110 64 0",
                "[Ann] teleported: world 0 64 0", "[Cat] title: 5");
        assertFalse(freed.contains("[Eve] teleported"), freed);
        assertHas(run("quit Cat", "tick 1"), "[Dan] title: VICTORY!", "[Eve] teleported: world 100 64 0",
                "[Fay] title: 5");
    }

    @Test
    void rulesAndIsolationHoldDuringTheFight() {
        run("join Alice world 1 64 1", "join Bob", "join Carol", "give Alice COOKED_BEEF 2", "give Carol BREAD 2");
        duel("Alice: /duel Bob", "18", "11", "12", "13", "15", "40");
        assertHas(run("damage Alice 2 by Carol", "damage Carol 2 by Alice", "damage Alice 2 by Carol arrow",
                "damage Alice 2 by Bob", "shoot Alice", "throw Bob", "eat Alice COOKED_BEEF", "eat Bob POTION",
                "tp Alice world 5 64 5", "drop Alice 0", "open Bob", "eat Carol BREAD", "drop Carol 0", "open Carol"),
                "by Carol\n* Alice was not hurt (cancelled)", "by Alice\n* Carol was not hurt (cancelled)",
                "arrow\n* Alice was not hurt (cancelled)", "* Alice took 2 damage, health 18", "* Alice's shot was cancelled", "* Bob's potion throw was cancelled",
                "[Alice] Food is disabled in this duel.", "* Alice could not consume COOKED_BEEF",
                "[Bob] Potions are disabled in this duel.", "* Alice was held at world 1 64 1",
                "* Alice's drop was cancelled", "[Bob] You can't open containers during a duel.",
                "* Carol consumed BREAD", "* Carol dropped BREAD", "[Carol] opened: Chest");
    }

    @Test
    void withoutIsolationOrRulesOnlyDropsAndContainersStayBlocked() throws IOException {
        config("isolate-duel-combat: true", "isolate-duel-combat: false");
        run("join Alice", "join Bob", "join Carol", "give Alice COOKED_BEEF 2");
        duel("Alice: /duel Bob", "18", "12", "40");
        String open = run("damage Alice 2 by Carol", "damage Carol 2 by Alice", "shoot Alice", "throw Alice",
                "eat Alice COOKED_BEEF", "eat Alice POTION", "tp Alice world 5 64 5", "drop Alice 0", "open Alice");
        assertHas(open, "* Alice took 2 damage, health 18", "* Carol took 2 damage, health 18",
                "* Alice shot an arrow", "* Alice's potion throw was cancelled", "* Alice consumed COOKED_BEEF",
                "* Alice could not consume POTION", "* Alice moved to world 5 64 5", "* Alice's drop was cancelled",
                "[Alice] You can't open containers during a duel.");
        assertHas(run("damage Alice 30 by Carol"), "[Bob] title: VICTORY!", "[Alice] title: DEFEAT");
    }
}
