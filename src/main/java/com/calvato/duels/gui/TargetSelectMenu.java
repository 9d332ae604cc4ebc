/*
 * Shows a chest menu of online players the viewer may challenge, with one head per slot and a
 * filler bottom row holding Back and Close. The candidates are gathered once in the constructor
 * and fitted into the fewest whole rows, plus one row for the controls. Clicking a head checks
 * again whether that player is in a duel. If they are not, it opens the duel setup menu against
 * them.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TargetSelectMenu implements DuelsMenu {
    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    /**
     * A snapshot taken at construction of everyone online except the viewer and anyone the viewer
     * cannot see; slot i shows shown.get(i).
     */
    private final List<Player> shown;
    private final int size;
    private final int backSlot;
    private final int closeSlot;

    public TargetSelectMenu(DuelsServices services, Player player) {
        this.services = services;
        this.player = player;
        this.shown = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getUniqueId().equals(player.getUniqueId())) continue;
            if (!player.canSee(online)) continue;
            shown.add(online);
        }
        // Rounds up to whole rows, with at least one. For example, 10 players give (10 + 8) / 9 =
        // 2 rows and a size of 27, which puts Back at 20 and Close at 24. The cap of 54 allows at
        // most 45 heads.
        int rows = Math.max(1, (shown.size() + 8) / 9);
        this.size = Math.min(54, (rows + 1) * 9);
        this.backSlot = size - 7;
        this.closeSlot = size - 3;
        this.inventory = services.plugin().getServer().createInventory(this, size, services.messages().get("gui.target-select-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = size - 9; i < size; i++) inventory.setItem(i, filler);

        // Stops at the last head row, so with more than 45 players the rest get no head.
        for (int i = 0; i < shown.size() && i < size - 9; i++) {
            Player target = shown.get(i);
            boolean busy = services.duels().isDuelist(target.getUniqueId());
            List<Component> lore = new ArrayList<>();
            lore.add(busy ? Text.parseItem("<red>Currently in a duel.") : Text.parseItem("<green>Available!"));
            lore.add(Component.empty());
            lore.add(Text.parseItem(busy ? "<gray>Can't challenge them right now." : "<green>Click to challenge!"));
            inventory.setItem(i, Items.playerHead(target,
                    Text.parseItem((busy ? "<gray>" : "<yellow><b>") + target.getName()),
                    lore));
        }

        inventory.setItem(backSlot, Items.back("Back"));
        inventory.setItem(closeSlot, Items.close());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        // Back switches straight to the hub menu without closing this one first.
        if (slot == backSlot) {
            new HubMenu(services, player).open();
            return;
        }
        if (slot == closeSlot) {
            player.closeInventory();
            return;
        }
        // Ignores clicks outside the window (negative raw slots), head slots with no player, the
        // bottom row and the player's own inventory, whose raw slots start at size.
        if (slot < 0 || slot >= shown.size() || slot >= size - 9) return;
        Player target = shown.get(slot);
        // The busy state is read again here because it may have changed since the heads were
        // drawn.
        if (services.duels().isDuelist(target.getUniqueId())) {
            player.sendMessage(services.messages().get("target-busy"));
            return;
        }
        new DuelSetupMenu(services, player, target).open();
    }

    public void open() {
        player.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
