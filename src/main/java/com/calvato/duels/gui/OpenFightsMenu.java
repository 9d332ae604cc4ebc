/*
 * Lists active duels as heads of their first player, each showing the opponent, state, stake and
 * combined betting pool, above a bottom bar with back and close buttons. The duel list is read
 * once at construction and sizes the inventory. Clicking a head opens the spectate-and-bet menu
 * for that duel.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.Duel;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Lists active duels for spectators / betting. */
public class OpenFightsMenu implements DuelsMenu {

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    /**
     * Snapshot from the duel service. Slot i in the grid both shows and resolves to shown.get(i).
     */
    private final List<Duel> shown;
    private final int size;
    private final int backSlot;
    private final int closeSlot;

    public OpenFightsMenu(DuelsServices services, Player player) {
        this.services = services;
        this.player = player;
        this.shown = services.duels().getOpenFights();

        // With 0 duels the size is 18, back is at 11 and close at 15. From 45 duels on, the size
        // is capped at 54, and only the first 45 duels are drawn.
        int rows = Math.max(1, (shown.size() + 8) / 9);
        this.size = Math.min(54, (rows + 1) * 9);
        this.backSlot = size - 7;
        this.closeSlot = size - 3;

        this.inventory = services.plugin().getServer().createInventory(this, size,
                services.messages().get("gui.open-fights-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = size - 9; i < size; i++) inventory.setItem(i, filler);

        if (shown.isEmpty()) {
            inventory.setItem((size - 9) / 2,
                    Items.of(Material.BARRIER, Text.parseItem("<gray>No duels happening right now."), List.of()));
        }
        for (int i = 0; i < shown.size() && i < size - 9; i++) {
            Duel d = shown.get(i);
            // Player A's head is the icon; player B appears only in the "vs" line.
            OfflinePlayer a = Bukkit.getOfflinePlayer(d.getPlayerA());
            OfflinePlayer b = Bukkit.getOfflinePlayer(d.getPlayerB());
            List<Component> lore = new ArrayList<>();
            lore.add(Text.parseItem("<gray>vs <white>" + b.getName()));
            lore.add(Text.parseItem("<gray>Status: <white>" + describeState(d)));
            if (d.getStakeAmount() > 0 && d.getStakeCurrency() != null) {
                lore.add(Text.parseItem("<gray>Stake: <yellow>" + d.getStakeCurrency().format(d.getStakeAmount()) + " each"));
            }
            // Pools are fetched for each fighter and shown as one rounded sum. The line is hidden
            // while neither pool is above zero.
            double poolA = services.bets().getPool(d.getId(), d.getPlayerA());
            double poolB = services.bets().getPool(d.getId(), d.getPlayerB());
            if (poolA > 0 || poolB > 0) {
                lore.add(Text.parseItem("<gray>Betting pool: <gold>" + Math.round(poolA + poolB)));
            }
            lore.add(Component.empty());
            // The hint follows the duel's betting lock, but a click opens the spectate menu either
            // way.
            lore.add(d.isBettingLocked() ? Text.parseItem("<red>Betting closed.") : Text.parseItem("<green>Click to bet or watch!"));

            inventory.setItem(i, Items.playerHead(a,
                    Text.parseItem("<yellow><b>" + a.getName() + "</b>"), lore));
        }

        inventory.setItem(backSlot, Items.back("Back"));
        inventory.setItem(closeSlot, Items.close());
    }

    /**
     * States other than queued, countdown and in-progress show as an ellipsis.
     */
    private String describeState(Duel d) {
        return switch (d.getState()) {
            case QUEUED -> "Queued for an arena";
            case COUNTDOWN -> "Starting soon";
            case IN_PROGRESS -> "Fighting!";
            default -> "...";
        };
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Raw slots number the top inventory first, so clicks in the player's own inventory are at
        // least size and fall past every check.
        int slot = event.getRawSlot();
        if (slot == backSlot) {
            new HubMenu(services, player).open();
            return;
        }
        if (slot == closeSlot) {
            player.closeInventory();
            return;
        }
        // Only slots above the bottom bar hold duels.
        if (slot < 0 || slot >= shown.size() || slot >= size - 9) return;
        new SpectateBetMenu(services, player, shown.get(slot)).open();
    }

    public void open() {
        player.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
