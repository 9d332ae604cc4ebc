// Stand-in for the Paper API (stubs/): what owns an inventory.
package org.bukkit.inventory;

/** The owner of an inventory (a menu, a player, ...). */
public interface InventoryHolder {

    Inventory getInventory();
}
