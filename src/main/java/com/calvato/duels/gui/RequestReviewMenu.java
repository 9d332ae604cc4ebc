/*
 * Shows a 27-slot menu to the target of a pending duel request, built from the DuelRequest passed
 * in. render() turns the challenger's stats and the request's settings into the lore of a head at
 * slot 13, and handleClick routes the stake, accept and deny slots. The target's item stake is
 * written back onto the request object through StakeItemsMenu, so a later accept starts the duel
 * with whatever was set there. Accept and deny both act on the request registry by the request's
 * id.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelMode;
import com.calvato.duels.duel.DuelRequest;
import com.calvato.duels.duel.DuelRule;
import com.calvato.duels.stats.PlayerStats;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * What the challenged player sees: the challenger's record, loadout, stake
 * and rules, plus an optional item stake of their own.
 */
public class RequestReviewMenu implements DuelsMenu {

    private static final int SIZE = 27;

    /**
     * Raw slot indices matched in handleClick; the head at slot 13 has no click branch.
     */
    private static final int STAKE_ITEMS_SLOT = 4;
    private static final int ACCEPT_SLOT = 11;
    private static final int DENY_SLOT = 15;

    private final DuelsServices services;
    private final Player player;
    private final DuelRequest request;
    private final Inventory inventory;

    public RequestReviewMenu(DuelsServices services, Player player, DuelRequest request) {
        this.services = services;
        this.player = player;
        this.request = request;
        this.inventory = services.plugin().getServer()
                .createInventory(this, SIZE, services.messages().get("gui.request-review-title"));
        render();
    }

    private void render() {
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);

        // An offline-player lookup works whether or not the challenger is currently online.
        OfflinePlayer challenger = Bukkit.getOfflinePlayer(request.getChallenger());
        PlayerStats challengerStats = services.stats().get(request.getChallenger(), challenger.getName());

        List<Component> lore = new ArrayList<>();
        lore.add(Text.parseItem("<gray>Record: <white>" + challengerStats.wins() + "W <white>"
                + challengerStats.losses() + "L"));
        // The kit branch reads the request's kit, so it expects a kit to be set for KIT mode.
        lore.add(Text.parseItem("<gray>Loadout: <white>"
                + (request.getMode() == DuelMode.OWN_ITEMS ? "Own Inventory"
                : "Kit - " + request.getKit().getDisplayName())));
        // A stake is shown only when the amount is above zero and a currency is present; otherwise
        // the duel is labelled friendly.
        lore.add(Text.parseItem("<gray>Stake: <white>" + (request.getStakeAmount() > 0 && request.getStakeCurrency() != null
                ? request.getStakeCurrency().format(request.getStakeAmount()) + " each"
                : "Nothing (friendly)")));
        if (!request.getChallengerStakedItems().isEmpty()) {
            lore.add(Text.parseItem("<gray>Their item stake: <yellow>"
                    + request.getChallengerStakedItems().size() + " item(s)"));
        }
        lore.add(Text.parseItem("<gray>Arena: <white>" + (request.isArenaRequested() ? "Yes" : "No")));
        if (!request.getRules().isEmpty()) {
            lore.add(Component.empty());
            lore.add(Text.parseItem("<gray>Rules:"));
            for (DuelRule rule : request.getRules()) {
                lore.add(Text.parseItem("<yellow>- " + rule.getLabel()));
            }
        }
        inventory.setItem(13, Items.playerHead(challenger,
                Text.parseItem("<yellow><b>" + challenger.getName() + " wants to duel!</b>"), lore));

        List<Component> stakeItemsLore = new ArrayList<>();
        // This button shows only the target's own item stake; the challenger's count appears
        // separately in the head's lore.
        if (request.getTargetStakedItems().isEmpty()) {
            stakeItemsLore.add(Text.parseItem("<white>None yet - stake your own items too."));
        } else {
            stakeItemsLore.add(Text.parseItem("<white>" + request.getTargetStakedItems().size() + " item(s) staked."));
        }
        stakeItemsLore.add(Component.empty());
        stakeItemsLore.add(Text.parseItem("<gray>Optional - the winner takes everything"));
        stakeItemsLore.add(Text.parseItem("<gray>staked by both sides."));
        stakeItemsLore.add(Component.empty());
        stakeItemsLore.add(Text.parseItem("<green>Click to change!"));
        inventory.setItem(STAKE_ITEMS_SLOT, Items.of(Material.CHEST,
                Text.parseItem("<yellow><b>Stake Items</b>"), stakeItemsLore));

        inventory.setItem(ACCEPT_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>Accept</b>"), List.of())));
        inventory.setItem(DENY_SLOT, Items.of(Material.RED_CONCRETE,
                Text.parseItem("<red><b>Deny</b>"), List.of()));
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();

        // Edits go straight onto the request object, so the change lasts beyond this menu
        // instance.
        if (slot == STAKE_ITEMS_SLOT) {
            new StakeItemsMenu(services, player, request.getTargetStakedItems(),
                    this::open, items -> {
                request.setTargetStakedItems(items);
                open();
            }).open();
            return;
        }

        // Closes first, then checks the registry: a request that has expired or been removed gets
        // a message instead of starting.
        if (slot == ACCEPT_SLOT) {
            player.closeInventory();
            if (services.requests().get(request.getId()).isEmpty()) {
                player.sendMessage(services.messages().get("request-expired"));
                return;
            }
            // Removing the request before starting means a later accept click on any view of it
            // finds it gone.
            services.requests().remove(request.getId());
            services.duels().requestStart(request);
            return;
        }

        if (slot == DENY_SLOT) {
            // Denying returns any staked items.
            services.requests().removeAndReturnItems(request.getId());
            player.closeInventory();
            player.sendMessage(services.messages().get("request-denied-self"));
            // The challenger is notified only if online, since getPlayer returns null otherwise.
            Player challengerOnline = Bukkit.getPlayer(request.getChallenger());
            if (challengerOnline != null) {
                challengerOnline.sendMessage(services.messages().get("request-denied",
                        Map.of("target", player.getName())));
            }
        }
    }

    /**
     * Renders before opening, so a return from StakeItemsMenu shows the new item count.
     */
    public void open() {
        render();
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
