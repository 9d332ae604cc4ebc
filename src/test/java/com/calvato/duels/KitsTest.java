/*
 * Builds, edits and deletes kits through the kit editor menu and checks what lands in the kit
 * files. Player kits are saved per player under playerkits in a file named by the player's UUID,
 * and server kits go in kits.yml. kits.yml also accepts a hand-written form whose bad entries are
 * logged and skipped. Restarts check that saved kits load again.
 */
package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Player kits and server kits through the kit editor; kits.yml's hand-written form. */
class KitsTest extends ConsoleTest {

    /**
     * Reads the playerkits file named after Alice's UUID.
     */
    private String aliceKits() throws Exception {
        return file("playerkits/" + console.server().getPlayer("Alice").getUniqueId() + ".yml");
    }

    @Test
    void playerKitIsBuiltSavedAndListedAfterRestart() throws Exception {
        run("join Alice", "give Alice DIAMOND_SWORD", "give Alice DIAMOND_HELMET");
        // After slot 0's Create button, the kit name is typed in chat, and slot 49 copies the
        // inventory into the editor.
        String out = run("Alice: /duel kits", "click Alice 0", "Alice: Tank", "tick 1", "click Alice 49",
                "click Alice 55", "click Alice 0", "click Alice 1", "click Alice 4 shift", "show Alice");
        // The copied helmet lands in slot 0 and the sword in slot 9, while empty armour slots show
        // placeholders such as the chestplate at 1.
        assertHas(out, "[Alice] Copied your inventory into the editor.", "0: DIAMOND_HELMET", "9: DIAMOND_SWORD",
                "1: Chestplate [LEATHER_CHESTPLATE]", "4: Off Hand [SHIELD]");
        // The placeholders stay put: none reaches the cursor or the inventory.
        assertFalse(run("inv Alice").contains("this slot only"));
        // Slot 53 saves the kit, and 1/3 counts it against the limit of three player kits.
        assertHas(run("click Alice 53", "show Alice"), "[Alice] Kit Tank created.", "0: Tank [CHEST]",
                "1: + Create New Kit [LIME_DYE] - 1/3 used.");
        // The kit Tank is stored under the lower-cased key tank.
        assertHas(aliceKits(), "tank:", "type: DIAMOND_SWORD", "type: DIAMOND_HELMET");

        restart();
        assertHas(run("join Alice", "Alice: /duel kits", "show Alice"), "0: Tank [CHEST]");
        assertHas(run("click Alice 0", "show Alice"), "opened: Kit Editor", "0: DIAMOND_HELMET", "9: DIAMOND_SWORD");
        // A kit item clicked is taken out of the kit, not handed to the player.
        assertFalse(run("click Alice 9", "inv Alice").contains("DIAMOND_SWORD"));
        assertHas(run("click Alice 53"), "[Alice] Kit Tank saved.");
        // After saving, the sword taken out in the editor is gone from the file as well.
        assertFalse(aliceKits().contains("DIAMOND_SWORD"));
    }

    @Test
    void kitNamesLimitAndDelete() throws Exception {
        run("join Alice");
        // A 25-letter name is refused against the 1-24 limit, and the prompt stays open for "A".
        assertHas(run("Alice: /duel kits", "click Alice 0", "Alice: " + "x".repeat(25), "tick 1", "Alice: A",
                "tick 1", "click Alice 53"), "Name must be 1-24 characters.", "Kit A created.");
        // "a" clashes with "A", so kit names are compared ignoring case; typing cancel leaves the
        // prompt and goes back to My Kits.
        assertHas(run("Alice: /duel kits", "click Alice 1", "Alice: a", "tick 1", "Alice: cancel", "tick 1"),
                "You already have a kit with that name.", "opened: My Kits");
        run("click Alice 1", "Alice: B", "tick 1", "click Alice 53", "click Alice 2", "Alice: C", "tick 1",
                "click Alice 53");
        // kits.max-player-kits is 3: no more Create button.
        assertFalse(run("show Alice").contains("Create New Kit"));

        // Shift-clicking a kit and then slot 15 opens the delete confirmation, whose slot 11
        // confirms it.
        assertHas(run("click Alice 0 shift", "click Alice 15", "show Alice"), "opened: Delete Kit?", "0: A [CHEST]");
        // After A goes, B moves up to slot 0 and the count drops to 2/3.
        assertHas(run("click Alice 0 shift", "click Alice 11", "show Alice"), "[Alice] Kit deleted.",
                "0: B [CHEST]", "+ Create New Kit [LIME_DYE] - 2/3 used.");
        // Keys are lower-cased, so A was stored as "a:".
        assertFalse(aliceKits().contains("a:"));
    }

