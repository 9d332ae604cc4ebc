// Stand-in for the Paper API (stubs/): a player who may be offline.
package org.bukkit;

import java.util.UUID;

/** A player known to the server, online or not. */
public interface OfflinePlayer {

    /** The name, or null for a player the server has never seen. */
    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
