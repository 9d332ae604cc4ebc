/*
 * Shows a 45-slot leaderboard with three tabs that choose the ranked stat, the top ten players for
 * that stat as heads, and back and close buttons. The constructor stores the chosen stat and
 * renders once. Clicking a tab swaps the stat field and re-renders into the same inventory, so the
 * open view updates in place. Back hands the player to the hub menu.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.stats.PlayerStats;
import com.calvato.duels.stats.StatType;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Leaderboard tabs by wins / kills / best streak. */
public class LeaderboardMenu implements DuelsMenu {

    /**
     * Five rows of nine. Raw click slots of 45 or more belong to the player's own inventory and
     * match none of the constants below.
     */
    private static final int SIZE = 45;
    private static final int TAB_WINS_SLOT = 10;
    private static final int TAB_KILLS_SLOT = 12;
    private static final int TAB_STREAK_SLOT = 14;
    /**
     * Rank i (counting from 0) goes to slot LIST_START + i, so the ten ranks fill slots 19 through
     * 28.
     */
    private static final int LIST_START = 19;
    private static final int BACK_SLOT = 36;
    private static final int CLOSE_SLOT = 44;

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    /**
     * The stat currently ranked. Only tab clicks change it, and it must be non-null because render
     * switches on it.
     */
    private StatType type;

    public LeaderboardMenu(DuelsServices services, Player player, StatType type) {
        this.services = services;
        this.player = player;
        this.type = type;
        this.inventory = services.plugin().getServer().createInventory(this, SIZE,
                services.messages().get("gui.leaderboard-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        // Every slot is overwritten first, so a re-render leaves nothing behind from the previous
        // tab.
        for (int i = 0; i < SIZE; i++) inventory.setItem(i, filler);

        inventory.setItem(TAB_WINS_SLOT, tab("Wins", Material.LIME_CONCRETE, StatType.WINS));
        inventory.setItem(TAB_KILLS_SLOT, tab("Kills", Material.REDSTONE, StatType.KILLS));
        inventory.setItem(TAB_STREAK_SLOT, tab("Best Streak", Material.NETHER_STAR, StatType.STREAK));

        // Asks for ten entries. When fewer come back, the ranks past the end become gray panes:
        // three entries fill slots 19 to 21 and leave slots 22 to 28 gray.
        List<PlayerStats> top = services.stats().getTop(type, 10);
        for (int i = 0; i < 10; i++) {
            int slot = LIST_START + i;
            if (i >= top.size()) {
                inventory.setItem(slot, Items.filler(Material.GRAY_STAINED_GLASS_PANE));
                continue;
            }
            PlayerStats s = top.get(i);
            OfflinePlayer op = Bukkit.getOfflinePlayer(s.uuid());
            // The number in the title follows the selected tab, while the lore always lists every
            // stat.
            int value = switch (type) {
                case WINS -> s.wins();
                case KILLS -> s.kills();
                case STREAK -> s.bestStreak();
            };
            List<Component> lore = List.of(
                    Text.parseItem("<gray>Wins: <white>" + s.wins() + " <gray>Losses: <white>" + s.losses()),
                    Text.parseItem("<gray>Kills: <white>" + s.kills() + " <gray>Deaths: <white>" + s.deaths()),
                    Text.parseItem("<gray>Best Streak: <white>" + s.bestStreak()));
            inventory.setItem(slot, Items.playerHead(op,
                    Text.parseItem("<yellow><b>#" + (i + 1) + " " + s.lastKnownName() + "</b> <gray>- <white>" + value), lore));
        }

        inventory.setItem(BACK_SLOT, Items.back("Back"));
        inventory.setItem(CLOSE_SLOT, Items.close());
    }

    private ItemStack tab(String label, Material icon, StatType t) {
        // The tab for the stat on display swaps its icon for glowstone dust and reads as currently
        // showing.
        boolean selected = t == type;
        return Items.of(selected ? Material.GLOWSTONE_DUST : icon,
                Text.parseItem((selected ? "<green><b>" : "<yellow>") + label),
                List.of(selected ? Text.parseItem("<gray>Currently showing.") : Text.parseItem("<green>Click to view!")));
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        // Clicks on list heads and filler fall through every branch and do nothing.
        if (slot == TAB_WINS_SLOT) {
            type = StatType.WINS;
            render();
        } else if (slot == TAB_KILLS_SLOT) {
            type = StatType.KILLS;
            render();
        } else if (slot == TAB_STREAK_SLOT) {
            type = StatType.STREAK;
            render();
        } else if (slot == BACK_SLOT) {
            new HubMenu(services, player).open();
        } else if (slot == CLOSE_SLOT) {
            player.closeInventory();
        }
    }

    public void open() {
        player.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
