/*
 * Lists open challenges as poster heads above a one-row bottom bar holding post-or-cancel, back
 * and close buttons, and lets a player accept someone else's challenge by clicking it. The
 * constructor snapshots the challenge list and the viewer's own challenge, sizes the inventory
 * from the list length, and renders once. These snapshots are never refreshed, so cancelling
 * builds a new menu. Accepting closes the inventory, asks the challenge manager to accept, and
 * turns the result into chat messages.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelMode;
import com.calvato.duels.duel.DuelRule;
import com.calvato.duels.duel.OpenChallenge;
import com.calvato.duels.duel.OpenChallengeManager;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Public feed of open challenges anyone can accept. */
public class OpenChallengeBoardMenu implements DuelsMenu {

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    /**
     * Snapshot taken at construction. Click slot i maps to shown.get(i), the same order in which
     * render placed the heads.
     */
    private final List<OpenChallenge> shown;
    /**
     * Decides whether the bottom-bar button cancels the viewer's challenge or opens the posting
     * menu.
     */
    private final Optional<OpenChallenge> ownChallenge;
    private final int size;
    private final int postOrCancelSlot;
    private final int backSlot;
    private final int closeSlot;

    public OpenChallengeBoardMenu(DuelsServices services, Player player) {
        this.services = services;
        this.player = player;
        this.shown = services.openChallenges().list();
        this.ownChallenge = services.openChallenges().findByPoster(player.getUniqueId());

        // One row per nine challenges rounded up (at least one), plus the bottom bar, capped at
        // six rows. For example, 10 challenges give 2 rows and size 27, so post/cancel sits at 22,
        // back at 20 and close at 24.
        int rows = Math.max(1, (shown.size() + 8) / 9);
        this.size = Math.min(54, (rows + 1) * 9);
        this.postOrCancelSlot = size - 5;
        this.backSlot = size - 7;
        this.closeSlot = size - 3;

        this.inventory = services.plugin().getServer().createInventory(this, size,
                services.messages().get("gui.open-challenge-board-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        // Only the bottom row gets filler; unused challenge slots stay empty.
        for (int i = size - 9; i < size; i++) inventory.setItem(i, filler);

        if (shown.isEmpty()) {
            // Middle of the first row: with no challenges the size is 18 and this is slot 4.
            inventory.setItem((size - 9) / 2,
                    Items.of(Material.BARRIER, Text.parseItem("<gray>No open challenges right now."), List.of()));
        }

        // At most size - 9 heads fit, so past 45 challenges the rest are not drawn.
        for (int i = 0; i < shown.size() && i < size - 9; i++) {
            OpenChallenge c = shown.get(i);
            // The viewer's own challenge is drawn in gray and cannot be accepted from this menu.
            boolean mine = c.getPoster().equals(player.getUniqueId());
            OfflinePlayer poster = Bukkit.getOfflinePlayer(c.getPoster());
            List<Component> lore = new ArrayList<>();
            lore.add(Text.parseItem("<gray>Loadout: <white>" + (c.getMode() == DuelMode.OWN_ITEMS ? "Own Inventory" : "Kit - " + c.getKit().getDisplayName())));
            // The stake line needs both a positive amount and a currency; otherwise it reads as a
            // friendly match.
            lore.add(Text.parseItem("<gray>Stake: <white>" + (c.getStakeAmount() > 0 && c.getStakeCurrency() != null ? c.getStakeCurrency().format(c.getStakeAmount()) + " each" : "Nothing (friendly)")));
            lore.add(Text.parseItem("<gray>Arena: <white>" + (c.isArenaRequested() ? "Yes" : "No")));
            if (!c.getStakedItems().isEmpty()) lore.add(Text.parseItem("<gray>Item stake: <yellow>" + c.getStakedItems().size() + " item(s)"));
            if (!c.getRules().isEmpty()) {
                lore.add(Text.parseItem("<gray>Rules:"));
                for (DuelRule r : c.getRules()) lore.add(Text.parseItem("<yellow>- " + r.getLabel()));
            }
            lore.add(Component.empty());
            lore.add(mine ? Text.parseItem("<yellow>This is your open challenge.") : Text.parseItem("<green>Click to accept!"));

            inventory.setItem(i, Items.playerHead(poster,
                    Text.parseItem((mine ? "<gray>" : "<yellow><b>") + poster.getName()), lore));
        }

        if (ownChallenge.isPresent()) {
            inventory.setItem(postOrCancelSlot, Items.of(Material.RED_CONCRETE,
                    Text.parseItem("<red><b>Cancel My Challenge</b>"),
                    List.of(Text.parseItem("<gray>Take your open challenge off the board."))));
        } else {
            inventory.setItem(postOrCancelSlot, Items.glow(Items.of(Material.OAK_SIGN,
                    Text.parseItem("<green><b>Post an Open Challenge</b>"),
                    List.of(Text.parseItem("<gray>Anyone online can accept it.")))));
        }

        inventory.setItem(backSlot, Items.back("Back"));
        inventory.setItem(closeSlot, Items.close());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == backSlot) {
            new HubMenu(services, player).open();
            return;
        }
        if (slot == closeSlot) {
            player.closeInventory();
            return;
        }
        if (slot == postOrCancelSlot) {
            if (ownChallenge.isPresent()) {
                // A fresh board is opened because this instance's shown list and ownChallenge
                // still hold the state from before the cancel.
                services.openChallenges().cancel(ownChallenge.get().getId());
                player.sendMessage(services.messages().get("open-challenge-cancelled"));
                new OpenChallengeBoardMenu(services, player).open();
            } else {
                new PostOpenChallengeMenu(services, player).open();
            }
            return;
        }
        // Only slots above the bottom bar hold challenges.
        if (slot < 0 || slot >= shown.size() || slot >= size - 9) return;
        OpenChallenge c = shown.get(slot);
        // A click on one's own challenge is ignored here, before the manager is asked, so no
        // message is sent.
        if (c.getPoster().equals(player.getUniqueId())) return;
        // The inventory is closed before accepting, so whatever the result, the player leaves the
        // board and learns the outcome only by chat.
        player.closeInventory();
        OpenChallengeManager.AcceptResult result = services.openChallenges().accept(c.getId(), player);
        switch (result) {
            case OK -> {
                // On success the acceptor gets no message from this menu. The poster is told only
                // if they are currently online.
                Player poster = Bukkit.getPlayer(c.getPoster());
                if (poster != null) {
                    poster.sendMessage(services.messages().get("open-challenge-accepted-poster",
                            Map.of("acceptor", player.getName())));
                }
            }
            case NOT_FOUND -> player.sendMessage(services.messages().get("open-challenge-not-found"));
            case SELF -> player.sendMessage(services.messages().get("open-challenge-self"));
            case POSTER_OFFLINE -> player.sendMessage(services.messages().get("open-challenge-poster-offline"));
            // Both busy results share the already-in-duel message, and any other result sends
            // nothing.
            case POSTER_BUSY, ACCEPTOR_BUSY -> player.sendMessage(services.messages().get("already-in-duel"));
            default -> { }
        }
    }

    public void open() {
        player.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
