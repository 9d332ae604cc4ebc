// Stand-in for the Paper API (stubs/): what a player has open: a top inventory over their own.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** An open view. Raw slots: the top inventory's first, then the player's 36 storage slots. */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    Component title();

    /** The inventory a raw slot belongs to, or null outside the view. */
    Inventory getInventory(int rawSlot);

    /** The raw slot as a slot of its own inventory. */
    int convertSlot(int rawSlot);

    int countSlots();
}