    @Test
    void serverKitsFromKitsYmlAndKitAdmin() throws Exception {
        run("join Alice", "join Bob");
        assertHas(run("Bob: /duel kitadmin list"), "[Bob] You don't have permission to do that.");
        // Warrior's items sit in the editor at the same armour and inventory slots the player kit
        // test uses.
        assertHas(run("op Alice", "Alice: /duel kitadmin list", "Alice: /duel kitadmin edit warrior", "show Alice"),
                "- Warrior", "- Archer", "0: IRON_HELMET", "4: SHIELD", "9: Warrior's Blade [IRON_SWORD] +glow",
                "10: COOKED_BEEF x16");
        run("close Alice");

        // The file is replaced outright, so Warrior and Archer vanish, and each bad entry tests
        // one warning.
        Files.writeString(data("kits.yml").toPath(), String.join("\n", "kits:", "  Duelist:",
                "    display-name: Duelist", "    helmet: {material: DIAMOND_HELMET}",
                "    offhand: {material: NOT_A_THING}", "    inventory:",
                "      - {material: diamond_sword, name: '<red>Edge', lore: ['<gray>Sharp'],"
                        + " enchantments: {sharpness: 3, bogus: 1}}",
                "      - {material: ARROW, amount: 32}", "      - {material: NOPE}", "      - {amount: 2}",
                "      - {material: APPLE}"));
        // An item with no material is reported with the material 'null'.
        assertHas(run("console: /duel reload"), "kits.yml: unknown material 'NOT_A_THING' - slot left empty.",
                "kits.yml: unknown enchantment 'bogus' - skipped.", "unknown material 'NOPE'", "unknown material 'null'");
        String out = run("Alice: /duel kitadmin list", "Alice: /duel kitadmin edit duelist", "show Alice");
        // The unknown offhand shows the Off Hand placeholder. List entries keep their positions,
        // so the two bad ones leave slots 11 and 12 empty and APPLE sits at 13. Colour tags are
        // gone from the shown name and lore, and the enchantment adds glow.
        assertHas(out, "- Duelist", "0: DIAMOND_HELMET", "4: Off Hand [SHIELD]", "9: Edge [DIAMOND_SWORD] +glow - Sharp",
                "10: ARROW x32", "13: APPLE");
        assertFalse(out.contains("Warrior") || out.contains("11:") || out.contains("12:"), out);
        assertHas(run("click Alice 53"), "[Alice] Kit Duelist saved.");
        // Saving rewrites the kit in the editor's contents form and keeps the sharpness level.
        assertHas(file("kits.yml"), "contents:", "sharpness: 3");

        // Create opens the editor, 49 copies Alice's BOW in, and 53 saves. The name clash is found
        // ignoring case, and the second delete finds nothing.
        assertHas(run("give Alice BOW", "Alice: /duel kitadmin create Pyro", "click Alice 49", "click Alice 53",
                "Alice: /duel kitadmin create pyro", "Alice: /duel kitadmin delete duelist",
                "Alice: /duel kitadmin delete duelist"), "Kit Pyro created.", "An admin kit named 'pyro' already exists.",
                "Admin kit 'duelist' deleted.", "No admin kit named 'duelist'.");
        // After the restart, Pyro is read back and Duelist stays deleted.
        restart();
        out = run("join Alice", "op Alice", "Alice: /duel kitadmin list", "Alice: /duel kitadmin edit pyro", "show Alice");
        assertHas(out, "- Pyro", "9: BOW");
        assertFalse(out.contains("Duelist"), out);
    }
}
