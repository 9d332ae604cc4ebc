/*
 * Keeps duel-related state in step with players connecting and disconnecting. On quit, the duel
 * service handles the player's duel, then their requests, open challenges and pending chat input
 * are cleared. On join, any pending restore is applied and owed bets are paid.
 */
package com.calvato.duels.listener;

import com.calvato.duels.DuelsServices;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Hands quits to the duel service and clears request/challenge/chat state; applies pending restores and owed bets on join. */
public class PlayerConnectionListener implements Listener {

    private final DuelsServices services;

    public PlayerConnectionListener(DuelsServices services) {
        this.services = services;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The duel is resolved first, while the player's requests and challenges still exist.
        services.duels().handleQuit(event.getPlayer());
        services.requests().cancelAllInvolving(event.getPlayer().getUniqueId());
        services.openChallenges().cancelAllBy(event.getPlayer().getUniqueId());
        services.chatInput().cancel(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The restore is applied before any owed bet is paid.
        services.duels().applyPendingRestoreIfAny(event.getPlayer());
        services.bets().payOwed(event.getPlayer());
    }
}
