package com.calvato.duels.gui;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Base type for the plugin's GUIs; each menu is the {@link InventoryHolder}
 * of its own inventory.
 */
public interface DuelsMenu extends InventoryHolder {

    void handleClick(InventoryClickEvent event);

    /**
     * Whether a click at this raw slot should be allowed through. Defaults to
     * false.
     */
    default boolean isEditableSlot(int rawSlot) {
        return false;
    }

    /** Called when the inventory closes. */
    default void handleClose() {
    }
}
