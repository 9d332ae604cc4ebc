/*
 * Follows a duel request from sending through accept, deny, the gear review and expiry, and checks
 * where stakes and staked items go at each end. Shared helpers build the common setup: two players
 * with items, Alice's request with diamonds staked, and Bob's counter-stake of emeralds from the
 * request menu. Shortened timeouts in config.yml let expiry happen within a test.
 */
package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Accepting, denying, the gear review and expiry of requests and challenges. */
class RequestFlowTest extends ConsoleTest {

    /** Alice and Bob online, Alice with 3 diamonds, Bob with 2 emeralds. */
    void players() {
        // Bob joins at set coordinates, so the distance the trackers report later is fixed.
        run("join Alice", "join Bob world 3 64 4", "give Alice DIAMOND 3", "give Bob EMERALD 2");
    }

    /** Alice challenges Bob with her diamonds staked. */
    void challengeWithDiamonds() {
        // Clicks 26 to 40 stake Alice's three diamonds, and 31 sends the request.
        run("Alice: /duel Bob", "click Alice 26", "click Alice 45", "click Alice 0", "click Alice 40", "click Alice 31");
    }

    /** Bob opens the request from the hub and stakes his emeralds in the review menu. */
    void bobStakesEmeralds() {
        // Hub slot 12 opens the pending request, and its slot 4 opens the stake items menu.
        run("Bob: /duel", "click Bob 12", "click Bob 4", "click Bob 45", "click Bob 0", "click Bob 40");
    }

    @Test
    void acceptFromHubStartsFreeRoamThatTimesOutAsDraw() throws Exception {
        // A 2-second find timeout lets the free-roam duel end within the test.
        config("find-timeout-seconds: 120", "find-timeout-seconds: 2");
        players();
        run("money Alice vault 500", "money Bob vault 500",
                "Alice: /duel Bob money 50", "click Alice 20", "click Alice 1", "click Alice 31", "Bob: /duel");
        assertHas(run("click Bob 12", "show Bob"), "Record: 0W 0L", "Loadout: Kit - Warrior", "Stake: $50.00 each",
                "4: Stake Items");
        // Accepting from the request's slot 11 starts the duel at once and takes $50 from each
        // player.
        assertHas(run("click Bob 11"), "[Bob] Your duel against Alice has begun! Find them within 2s");
        assertEquals(450, money("Alice"));
        assertEquals(450, money("Bob"));
        assertHas(run("inv Alice"), "Opponent Tracker [COMPASS]");
        // After 20 ticks, each tracker shows the distance to the other player.
        assertHas(run("tick 20"), "[Alice] actionbar: 5m away", "[Bob] actionbar: 5m away");
        // With no knockout within 2 s, the duel ends as a draw and both stakes come back, 450 to
        // 500.
        assertHas(run("wait 3"), "[Alice] title: DUEL OVER", "[Bob] The duel ended in a draw - your stake of $50.00");
        assertEquals(500, money("Alice"));
        assertEquals(500, money("Bob"));
        assertHas(run("Bob: /duel accept"), "[Bob] You have no pending duel request.");
        // The stake is checked again on accept.
        run("Alice: /duel Bob money 50", "click Alice 20", "click Alice 1", "click Alice 31", "money Bob vault 10");
        // Bob has only $10 when he accepts, so the duel is cancelled for both players and Alice's
        // balance stays at 500.
        assertHas(run("Bob: /duel accept Alice"), "[Bob] The duel was cancelled: you can no longer cover the stake.",
                "[Alice] The duel was cancelled: Bob can no longer cover the stake.");
        assertEquals(500, money("Alice"));
    }

