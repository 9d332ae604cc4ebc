// Stand-in for the Paper API (stubs/): kinds of click.
package org.bukkit.event.inventory;

/** A kind of click. */
public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT;

    public boolean isShiftClick() { return this == SHIFT_LEFT || this == SHIFT_RIGHT; }
}
