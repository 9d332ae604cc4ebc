// Stand-in for the Paper API (stubs/): a player leaves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player is leaving; still online while handlers run. */
public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player who) {
        super(who);
    }
}
