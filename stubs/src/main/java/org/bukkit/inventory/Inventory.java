// Stand-in for the Paper API (stubs/): slots holding items.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/** An inventory: empty slots hold null; set items are copied, got items are the stored ones. */
public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Adds the items, stacking where similar; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void clear();

    /** The first empty slot, or -1. */
    int firstEmpty();

    InventoryHolder getHolder();

    InventoryType getType();
}
