/*
 * Holds one player's stake in a 45-slot chest and keeps it inside a range from minAllowed to
 * maxAllowed by passing every change through clamp. Each click in handleClick updates amount and
 * then calls render, which redraws the items from the current state. Back and confirm hand control
 * to the caller's callbacks, and confirm passes the current amount. The custom button closes the
 * inventory and registers onCustomAmountInput with the chat input service. That handler parses the
 * reply, clamps it and reopens this same instance through open, so the amount survives the chat
 * round trip. The balance is read again on every clamp and render, so the limits follow the
 * player's current balance.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Stake/amount picker. The player picks quick presets, clicks the custom button to type an
 * exact amount in chat, uses "All In", or Resets.
 */
public class AmountPickMenu implements DuelsMenu {

    /**
     * Five rows of nine slots. BACK_SLOT 36 is the first slot of the bottom row and CANCEL_SLOT 44
     * is the last.
     */
    private static final int SIZE = 45;
    /**
     * Only the first four quick amounts get buttons. Extra entries in getQuickAmounts are skipped
     * by both render and handleClick.
     */
    private static final int[] QUICK_SLOTS = {10, 12, 14, 16};
    private static final int DISPLAY_SLOT = 22;
    private static final int CUSTOM_SLOT = 29;
    private static final int ALL_IN_SLOT = 31;
    private static final int RESET_SLOT = 33;
    private static final int BACK_SLOT = 36;
    private static final int CONFIRM_SLOT = 40;
    private static final int CANCEL_SLOT = 44;

    private final DuelsServices services;
    private final Player player;
    private final Currency currency;
    private final boolean allowZero;
    private final String confirmLabel;
    private final Runnable onBack;
    private final Consumer<Double> onConfirm;
    private final Inventory inventory;

    /**
     * Every assignment goes through clamp or takes minAllowed or maxAllowed directly, so the value
     * is in range when it is set. The balance can still change afterwards.
     */
    private double amount;

    public AmountPickMenu(DuelsServices services, Player player, Currency currency,
                          double startingAmount, boolean allowZero, String confirmLabel,
                          Runnable onBack, Consumer<Double> onConfirm) {
        this.services = services;
        this.player = player;
        this.currency = currency;
        this.allowZero = allowZero;
        this.confirmLabel = confirmLabel;
        this.onBack = onBack;
        this.onConfirm = onConfirm;
        // currency, player and allowZero must be assigned before this line, because clamp reads
        // them. The inventory does not exist yet and is not needed here.
        this.amount = clamp(startingAmount);

        this.inventory = services.plugin().getServer().createInventory(this, SIZE,
                services.messages().get("gui.amount-title", Map.of("currency", currency.getDisplayName())));
        render();
    }

    /** Lowest allowed amount - zero when allowed, otherwise the currency's minimum stake. */
    private double minAllowed() {
        return allowZero ? 0.0 : currency.getMinStake();
    }

    /** Max allowed = player balance, capped by the currency max stake if set, never below the minimum. */
    private double maxAllowed() {
        double balance = currency.getBalance(player);
        // A max stake of zero or less means no cap. With a balance of 500 and a max stake of 200
        // the cap is 200; with a max stake of 0 it is 500.
        double cap = currency.getMaxStake() > 0 ? Math.min(currency.getMaxStake(), balance) : balance;
        // With a balance of 3 and a minimum of 10 this returns 10, so the upper bound never falls
        // below the lower bound.
        return Math.max(cap, minAllowed());
    }

    /**
     * Because maxAllowed is at least minAllowed, the result lies in the range. With min 10 and max
     * 200: 5 becomes 10, 350 becomes 200 and 50 stays 50. NaN passes through unchanged, because
     * both comparisons fail.
     */
    private double clamp(double value) {
        if (value < minAllowed()) return minAllowed();
        return Math.min(value, maxAllowed());
    }

    private void render() {
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);

        List<Double> quick = currency.getQuickAmounts();
        // Bounded by both lengths: with three quick amounts, slot 16 gets no button.
        for (int i = 0; i < QUICK_SLOTS.length && i < quick.size(); i++) {
            double delta = quick.get(i);
            List<Component> lore = List.of(
                    Text.parseItem("<gray>Left-click: <green>+" + currency.format(delta)),
                    Text.parseItem("<gray>Shift-click: <red>-" + currency.format(delta)));
            inventory.setItem(QUICK_SLOTS[i], Items.of(Material.LIME_DYE,
                    Text.parseItem("<yellow>+" + currency.format(delta)), lore));
        }

