// Stand-in for the Paper API (stubs/): a world, by name.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world. */
public interface World {

    String getName();

    /** Drops the item at the location. */
    Item dropItemNaturally(Location location, ItemStack item);
}
