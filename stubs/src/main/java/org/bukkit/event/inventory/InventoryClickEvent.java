// Stand-in for the Paper API (stubs/): a click in an inventory view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/** A click on a raw slot of a view (top inventory first, then the player's). */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
}
