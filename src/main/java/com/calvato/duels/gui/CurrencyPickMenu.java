/*
 * Shows the currencies from getAvailable, one per slot starting at slot 0, above a bottom control
 * row. A click on a currency hands that Currency to onPick, back runs onBack and close shuts the
 * inventory. The list and size are fixed when the menu is built.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Currency selector. Built with {@code size = ((rows + 1) * 9)} pattern so the control row
 * always sits on the bottom row of the menu, regardless of how many currencies are registered.
 */
public class CurrencyPickMenu implements DuelsMenu {

    private final Player player;
    private final Inventory inventory;
    private final List<Currency> shown;
    private final Runnable onBack;
    private final Consumer<Currency> onPick;
    private final int size;
    private final int backSlot;
    private final int closeSlot;

    public CurrencyPickMenu(DuelsServices services, Player player, Runnable onBack, Consumer<Currency> onPick) {
        this.player = player;
        this.shown = services.currencies().getAvailable();
        this.onBack = onBack;
        this.onPick = onPick;

        // Ceiling of count/9, at least 1: 0 or 9 currencies give 1 row and 10 give 2.
        int rows = Math.max(1, (shown.size() + 8) / 9);
        // One extra row for controls: 9 currencies give 18 slots and 10 give 27.
        this.size = (rows + 1) * 9;
        // The second and seventh slots of the bottom row; for size 18 these are slots 11 and 15.
        this.backSlot = size - 7;
        this.closeSlot = size - 3;

        this.inventory = services.plugin().getServer().createInventory(this, size,
                services.messages().get("gui.currency-select-title"));
        render();
    }

    private void render() {
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = size - 9; i < size; i++) {
            inventory.setItem(i, filler);
        }
        for (int i = 0; i < shown.size(); i++) {
            Currency c = shown.get(i);
            List<Component> lore = new ArrayList<>();
            lore.add(Text.parseItem("<gray>Balance: <yellow>" + c.format(c.getBalance(player))));
            lore.add(Text.parseItem("<gray>Min: <yellow>" + c.format(c.getMinStake())));
            // A max stake of zero or less is treated as no cap, so no Max line is shown.
            if (c.getMaxStake() > 0) {
                lore.add(Text.parseItem("<gray>Max: <yellow>" + c.format(c.getMaxStake())));
            }
            lore.add(Component.empty());
            lore.add(Text.parseItem("<green>Click to select."));
            inventory.setItem(i, Items.of(c.getIcon(),
                    Text.parseItem("<yellow><b>" + c.getDisplayName() + "</b>"), lore));
        }

        inventory.setItem(backSlot, Items.back("Back"));
        inventory.setItem(closeSlot, Items.close());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == backSlot) {
            onBack.run();
            return;
        }
        if (slot == closeSlot) {
            player.closeInventory();
            return;
        }
        // The bottom row starts at rows * 9, which is at least the currency count, so filler
        // slots, negative raw slots and player-inventory slots all fall out here.
        if (slot < 0 || slot >= shown.size()) return;
        onPick.accept(shown.get(slot));
    }

    public void open() { player.openInventory(inventory); }

    @Override
    public Inventory getInventory() { return inventory; }
}
