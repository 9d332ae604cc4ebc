/*
 * Lists the arenas from services.arenas().getAll(), taken once at construction, one per slot
 * starting at slot 0, above a bottom control row. A left click flips the arena's enabled flag,
 * saves it and redraws in place. A shift click opens a ConfirmMenu whose confirm and cancel
 * callbacks both build a fresh ArenaAdminMenu, which reloads the list. Back opens HubMenu and
 * close shuts the inventory.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.arena.Arena;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Staff arena management: every arena with its position/enabled/free status. Left-click toggles
 * enabled, shift-click deletes (with a confirm). Contents grow with the arena list (multiple
 * of 9, capped at 6 rows).
 */
public class ArenaAdminMenu implements DuelsMenu {

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    /**
     * List index equals slot number; this list is never reloaded within one instance.
     */
    private final List<Arena> shown;
    private final int size;
    private final int backSlot;
    private final int closeSlot;

    public ArenaAdminMenu(DuelsServices services, Player player) {
        this.services = services;
        this.player = player;
        this.shown = services.arenas().getAll();

        // Ceiling of count/9, at least 1: 0 arenas give 1 row, 9 give 1 and 10 give 2.
        int rows = Math.max(1, (shown.size() + 8) / 9);
        // Adds the control row and caps at 54 slots: 0 arenas give 18 and 10 give 27. 60 arenas
        // would give 72, capped to 54, so at most 45 arenas are drawn.
        this.size = Math.min(54, (rows + 1) * 9);
        // The second and seventh slots of the bottom row; for size 27 these are slots 20 and 24.
        this.backSlot = size - 7;
        this.closeSlot = size - 3;

        this.inventory = services.plugin().getServer().createInventory(this, size,
                services.messages().get("gui.arena-admin-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = size - 9; i < size; i++) {
            inventory.setItem(i, filler);
        }
        if (shown.isEmpty()) {
            // Middle of the content area; with no arenas size is 18, so this is slot 4.
            inventory.setItem((size - 9) / 2, Items.of(Material.PAPER,
                    Text.parseItem("<gray>No arenas yet."),
                    List.of(Text.parseItem("<gray>Use /duel arena create <name>"))));
        }
        // The size - 9 bound stops drawing once the capped content area is full.
        for (int i = 0; i < shown.size() && i < size - 9; i++) {
            Arena arena = shown.get(i);
            List<Component> lore = new ArrayList<>();
            lore.add(Text.parseItem("<gray>Enabled: " + (arena.isEnabled() ? "<green>Yes" : "<red>No")));
            lore.add(Text.parseItem("<gray>Pos 1: " + (arena.hasPos1() ? "<green>Set" : "<red>Not set")));
            lore.add(Text.parseItem("<gray>Pos 2: " + (arena.hasPos2() ? "<green>Set" : "<red>Not set")));
            lore.add(Text.parseItem("<gray>Status: " + (arena.isFree() ? "<green>Free" : "<gold>In use")));
            lore.add(Component.empty());
            lore.add(Text.parseItem("<green>Click: <gray>toggle enabled"));
            lore.add(Text.parseItem("<red>Shift-click: <gray>delete"));

            inventory.setItem(i, Items.of(arena.isEnabled() ? Material.BEACON : Material.GRAY_DYE,
                    Text.parseItem("<yellow><b>" + arena.getName() + "</b>"), lore));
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
        // Only the arena slots above the control row are clickable.
        if (slot < 0 || slot >= shown.size() || slot >= size - 9) return;

        Arena arena = shown.get(slot);
        boolean shift = event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT;
        if (shift) {
            new ConfirmMenu(services.plugin(), player,
                    services.messages().get("gui.delete-arena-title"),
                    List.of(Text.parseItem("<gray>Delete arena '" + arena.getName() + "'?")),
                    () -> {
                        // Deletes by name; the new menu reloads the list, since this instance's
                        // list still holds the deleted arena.
                        services.arenas().delete(arena.getName());
                        player.sendMessage(services.messages().get("arena-deleted"));
                        new ArenaAdminMenu(services, player).open();
                    },
                    () -> new ArenaAdminMenu(services, player).open())
                    .open();
        } else {
            // Changes the Arena object held in the list, persists it, then redraws from that same
            // object.
            arena.setEnabled(!arena.isEnabled());
            services.arenas().save(arena);
            render();
        }
    }

    public void open() { player.openInventory(inventory); }

    @Override
    public Inventory getInventory() { return inventory; }
}