        List<Component> displayLore = new ArrayList<>();
        displayLore.add(Text.parseItem("<gray>Balance: <yellow>" + currency.format(currency.getBalance(player))));
        displayLore.add(Text.parseItem("<gray>Min: <yellow>" + currency.format(minAllowed())
                + " <gray>Max: <yellow>" + (currency.getMaxStake() > 0 ? currency.format(currency.getMaxStake()) : "∞")));
        inventory.setItem(DISPLAY_SLOT, Items.of(currency.getIcon(),
                Text.parseItem("<b><yellow>" + currency.format(amount)), displayLore));

        inventory.setItem(CUSTOM_SLOT, Items.of(Material.PAPER, Text.parseItem("<aqua>Custom Amount"),
                List.of(Text.parseItem("<gray>Click to type an exact amount in chat."))));
        inventory.setItem(ALL_IN_SLOT, Items.of(Material.CHEST, Text.parseItem("<gold>All In"),
                List.of(Text.parseItem("<gray>Use the max you're allowed."))));
        inventory.setItem(RESET_SLOT, Items.of(Material.HOPPER, Text.parseItem("<gray>Reset"),
                List.of(Text.parseItem("<gray>Reset to " + (allowZero ? "zero." : "the minimum.")))));

        inventory.setItem(BACK_SLOT, Items.back("Back"));
        inventory.setItem(CONFIRM_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>" + confirmLabel + "</b>"),
                List.of(Text.parseItem("<gray>" + currency.format(amount))))));
        inventory.setItem(CANCEL_SLOT, Items.of(Material.RED_CONCRETE,
                Text.parseItem("<red><b>Cancel</b>"), List.of()));
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        // Either shift click subtracts; every other click type adds.
        boolean shift = event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT;

        for (int i = 0; i < QUICK_SLOTS.length; i++) {
            // The size check mirrors render's loop, so a slot with no button never indexes past
            // the list. With amount 100, delta 50 and max 120, a left click gives 150, which
            // clamps to 120. A shift click from 30 with min 10 gives -20, which clamps to 10.
            if (slot == QUICK_SLOTS[i] && i < currency.getQuickAmounts().size()) {
                double delta = currency.getQuickAmounts().get(i);
                amount = clamp(shift ? amount - delta : amount + delta);
                render();
                return;
            }
        }

        if (slot == CUSTOM_SLOT) {
            // The inventory stays closed while chat input is awaited; onCustomAmountInput reopens
            // this same instance.
            player.closeInventory();
            player.sendMessage(Text.parse("<yellow>Type the exact amount in chat (or 'cancel')."));
            services.chatInput().await(player, this::onCustomAmountInput);
            return;
        }
        if (slot == ALL_IN_SLOT) {
            // These are the bounds themselves, so no clamp is needed.
            amount = maxAllowed();
            render();
            return;
        }
        if (slot == RESET_SLOT) {
            amount = minAllowed();
            render();
            return;
        }
        if (slot == BACK_SLOT) {
            // Neither back nor confirm closes or redraws; the callbacks decide what the player
            // sees next.
            onBack.run();
            return;
        }
        if (slot == CONFIRM_SLOT) {
            // The amount is not clamped again here, so a balance change since the last click is
            // not applied.
            onConfirm.accept(amount);
            return;
        }
        if (slot == CANCEL_SLOT) {
            player.closeInventory();
        }
    }

    /**
     * Receives the raw chat message. The cancel match ignores case but not surrounding spaces: "
     * cancel " falls through, fails to parse and gets the retry prompt.
     */
    private void onCustomAmountInput(String raw) {
        if (raw.equalsIgnoreCase("cancel")) {
            open();
            return;
        }
        double parsed;
        try {
            // parseDouble accepts forms such as "1e3" (1000) and "Infinity"; clamp turns Infinity
            // into maxAllowed and negative numbers into minAllowed.
            parsed = Double.parseDouble(raw.trim());
            if (Double.isNaN(parsed)) {
                // NaN is rejected because clamp would leave it unchanged. Throwing sends it down
                // the same retry path as unparseable text.
                throw new NumberFormatException(raw);
            }
        } catch (NumberFormatException ex) {
            player.sendMessage(Text.parse("<red>That's not a valid number. Try again or type 'cancel'."));
            // Registers the same handler again, so the prompt repeats until a number or cancel
            // arrives.
            services.chatInput().await(player, this::onCustomAmountInput);
            return;
        }
        // Clamp silently into range, then re-open the picker.
        amount = clamp(parsed);
        open();
    }

    /**
     * Renders before opening, so the display reflects changes made while the inventory was closed
     * and the current balance.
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
