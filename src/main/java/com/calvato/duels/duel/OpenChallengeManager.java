/*
 * Keeps open challenges keyed by challenge id in a concurrent map and turns one into a duel when
 * another player accepts it. A challenge leaves the map when it is accepted, cancelled, swept as
 * expired or replaced by its poster's next post. Every path except acceptance gives the staked
 * items back to the poster, while acceptance passes them on in the DuelRequest handed to
 * DuelManager. DuelManager is also asked whether players are already duelling, both to hide
 * challenges and to refuse acceptance.
 */
package com.calvato.duels.duel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** In-memory store of open challenges awaiting a matching acceptance. */
public class OpenChallengeManager {

    /**
     * Outcomes of accept; each failure value matches one of its checks.
     */
    public enum AcceptResult {
        OK, NOT_FOUND, SELF, POSTER_OFFLINE, POSTER_BUSY, ACCEPTOR_BUSY
    }

    private final Map<UUID, OpenChallenge> challenges = new ConcurrentHashMap<>();
    private final DuelManager duels;

    public OpenChallengeManager(DuelManager duels) {
        this.duels = duels;
    }

    /** Adds a challenge, cancelling any prior open challenge from the same poster. */
    public void post(OpenChallenge challenge) {
        // Clearing the poster's earlier entries first keeps at most one open challenge per poster,
        // and returns their staked items before the new one is stored.
        cancelAllBy(challenge.getPoster());
        challenges.put(challenge.getId(), challenge);
    }

    public Optional<OpenChallenge> get(UUID id) {
        return Optional.ofNullable(challenges.get(id));
    }

    public Optional<OpenChallenge> findByPoster(UUID poster) {
        for (OpenChallenge c : challenges.values()) {
            if (c.getPoster().equals(poster)) return Optional.of(c);
        }
        return Optional.empty();
    }

    public List<OpenChallenge> list() {
        List<OpenChallenge> out = new ArrayList<>();
        for (OpenChallenge c : challenges.values()) {
            // Challenges whose poster is in a duel stay in the map but are left out of the
            // listing.
            if (!duels.isDuelist(c.getPoster())) {
                out.add(c);
            }
        }
        return out;
    }

    /** Removes a challenge and returns any staked items to the poster. */
    public void cancel(UUID id) {
        OpenChallenge c = challenges.remove(id);
        if (c != null) returnStakedItems(c);
    }

    /** Removes all open challenges for a poster and returns their staked items. */
    public void cancelAllBy(UUID poster) {
        List<OpenChallenge> removed = new ArrayList<>();
        // Matches are collected inside removeIf and refunded after the removal, so items go back
        // only for entries actually taken out.
        challenges.values().removeIf(c -> {
            boolean match = c.getPoster().equals(poster);
            if (match) removed.add(c);
            return match;
        });
        removed.forEach(this::returnStakedItems);
    }

    /** Sweeps expired challenges, returning staked items to their posters. */
    public List<OpenChallenge> pollExpired() {
        List<OpenChallenge> expired = new ArrayList<>();
        // Expired entries are gathered first, then each is removed, refunded and included in the
        // list given back to the caller.
        for (OpenChallenge c : challenges.values()) {
            if (c.isExpired()) expired.add(c);
        }
        for (OpenChallenge c : expired) {
            challenges.remove(c.getId());
            returnStakedItems(c);
        }
        return expired;
    }

    /**
     * Validates that both players are still eligible, removes the challenge and hands a
     * DuelRequest built from it to DuelManager.
     */
    public AcceptResult accept(UUID challengeId, Player acceptor) {
        OpenChallenge challenge = challenges.get(challengeId);
        if (challenge == null) return AcceptResult.NOT_FOUND;
        // Checks run in a fixed order and the first failing one decides the result, so an offline
        // poster facing a busy acceptor reports POSTER_OFFLINE.
        if (challenge.getPoster().equals(acceptor.getUniqueId())) return AcceptResult.SELF;

        Player poster = Bukkit.getPlayer(challenge.getPoster());
        if (poster == null) return AcceptResult.POSTER_OFFLINE;
        if (duels.isDuelist(poster.getUniqueId())) return AcceptResult.POSTER_BUSY;
        if (duels.isDuelist(acceptor.getUniqueId())) return AcceptResult.ACCEPTOR_BUSY;

        // Plain removal rather than cancel keeps the staked items out of the poster's inventory,
        // because they travel with the request instead.
        challenges.remove(challengeId);

        DuelRequest request = new DuelRequest(
                challenge.getPoster(), acceptor.getUniqueId(), challenge.getMode(), challenge.getKit(),
                challenge.getStakeCurrency(), challenge.getStakeAmount(), challenge.isArenaRequested(),
                challenge.getRules(), challenge.getStakedItems(),
                System.currentTimeMillis() + 1000);
        duels.requestStart(request);
        return AcceptResult.OK;
    }

    private void returnStakedItems(OpenChallenge challenge) {
        List<ItemStack> items = challenge.getStakedItems();
        if (items.isEmpty()) return;
        Player poster = Bukkit.getPlayer(challenge.getPoster());
        // Only an online poster receives items here.
        if (poster == null) return;
        for (ItemStack item : items) {
            // Clones are added, and addItem hands back the stacks that did not fit, which are
            // dropped at the poster's location.
            for (ItemStack overflow : poster.getInventory().addItem(item.clone()).values()) {
                poster.getWorld().dropItemNaturally(poster.getLocation(), overflow);
            }
        }
    }
}
