// Stand-in for the Paper API (stubs/): plugin data on an item.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Values by key. */
public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
}