    @Test
    void denyReturnsStakedItems() {
        players();
        challengeWithDiamonds();
        bobStakesEmeralds();
        // Reopened and closed without confirming, the stake goes back once and leaves the request.
        assertHas(run("click Bob 4", "close Bob", "inv Bob"), "EMERALD x2");
        // The request's slot 15 denies it and returns both sides' staked items.
        assertHas(run("Bob: /duel", "click Bob 12", "click Bob 15"), "[Bob] You denied the duel request.",
                "[Alice] Bob denied your duel request.");
        assertHas(run("inv Bob", "inv Alice"), "EMERALD x2", "DIAMOND x3");
        run("Alice: /duel Bob", "click Alice 31");
        // decline works as deny, and the second deny finds no request left.
        assertHas(run("Bob: /duel decline Alice", "Bob: /duel deny"), "[Bob] You denied the duel request.",
                "[Alice] Bob denied your duel request.", "[Bob] You have no pending duel request.");
        // A new request to the same player replaces the old one and gives its stake back.
        challengeWithDiamonds();
        assertHas(run("Alice: /duel Bob", "click Alice 31", "inv Alice"), "DIAMOND x3");
    }

    @Test
    void gearReviewReadyCancelAndTimeout() {
        players();
        challengeWithDiamonds();
        // Accepting opens the Gear Review for both players, and Bob's view lists Alice's staked
        // diamonds.
        assertHas(run("Bob: /duel accept", "show Bob"), "[Alice] opened: Gear Review - Bob",
                "[Bob] Review the gear for your duel against Alice", "Alice's Stake", "14: DIAMOND x3");
        // Slot 51 cancels the duel for both players and gives the diamonds back.
        assertHas(run("click Bob 51"), "[Alice] Bob cancelled the duel. Staked items were returned.",
                "[Bob] Bob cancelled the duel.");
        assertHas(run("inv Alice"), "DIAMOND x3");

        challengeWithDiamonds();
        assertHas(run("Bob: /duel accept", "click Bob 47"), "[Alice] Your opponent is ready.");
        // After Bob is ready, 899 ticks pass without a timeout, and the 900th tick ends the review
        // and returns the stake.
        assertFalse(run("tick 899").contains("timed out"));
        assertHas(run("tick 1"), "[Alice] The gear review timed out. Staked items were returned.",
                "[Bob] The gear review timed out.");
        assertHas(run("inv Alice"), "DIAMOND x3");

        run("Alice: /duel Bob", "click Alice 31", "Bob: /duel accept");
        // Alice's review lists what Bob carries, his two emeralds, and both Ready clicks then
        // start the duel.
        assertHas(run("show Alice"), "0: EMERALD x2", "This is exactly what Bob is");
        assertHas(run("click Bob 47", "click Alice 47"), "[Alice] Your duel against Bob has begun!");
    }

    @Test
    void expiredRequestAndChallengeReturnStakes() throws Exception {
        // Both expiry times are cut to 1 second, so wait 2 passes them.
        config("request-expire-seconds: 60", "request-expire-seconds: 1");
        config("open-challenge-expire-seconds: 300", "open-challenge-expire-seconds: 1");
        players();
        challengeWithDiamonds();
        bobStakesEmeralds();
        // Bob's emeralds are held while they are staked.
        assertFalse(run("inv Bob").contains("EMERALD"));
        // The expired request returns both players' stakes.
        assertHas(run("wait 2"), "[Alice] Your duel request to Bob expired.", "[Bob] That duel request has expired.");
        assertHas(run("inv Alice", "inv Bob"), "DIAMOND x3", "EMERALD x2");
        // Bob's request menu is still open, and its accept slot 11 reports the expiry.
        assertHas(run("click Bob 11"), "[Bob] That duel request has expired.");

        // These are the same stake clicks as challengeWithDiamonds, but they start from the
        // board's Post button at 13.
        run("Alice: /duel challenges", "click Alice 13", "click Alice 26", "click Alice 45", "click Alice 0",
                "click Alice 40", "click Alice 31");
        assertFalse(run("inv Alice").contains("DIAMOND"));
        // The expired challenge gives the diamonds back.
        assertHas(run("wait 2"), "[Alice] Your open challenge expired.");
        assertHas(run("inv Alice"), "DIAMOND x3");
    }
}
