// Stand-in for the Paper API (stubs/): kinds of inventory.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;

/** A kind of inventory, with its default size and title. */
public enum InventoryType {
    CHEST(27, "Chest"), WORKBENCH(10, "Crafting"), CRAFTING(5, "Crafting"), PLAYER(41, "Player");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() { return size; }
    public Component defaultTitle() { return Component.text(title); }
}
