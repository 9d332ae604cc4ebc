/*
 * Backs a five-row chest menu where a player lays out items to stake in a duel. The top three rows
 * hold the items, the fourth is a divider, and the bottom row carries Back, Confirm and Clear. The
 * constructor moves any earlier stake into the menu, and from then on the menu holds those items
 * until one of its exits hands them off. Confirm passes them to the onConfirm callback. Clear,
 * Back and closing the window return them to the player, and the resolved flag tells the close
 * handler which case applies.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StakeItemsMenu implements DuelsMenu {

    /**
     * Raw slots 0 to 26 are the stake area, 27 to 35 the divider row and 36 to 44 the control row.
     */
    private static final int SIZE = 45;
    private static final int STAKE_AREA_START = 0;
    private static final int STAKE_AREA_END = 26;
    private static final int BACK_SLOT = 36;
    private static final int CONFIRM_SLOT = 40;
    private static final int CANCEL_SLOT = 44;

    private final DuelsServices services;
    private final Player player;
    private final Runnable onBack;
    private final Consumer<List<ItemStack>> onConfirm;
    private final Inventory inventory;
    /**
     * Set only by Confirm, just before the window closes, so handleClose leaves alone the items
     * already given to onConfirm.
     */
    private boolean resolved = false;

    public StakeItemsMenu(DuelsServices services, Player player, List<ItemStack> initialItems, Runnable onBack, Consumer<List<ItemStack>> onConfirm) {
        this.services = services;
        this.player = player;
        this.onBack = onBack;
        this.onConfirm = onConfirm;
        this.inventory = services.plugin().getServer().createInventory(this, SIZE, services.messages().get("gui.stake-items-title"));
        render();
        // Only the first 27 initial items fit. Extra entries are not placed. The menu holds them
        // from now on, so the caller's list is emptied: they come back by onConfirm or to the player.
        for (int i = 0; i < initialItems.size() && (STAKE_AREA_START + i) <= STAKE_AREA_END; i++) {
            inventory.setItem(STAKE_AREA_START + i, initialItems.get(i).clone());
        }
        initialItems.clear();
    }

    private void render() {
        ItemStack divider = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        // Fills slots 27 to 44 and then overwrites the three control slots, so the stake area is
        // never drawn over.
        for (int i = 27; i < SIZE; i++) inventory.setItem(i, divider);
        inventory.setItem(BACK_SLOT, Items.back("Back"));
        inventory.setItem(CONFIRM_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>Confirm Stake</b>"),
                List.of(Text.parseItem("<gray>Everything above is pulled from your"),
                        Text.parseItem("<gray>inventory now - the winner takes it all.")))));
        inventory.setItem(CANCEL_SLOT, Items.of(Material.RED_CONCRETE,
                Text.parseItem("<red><b>Clear</b>"),
                List.of(Text.parseItem("<gray>Empties the stake area and gives"),
                        Text.parseItem("<gray>everything back to you."))));
    }

    @Override
    public boolean isEditableSlot(int rawSlot) {
        // Only the 27 stake slots count as editable; the divider, the controls and any raw slot
        // past 44 do not.
        return rawSlot >= STAKE_AREA_START && rawSlot <= STAKE_AREA_END;
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();

        if (slot == BACK_SLOT) {
            // Left unresolved, so the close handler gives the items back before onBack reopens the
            // menu we came from.
            player.closeInventory();
            onBack.run();
            return;
        }

        if (slot == CONFIRM_SLOT) {
            // Set before closeInventory so the close handler treats the stake as handed off and
            // does not also give the items back.
            resolved = true;
            // Collected before closing because collecting also empties the slots, leaving the
            // callback's list as the only place the items are held.
            List<ItemStack> items = collectStakedItems();
            player.closeInventory();
            onConfirm.accept(items);
            return;
        }

        if (slot == CANCEL_SLOT) {
            returnStakedItemsToPlayer();
            // Redraws the two bottom rows, while the stake area emptied just above stays empty.
            render();
            return;
        }
    }

    @Override
    public void handleClose() {
        if (!resolved) {
            // Runs for every close not preceded by Confirm and returns whatever still sits in the
            // stake area.
            returnStakedItemsToPlayer();
        }
    }

    private List<ItemStack> collectStakedItems() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = STAKE_AREA_START; i <= STAKE_AREA_END; i++) {
            ItemStack item = inventory.getItem(i);
            // An empty slot can read back as null or as air, so both are skipped.
            if (item == null || item.getType() == Material.AIR) continue;
            items.add(item.clone());
            inventory.setItem(i, null);
        }
        return items;
    }

    private void returnStakedItemsToPlayer() {
        for (int i = STAKE_AREA_START; i <= STAKE_AREA_END; i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // addItem returns the stacks that would not fit, and each one is dropped at the
                // player's feet instead of being discarded.
                for (ItemStack leftover : player.getInventory().addItem(item).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
                // Clearing the slot stops the same stack from being returned twice, for example by
                // Clear followed by a close.
                inventory.setItem(i, null);
            }
        }
    }

    public void open() {
        player.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
