// Stand-in for the Paper API (stubs/): a player's inventory (36 storage slots, armour, off-hand).
package org.bukkit.inventory;

/** Slots 0-35 storage, 36-39 boots, leggings, chestplate, helmet, 40 off-hand. */
public interface PlayerInventory extends Inventory {

    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items);

    /** Boots first, helmet last. */
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    /** The off-hand item, AIR when empty. */
    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);
}
