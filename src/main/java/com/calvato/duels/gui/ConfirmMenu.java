/*
 * A 27-slot yes/no dialog that is fully built in the constructor and shown by open. handleClick
 * runs onConfirm for slot 11 and onCancel for slot 15; other slots do nothing. A confirm click
 * leaves the inventory open unless onConfirm changes it. onCancel may be null, in which case
 * cancel just closes the inventory.
 */
package com.calvato.duels.gui;

import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/** Generic yes/no confirmation modal: a glowing green confirm, a red cancel, and a description in the middle. */
public class ConfirmMenu implements DuelsMenu {

    private static final int SIZE = 27;
    private static final int CONFIRM_SLOT = 11;
    private static final int CANCEL_SLOT = 15;

    private final Player player;
    private final Inventory inventory;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    public ConfirmMenu(JavaPlugin plugin, Player player, Component title, List<Component> description,
                       Runnable onConfirm, Runnable onCancel) {
        this.player = player;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;

        this.inventory = plugin.getServer().createInventory(this, SIZE, title);
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);
        // Slot 13 is the centre of the three-row grid, between the confirm and cancel slots.
        inventory.setItem(13, Items.of(Material.PAPER, Text.parseItem("<yellow><b>Are you sure?</b>"), description));
        inventory.setItem(CONFIRM_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>Confirm</b>"), List.of())));
        inventory.setItem(CANCEL_SLOT, Items.of(Material.RED_CONCRETE,
                Text.parseItem("<red><b>Cancel</b>"), List.of()));
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == CONFIRM_SLOT) {
            onConfirm.run();
        } else if (slot == CANCEL_SLOT) {
            // A null onCancel falls back to closing the inventory.
            if (onCancel != null) {
                onCancel.run();
            } else {
                player.closeInventory();
            }
        }
    }

    public void open() { player.openInventory(inventory); }

    @Override
    public Inventory getInventory() { return inventory; }
}
