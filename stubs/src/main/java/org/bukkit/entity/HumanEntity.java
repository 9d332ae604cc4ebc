// Stand-in for the Paper API (stubs/): a human with an inventory and an open view.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A human entity. */
public interface HumanEntity extends LivingEntity, InventoryHolder {

    String getName();

    @Override
    PlayerInventory getInventory();

    /** The open view; the player's own crafting view when nothing else is open. */
    InventoryView getOpenInventory();

    /** Opens the inventory (closing the open one first); null when the open event was cancelled. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The item on the cursor, AIR when none. */
    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    int getFoodLevel();

    void setFoodLevel(int level);

    void setSaturation(float saturation);
}
