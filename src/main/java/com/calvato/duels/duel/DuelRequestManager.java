/*
 * Keeps every pending direct challenge keyed by request id, and is where requests leave the pool
 * with their item stakes handed back. Lookups scan the whole map, and its insertion order lets the
 * last matching entry stand for the newest request. send, cancelFrom, cancelAllInvolving,
 * pollExpired and removeAndReturnItems give staked items back to online players. remove drops a
 * request without touching its items.
 */
package com.calvato.duels.duel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DuelRequestManager {

    /**
     * LinkedHashMap keeps insertion order, which mostRecentIncoming relies on to find the newest
     * request.
     */
    private final Map<UUID, DuelRequest> requests = new LinkedHashMap<>();

    public DuelRequest send(DuelRequest request) {
        // Any earlier challenge from the same challenger to the same target is removed first and
        // its stakes returned, so send keeps at most one request per challenger and target pair.
        cancelFrom(request.getChallenger(), request.getTarget());
        requests.put(request.getId(), request);
        return request;
    }

    public Optional<DuelRequest> get(UUID id) {
        return Optional.ofNullable(requests.get(id));
    }

    /** The last request sent to the target, regardless of challenger. */
    public Optional<DuelRequest> mostRecentIncoming(UUID target) {
        DuelRequest latest = null;
        // Walks the whole map and keeps the last match: if X and then Y challenged T, Y's request
        // is returned.
        for (DuelRequest request : requests.values()) {
            if (!request.getTarget().equals(target)) {
                continue;
            }
            latest = request;
        }
        return Optional.ofNullable(latest);
    }

    public Optional<DuelRequest> findIncoming(UUID target, UUID challenger) {
        // Returns the first match, which is the only one when requests arrive only through send.
        for (DuelRequest request : requests.values()) {
            if (request.getTarget().equals(target) && request.getChallenger().equals(challenger)) {
                return Optional.of(request);
            }
        }
        return Optional.empty();
    }

    public List<DuelRequest> incomingFor(UUID target) {
        List<DuelRequest> result = new ArrayList<>();
        for (DuelRequest request : requests.values()) {
            if (request.getTarget().equals(target)) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Unlike removeAndReturnItems, this does not hand staked items back.
     */
    public void remove(UUID id) {
        requests.remove(id);
    }

    /** Drop a request and hand any staked items back to both sides. */
    public void removeAndReturnItems(UUID id) {
        DuelRequest request = requests.remove(id);
        if (request != null) {
            returnStakedItems(request);
        }
    }

    public void cancelFrom(UUID challenger, UUID target) {
        List<DuelRequest> removed = new ArrayList<>();
        // Matches are collected during removal, and their items are returned only after removeIf
        // finishes, so the map is settled before any inventory changes.
        requests.values().removeIf(request -> {
            boolean match = request.getChallenger().equals(challenger) && request.getTarget().equals(target);
            if (match) {
                removed.add(request);
            }
            return match;
        });
        removed.forEach(this::returnStakedItems);
    }

    public void cancelAllInvolving(UUID uuid) {
        List<DuelRequest> removed = new ArrayList<>();
        requests.values().removeIf(request -> {
            boolean match = request.getChallenger().equals(uuid) || request.getTarget().equals(uuid);
            if (match) {
                removed.add(request);
            }
            return match;
        });
        removed.forEach(this::returnStakedItems);
    }

    public List<DuelRequest> pollExpired() {
        List<DuelRequest> expired = new ArrayList<>();
        // Expired requests are collected first and removed afterwards, so the map is not changed
        // while it is being iterated.
        for (DuelRequest request : requests.values()) {
            if (request.isExpired()) {
                expired.add(request);
            }
        }
        for (DuelRequest request : expired) {
            requests.remove(request.getId());
            returnStakedItems(request);
        }
        return expired;
    }

    /** Hand both sides' staked items back before a request disappears. */
    private void returnStakedItems(DuelRequest request) {
        returnTo(request.getChallenger(), request.getChallengerStakedItems());
        returnTo(request.getTarget(), request.getTargetStakedItems());
    }

    private void returnTo(UUID uuid, List<ItemStack> items) {
        if (items.isEmpty()) {
            return;
        }
        // Nothing is handed back to a player who is not online.
        Player player = Bukkit.getPlayer(uuid);
        if (player == null) {
            return;
        }
        for (ItemStack item : items) {
            // Clones are given so the request's own stacks are not placed into the inventory;
            // whatever addItem cannot fit comes back as leftovers and is dropped at the player's
            // location.
            player.getInventory().addItem(item.clone()).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        }
    }
}
