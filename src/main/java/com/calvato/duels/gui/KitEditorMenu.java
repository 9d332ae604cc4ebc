/*
 * Edits a kit's armor, off-hand and 36 storage items in a six-row chest inventory, then writes
 * them back to the kit. The constructor draws fixed chrome (placeholder hints, filler panes,
 * buttons) and then pours clones of the kit's current items over the editable slots. Clicks go
 * through handleClick, which keeps placeholders and editor-made copies from being carried out, and
 * the fill button replaces the editor's contents with clones of the player's own inventory. Save
 * reads the slots back into kit arrays, drops placeholders, stores the kit through the admin or
 * player path and runs the onDone callback.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.kit.Kit;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The in-place kit contents editor, used both for a new kit ({@code isNew})
 * and for edits to an existing one.
 *
 *   Layout:
 *     row 0    : helmet, chestplate, leggings, boots, off-hand, then filler
 *     rows 1-4 : storage contents
 *     row 5    : cancel, "fill from my inventory", save
 */
public class KitEditorMenu implements DuelsMenu {

    /**
     * Six rows, raw slots 0-53; the storage range, the bottom-row buttons and the copies array all
     * depend on this size.
     */
    private static final int SIZE = 9 * 6;

    // Armor/off-hand slots sit on the top row.
    private static final int HELMET_SLOT     = 0;
    private static final int CHEST_SLOT      = 1;
    private static final int LEGS_SLOT       = 2;
    private static final int BOOTS_SLOT      = 3;
    private static final int OFFHAND_SLOT    = 4;

    /**
     * Slots 9 through 44 are exactly 36, one per player storage slot; storage index i lives in
     * slot 9 + i, so the hotbar maps to row 1.
     */
    private static final int STORAGE_START   = 9;  // Second row, first slot.
    private static final int STORAGE_END     = 44;

    // Bottom row.
    private static final int CANCEL_SLOT            = SIZE - 9;
    private static final int FILL_FROM_INVENTORY_SLOT = SIZE - 9 + 4;
    private static final int SAVE_SLOT               = SIZE - 1;

    private final DuelsServices services;
    private final Player player;
    private final Kit kit;
    private final boolean isNew;
    private final Runnable onDone; // Returns to wherever we came from (the kit list).
    private final Inventory inventory;
    /**
     * Tags placeholder items in their persistent data under this plugin's namespace, so isHint can
     * tell them from real items of the same material.
     */
    private final NamespacedKey hintKey;
    /** Slots holding a copy the editor made, of the kit or of the player's inventory. */
    private final boolean[] copies = new boolean[SIZE];

    /**
     * Order matters: renderChrome fills every non-storage slot with hints, panes and buttons, then
     * loadKitIntoEditableSlots overwrites the armor, off-hand and storage slots the kit has items
     * for, leaving hints where it has none.
     */
    public KitEditorMenu(DuelsServices services, Player player, Kit kit,
                         boolean isNew, Runnable onDone) {
        this.services = services;
        this.player   = player;
        this.kit      = kit;
        this.isNew    = isNew;
        this.onDone   = onDone;
        this.hintKey  = new NamespacedKey(services.plugin(), "kit-editor-hint");

        this.inventory = services.plugin().getServer().createInventory(
                this, SIZE, services.messages().get("gui.kit-editor-title"));
        renderChrome();
        loadKitIntoEditableSlots();
    }

