// Stand-in for the Paper API (stubs/): things with a namespaced key.
package org.bukkit;

/** Something identified by a namespaced key. */
public interface Keyed {

    NamespacedKey getKey();
}
