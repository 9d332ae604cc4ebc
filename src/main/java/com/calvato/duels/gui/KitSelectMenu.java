/*
 * Lets the player choose how to fight: slot 0 for their own carried items, then one button per
 * selectable kit, with back and close on the bottom row. The kit list is fetched once in the
 * constructor, and render() and handleClick() both index into that same list, so kit slot 1 + i
 * maps to shown.get(i). A pick calls onPick with OWN_ITEMS and a null kit, or with KIT and the
 * chosen kit.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelMode;
import com.calvato.duels.kit.Kit;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Picks what to fight with: the player's own inventory or one of the
 * selectable saved kits. Managing kits lives in {@link PlayerKitsMenu}.
 *
 * Layout:
 *   slot 0          : "Own Inventory" option (fight with whatever's carried)
 *   following slots : selectable kits (player's own + admin/server kits)
 *   last row        : back / close
 */
public class KitSelectMenu implements DuelsMenu {

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    private final List<Kit> shown;
    private final Runnable onBack;
    private final BiConsumer<DuelMode, Kit> onPick;

    private final int size;
    private final int ownItemsSlot = 0;
    private final int backSlot;
    private final int closeSlot;

    public KitSelectMenu(DuelsServices services, Player player, Runnable onBack,
                         BiConsumer<DuelMode, Kit> onPick) {
        this.services = services;
        this.player   = player;
        this.onBack   = onBack;
        this.onPick   = onPick;

        this.shown = services.kits().getSelectable(player.getUniqueId());
        // Option rows are ceil((kits + 1) / 9), at least one, plus a navigation row, capped at six
        // rows: 0 or 8 kits give 18 slots, 9 kits give 27, and 50 kits would need 63 but are
        // capped at 54, leaving room for 44 kits.
        int rows = Math.max(1, (shown.size() + 1 + 8) / 9); // +1 for the own-items option.
        this.size = Math.min(54, (rows + 1) * 9);
        // Back sits in the bottom row's third column and close in its seventh; with 18 slots those
        // are 11 and 15.
        this.backSlot  = size - 7;
        this.closeSlot = size - 3;

        this.inventory = services.plugin().getServer().createInventory(
                this, size, services.messages().get("gui.kit-select-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        // The whole bottom row is filled first; back and close are drawn over it at the end.
        for (int i = size - 9; i < size; i++) inventory.setItem(i, filler);

        // Slot 0: fight with whatever the player's own inventory holds at duel time.
        inventory.setItem(ownItemsSlot, Items.of(Material.ENDER_CHEST,
                Text.parseItem("<yellow><b>Own Inventory</b>"),
                List.of(
                        Text.parseItem("<gray>Fight with whatever you're"),
                        Text.parseItem("<gray>currently carrying."),
                        Component.empty(),
                        Text.parseItem("<gray>Your items are always restored"),
                        Text.parseItem("<gray>after the duel ends."),
                        Component.empty(),
                        Text.parseItem("<green>Click to select!")
                )));

        // Kits that do not fit above the bottom row are not drawn.
        for (int i = 0; i < shown.size() && 1 + i < size - 9; i++) {
            Kit kit = shown.get(i);
            List<Component> lore = new ArrayList<>();
            lore.add(kit.isAdmin()
                    ? Text.parseItem("<light_purple>Server Kit")
                    : Text.parseItem("<aqua>Your Kit"));
            lore.add(Component.empty());
            lore.add(Text.parseItem("<gray>Both duelists fight with this"));
            lore.add(Text.parseItem("<gray>exact loadout - fully fair."));
            lore.add(Component.empty());
            lore.add(Text.parseItem("<green>Click to select!"));
            inventory.setItem(1 + i, Items.of(kit.getIcon(),
                    Text.parseItem("<yellow><b>" + kit.getDisplayName() + "</b>"), lore));
        }

        inventory.setItem(backSlot, Items.back("Back"));
        inventory.setItem(closeSlot, Items.close());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == backSlot) { onBack.run(); return; }
        if (slot == closeSlot) { player.closeInventory(); return; }
        if (slot == ownItemsSlot) {
            // A null kit means fighting with the carried items.
            onPick.accept(DuelMode.OWN_ITEMS, null);
            return;
        }
        int kitIndex = slot - 1;
        // The slot < size - 9 test rejects bottom-row clicks and kits left out by the row cap, so
        // only a drawn kit button can make a pick.
        if (kitIndex >= 0 && kitIndex < shown.size() && slot < size - 9) {
            onPick.accept(DuelMode.KIT, shown.get(kitIndex));
        }
    }

    @Override
    public Inventory getInventory() { return inventory; }

    /**
     * No re-render here; the kit list stays as it was when the menu was built.
     */
    public void open() { player.openInventory(inventory); }
}