    /** Visual border + labelled armor/off-hand slots + save button etc. */
    private void renderChrome() {
        // Storage slots (hotbar + rest of player inventory) start empty.
        // Border: everything not in the storage range, armor, cancel/fill/save.
        for (int slot = 0; slot < SIZE; slot++) {
            // Storage slots are skipped so they start empty; of the rest, 0-4 get hints, 45-53
            // black panes and 5-8 gray panes. The pane at 45 is replaced by cancel, and fill and
            // save are skipped here and drawn after the loop.
            if (slot >= STORAGE_START && slot <= STORAGE_END) continue;
            if (slot == HELMET_SLOT)      { inventory.setItem(slot, hint(Material.LEATHER_HELMET, "Helmet")); continue; }
            if (slot == CHEST_SLOT)       { inventory.setItem(slot, hint(Material.LEATHER_CHESTPLATE, "Chestplate")); continue; }
            if (slot == LEGS_SLOT)        { inventory.setItem(slot, hint(Material.LEATHER_LEGGINGS, "Leggings")); continue; }
            if (slot == BOOTS_SLOT)       { inventory.setItem(slot, hint(Material.LEATHER_BOOTS, "Boots")); continue; }
            if (slot == OFFHAND_SLOT)     { inventory.setItem(slot, hint(Material.SHIELD, "Off Hand")); continue; }
            if (slot == SAVE_SLOT)        { continue; } // Rendered below.
            if (slot == FILL_FROM_INVENTORY_SLOT) { continue; }
            if (slot > STORAGE_END)       { inventory.setItem(slot, Items.filler(Material.BLACK_STAINED_GLASS_PANE)); continue; }
            // Remaining top-row slots beside the armor.
            inventory.setItem(slot, Items.filler(Material.GRAY_STAINED_GLASS_PANE));
        }
        inventory.setItem(CANCEL_SLOT, Items.of(Material.BARRIER, Text.parseItem("<red>Cancel"),
                List.of(Text.parseItem("<gray>Discard changes."))));
        inventory.setItem(FILL_FROM_INVENTORY_SLOT, Items.of(Material.ENDER_CHEST,
                Text.parseItem("<aqua><b>Fill From My Inventory</b>"),
                List.of(Text.parseItem("<gray>Copies what you're currently"),
                        Text.parseItem("<gray>carrying into this editor."))));
        inventory.setItem(SAVE_SLOT, Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>Save Kit</b>"),
                List.of(Text.parseItem("<gray>'" + kit.getDisplayName() + "'"))));
    }

    /** A small placeholder item - tagged so saving ignores it. */
    private ItemStack hint(Material icon, String label) {
        // Each hint is a fresh item carrying a byte of 1; only the key's presence is ever checked,
        // never its value.
        ItemStack item = Items.of(icon, Text.parseItem("<gray>" + label),
                List.of(Text.parseItem("<dark_gray>(this slot only)")));
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(hintKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isHint(ItemStack item) {
        return item != null && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer()
                        .has(hintKey, PersistentDataType.BYTE);
    }

    /** Pour the kit's existing contents into the editable slots. */
    private void loadKitIntoEditableSlots() {
        ItemStack[] contents = kit.getContents();
        // Takes at most 36 entries; a shorter contents array leaves the remaining storage slots
        // empty, and null and AIR both count as empty.
        for (int i = 0; i < 36 && STORAGE_START + i <= STORAGE_END; i++) {
            ItemStack item = i < contents.length ? contents[i] : null;
            inventory.setItem(STORAGE_START + i, item == null || item.getType() == Material.AIR
                    ? null : item.clone());
            // A slot counts as an editor copy only if an item was actually placed in it.
            copies[STORAGE_START + i] = inventory.getItem(STORAGE_START + i) != null;
        }
        ItemStack[] armor = kit.getArmor();
        // Armor arrays run boots to helmet, so index 3 goes to the top-left helmet slot and index
        // 0 to boots.
        setArmorSlotIfPresent(HELMET_SLOT, armor, 3);
        setArmorSlotIfPresent(CHEST_SLOT,  armor, 2);
        setArmorSlotIfPresent(LEGS_SLOT,   armor, 1);
        setArmorSlotIfPresent(BOOTS_SLOT,  armor, 0);

        ItemStack offHand = kit.getOffHand();
        if (offHand != null && offHand.getType() != Material.AIR) {
            inventory.setItem(OFFHAND_SLOT, offHand.clone());
            copies[OFFHAND_SLOT] = true;
        }
    }

    private void setArmorSlotIfPresent(int topSlot, ItemStack[] armor, int armorIndex) {
        // Returns without change when the array is too short or the piece is null or AIR, so the
        // slot keeps its placeholder.
        if (armorIndex >= armor.length || armor[armorIndex] == null
                || armor[armorIndex].getType() == Material.AIR) return;
        inventory.setItem(topSlot, armor[armorIndex].clone());
        copies[topSlot] = true;
    }

    /** All armor/off-hand/storage slots here are editable. */
    @Override
    public boolean isEditableSlot(int rawSlot) {
        // True for 0-4 and 9-44, so buttons and filler panes are reported as not editable.
        return rawSlot == HELMET_SLOT || rawSlot == CHEST_SLOT || rawSlot == LEGS_SLOT
                || rawSlot == BOOTS_SLOT || rawSlot == OFFHAND_SLOT
                || (rawSlot >= STORAGE_START && rawSlot <= STORAGE_END);
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        // Cancel closes without touching the kit, then hands control back through onDone.
        if (slot == CANCEL_SLOT) {
            player.closeInventory();
            onDone.run();
            return;
        }
        if (slot == FILL_FROM_INVENTORY_SLOT) {
            fillFromPlayerInventory();
            return;
        }
        if (slot == SAVE_SLOT) {
            save();
            return;
        }
        // A placeholder or a copy the editor made never leaves it: an item put on it takes its
        // place, and a copy picked up is taken out of the kit. What the player placed moves freely.
        ItemStack current = inventory.getItem(slot);
        // Example: clicking a copied sword with an empty cursor cancels the click and clears the
        // slot, so the item leaves the kit without reaching the player; clicking the helmet hint
        // while holding a diamond helmet clears the hint and lets the placement go through. A hint
        // clicked with an empty cursor or by shift-click stays put.
        if (isHint(current) || (copies[slot] && current != null)) {
            if (event.getClick().isShiftClick() || player.getItemOnCursor().getType() == Material.AIR) {
                event.setCancelled(true);
                if (!isHint(current)) inventory.setItem(slot, null);
            } else {
                inventory.setItem(slot, null);
            }
        }
        // Afterwards the slot no longer counts as an editor copy, so an item the player puts there
        // moves normally on later clicks.
        copies[slot] = false;
    }

    /** Mirror whatever the player is currently carrying into the editor. */
    private void fillFromPlayerInventory() {
        // Copy storage contents; empty player slots leave the editor slot empty.
        ItemStack[] contents = player.getInventory().getStorageContents();
        // Every storage slot is overwritten, including ones the player filled by hand; each
        // non-empty result becomes an editor copy.
        for (int i = 0; i < 36; i++) {
            ItemStack item = contents[i];
            inventory.setItem(STORAGE_START + i, item == null || item.getType() == Material.AIR
                    ? null : item.clone());
            copies[STORAGE_START + i] = inventory.getItem(STORAGE_START + i) != null;
        }
        ItemStack[] armor = player.getInventory().getArmorContents();
        // getArmorContents is boots..helmet - same indexing as kit.getArmor().
        setArmorSlotIfPresent(HELMET_SLOT, armor, 3);
        setArmorSlotIfPresent(CHEST_SLOT,  armor, 2);
        setArmorSlotIfPresent(LEGS_SLOT,   armor, 1);
        setArmorSlotIfPresent(BOOTS_SLOT,  armor, 0);
        // Anything empty falls back to its hint icon.
        if (armor[3] == null || armor[3].getType() == Material.AIR) inventory.setItem(HELMET_SLOT, hint(Material.LEATHER_HELMET, "Helmet"));
        if (armor[2] == null || armor[2].getType() == Material.AIR) inventory.setItem(CHEST_SLOT,  hint(Material.LEATHER_CHESTPLATE, "Chestplate"));
        if (armor[1] == null || armor[1].getType() == Material.AIR) inventory.setItem(LEGS_SLOT,   hint(Material.LEATHER_LEGGINGS, "Leggings"));
        if (armor[0] == null || armor[0].getType() == Material.AIR) inventory.setItem(BOOTS_SLOT,  hint(Material.LEATHER_BOOTS, "Boots"));

        ItemStack offHand = player.getInventory().getItemInOffHand();
        // The off-hand always gets either a clone or the shield hint; flagging a hint as a copy
        // has no effect because handleClick checks isHint first.
        inventory.setItem(OFFHAND_SLOT, offHand != null && offHand.getType() != Material.AIR
                ? offHand.clone() : hint(Material.SHIELD, "Off Hand"));
        copies[OFFHAND_SLOT] = true;
        player.sendMessage(services.messages().get("kit-filled-from-inventory"));
    }

    private void save() {
        // Storage slots never hold hints, so they are cloned as they are; the armor slots go
        // through cleanIfHint in the same boots-to-helmet order that loading used.
        ItemStack[] contents = new ItemStack[36];
        for (int i = 0; i < 36; i++) {
            ItemStack item = inventory.getItem(STORAGE_START + i);
            contents[i] = item == null ? null : item.clone();
        }
        ItemStack[] armor = new ItemStack[4];
        armor[3] = cleanIfHint(inventory.getItem(HELMET_SLOT));
        armor[2] = cleanIfHint(inventory.getItem(CHEST_SLOT));
        armor[1] = cleanIfHint(inventory.getItem(LEGS_SLOT));
        armor[0] = cleanIfHint(inventory.getItem(BOOTS_SLOT));
        ItemStack offHand = cleanIfHint(inventory.getItem(OFFHAND_SLOT));

        kit.setContents(contents, armor, offHand);
        // Admin kits go to the shared store; any other kit is saved under this player's UUID.
        if (kit.isAdmin()) services.kits().saveAdminKit(kit);
        else services.kits().savePlayerKit(player.getUniqueId(), kit);

        // The inventory is closed and the created or updated message sent, with the kit name
        // filled in, before onDone runs.
        player.closeInventory();
        player.sendMessage(services.messages().get(
                isNew ? "kit-created" : "kit-updated", Map.of("kit", kit.getDisplayName())));
        onDone.run();
    }

    private ItemStack cleanIfHint(ItemStack item) {
        return item == null || isHint(item) ? null : item.clone();
    }

    @Override
    public Inventory getInventory() { return inventory; }

    /**
     * Opens without re-rendering, so the editor keeps its current contents between openings.
     */
    public void open() { player.openInventory(inventory); }
}
