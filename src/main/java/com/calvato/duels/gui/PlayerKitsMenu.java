/*
 * Lists the viewer's own kits, plus a create button while they may save more, above a bottom bar
 * with back and close. Left-clicking a kit opens the kit editor, and shift-clicking asks for
 * confirmation and then deletes it. The create button closes the menu and collects a kit name from
 * chat before opening the editor on a blank kit. The kit list and create permission are read once
 * at construction, so every path that changes them returns through a newly built menu.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.kit.Kit;
import com.calvato.duels.kit.KitManager;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Per-player custom kits — create / edit / delete.
 */
public class PlayerKitsMenu implements DuelsMenu {

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    private final List<Kit> shown;
    /**
     * Read once; it controls both the drawing of the create button and clicks on it.
     */
    private final boolean canCreate;
    private final int size;
    private final int createSlot;
    private final int backSlot;
    private final int closeSlot;

    public PlayerKitsMenu(DuelsServices services, Player player) {
        this.services = services;
        this.player = player;
        this.shown = services.kits().getPlayerKits(player.getUniqueId());
        this.canCreate = services.kits().canSaveMore(player.getUniqueId());

        // The create button takes one extra slot. For example, 3 kits with room to create need 4
        // slots: one row plus the bar, size 18, create at 3, back at 11 and close at 15.
        int slotsNeeded = shown.size() + (canCreate ? 1 : 0);
        int rows = Math.max(1, (slotsNeeded + 8) / 9);
        this.size = Math.min(54, (rows + 1) * 9);
        // Placed directly after the last kit, so it never overlaps a kit slot.
        this.createSlot = shown.size();
        this.backSlot = size - 7;
        this.closeSlot = size - 3;

        this.inventory = services.plugin().getServer().createInventory(this, size,
                services.messages().get("gui.player-kits-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = size - 9; i < size; i++) inventory.setItem(i, filler);

        for (int i = 0; i < shown.size(); i++) {
            Kit k = shown.get(i);
            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(Text.parseItem("<green>Left-click: <gray>edit contents"));
            lore.add(Text.parseItem("<red>Shift-click: <gray>delete"));
            inventory.setItem(i, Items.of(k.getIcon(),
                    Text.parseItem("<yellow><b>" + k.getDisplayName() + "</b>"), lore));
        }
        if (canCreate) {
            inventory.setItem(createSlot, Items.of(Material.LIME_DYE,
                    Text.parseItem("<green><b>+ Create New Kit</b>"),
                    List.of(
                            Text.parseItem("<gray>" + shown.size() + "/" + services.settings().getMaxPlayerKits() + " used."),
                            Text.parseItem("<green>Click to name & build one!"))));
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
        // Checked before the kit range, though createSlot equals shown.size() and so lies outside
        // that range anyway.
        if (canCreate && slot == createSlot) {
            promptNewKitName();
            return;
        }
        if (slot < 0 || slot >= shown.size()) return;

        Kit kit = shown.get(slot);
        // Either shift click leads to deletion; every other click type edits.
        boolean shift = event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT;
        if (shift) {
            // Both confirm and cancel open a new kits menu, so the list shows the deletion or
            // stays as it was.
            new ConfirmMenu(services.plugin(), player,
                    services.messages().get("gui.delete-kit-title"),
                    List.of(Text.parseItem("<gray>Delete kit '" + kit.getDisplayName() + "'? This can't be undone.")),
                    () -> {
                        services.kits().deletePlayerKit(player.getUniqueId(), kit.getId());
                        player.sendMessage(services.messages().get("kit-deleted"));
                        new PlayerKitsMenu(services, player).open();
                    },
                    () -> new PlayerKitsMenu(services, player).open()).open();
        } else {
            // Passes false for an existing kit; only the blank kit made from chat input is opened
            // with true. The callback rebuilds this menu afterwards.
            new KitEditorMenu(services, player, kit, false, this::reopen).open();
        }
    }

    private void promptNewKitName() {
        // Closing the inventory frees the player to type, and the next chat line goes to
        // onNameInput.
        player.closeInventory();
        player.sendMessage(Text.parse("<yellow>Type a name for your new kit in chat (or 'cancel')."));
        services.chatInput().await(player, this::onNameInput);
    }

    private void onNameInput(String raw) {
        // "cancel" is matched case-insensitively on the raw input and returns to a fresh kits
        // menu.
        if (raw.equalsIgnoreCase("cancel")) {
            new PlayerKitsMenu(services, player).open();
            return;
        }
        String name = raw.trim();
        // Length is checked after trimming. A failed check registers the same handler again so the
        // player can retry.
        if (name.isEmpty() || name.length() > 24) {
            player.sendMessage(Text.parse("<red>Name must be 1-24 characters. Try again or type 'cancel'."));
            services.chatInput().await(player, this::onNameInput);
            return;
        }
        // Lowercases the name and replaces each character outside a-z, 0-9, underscore and hyphen
        // with a hyphen, so "My Kit!" becomes "my-kit-". Names that differ only in case or
        // punctuation map to the same id and are refused as duplicates.
        String id = name.toLowerCase().replaceAll("[^a-z0-9_-]", "-");
        if (services.kits().getPlayerKit(player.getUniqueId(), id).isPresent()) {
            player.sendMessage(Text.parse("<red>You already have a kit with that name. Try again or type 'cancel'."));
            services.chatInput().await(player, this::onNameInput);
            return;
        }
        // The name is shown through MiniMessage, so tags typed in it are escaped to stay plain text.
        Kit k = KitManager.blank(id, MiniMessage.miniMessage().escapeTags(name), player.getUniqueId());
        new KitEditorMenu(services, player, k, true, this::reopen).open();
    }

    /**
     * Builds a new menu so that edits and the saved-kit limit are read again.
     */
    private void reopen() {
        new PlayerKitsMenu(services, player).open();
    }

    public void open() {
        player.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
