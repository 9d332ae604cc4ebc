/*
 * Shows a 27-slot menu for one running duel, with both fighters' heads, a watch button and
 * navigation. Betting runs the same three checks in two places: betLore shows the reason a click
 * would fail, and tryBet repeats the checks before opening the currency and amount pickers.
 * confirmBet then hands the final choice to the bet manager and maps its result to a message.
 * isDuelist is fixed at construction, while the betting lock is read afresh at every check.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.bet.SpectatorBetManager;
import com.calvato.duels.duel.Duel;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Two jobs for a running duel: teleport to the arena to watch live (if it is
 * in one), and back one of the fighters - given the {@code duels.bet} permission.
 *
 * Bets use the {@link CurrencyPickMenu}/{@link AmountPickMenu} flow.
 */
public class SpectateBetMenu implements DuelsMenu {

    private static final int SIZE = 27;

    /**
     * Raw slot indices; the watch slot acts only when the duel is spectatable.
     */
    private static final int FIGHTER_A_SLOT = 10;
    private static final int WATCH_SLOT = 13;
    private static final int FIGHTER_B_SLOT = 16;
    private static final int BACK_SLOT = 22;
    private static final int CLOSE_SLOT = 26;

    private final DuelsServices services;
    private final Player player;
    private final Duel duel;
    private final Inventory inventory;

    /** Whether this player is one of the two fighters themselves. */
    private final boolean isDuelist;

    public SpectateBetMenu(DuelsServices services, Player player, Duel duel) {
        this.services = services;
        this.player = player;
        this.duel = duel;
        this.isDuelist = duel.involves(player.getUniqueId());
        this.inventory = services.plugin().getServer()
                .createInventory(this, SIZE, services.messages().get("gui.spectate-title"));
        render();
    }

    private void render() {
        // Covers all 27 slots with filler first, then overwrites the active ones.
        ItemStack filler = Items.filler(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < SIZE; i++) {
            inventory.setItem(i, filler);
        }

        OfflinePlayer a = Bukkit.getOfflinePlayer(duel.getPlayerA());
        OfflinePlayer b = Bukkit.getOfflinePlayer(duel.getPlayerB());

        // Each fighter's pool is read once per render.
        double poolA = services.bets().getPool(duel.getId(), duel.getPlayerA());
        double poolB = services.bets().getPool(duel.getId(), duel.getPlayerB());

        inventory.setItem(FIGHTER_A_SLOT, Items.playerHead(a,
                Text.parseItem("<yellow><b>" + a.getName() + "</b>"), betLore(poolA)));
        inventory.setItem(FIGHTER_B_SLOT, Items.playerHead(b,
                Text.parseItem("<yellow><b>" + b.getName() + "</b>"), betLore(poolB)));

        // Spectatable duels get the teleport button and the rest get a barrier; the click branch
        // tests the same flag, so clicking the barrier does nothing.
        if (duel.isSpectatable()) {
            inventory.setItem(WATCH_SLOT, Items.of(Material.ENDER_EYE,
                    Text.parseItem("<aqua><b>Watch Live</b>"),
                    List.of(
                            Text.parseItem("<gray>Teleports you to the arena"),
                            Text.parseItem("<gray>to spectate this fight."),
                            Component.empty(),
                            Text.parseItem("<green>Click to teleport!"))));
        } else {
            inventory.setItem(WATCH_SLOT, Items.of(Material.BARRIER,
                    Text.parseItem("<gray>Not Watchable</gray>"),
                    List.of(
                            Text.parseItem("<gray>This duel isn't in an arena,"),
                            Text.parseItem("<gray>so there's nowhere fixed to watch from."))));
        }

        inventory.setItem(BACK_SLOT, Items.back("Back"));
        inventory.setItem(CLOSE_SLOT, Items.close());
    }

    /**
     * The checks follow the same order as tryBet (own duel, then lock, then permission), so the
     * reason shown matches the message a click would give. The pool is rounded to a whole number,
     * so 149.5 shows as 150.
     */
    private List<Component> betLore(double pool) {
        List<Component> lore = new ArrayList<>();
        lore.add(Text.parseItem("<gray>Backed so far: <gold>" + Math.round(pool)));
        lore.add(Component.empty());
        if (isDuelist) {
            lore.add(Text.parseItem("<red>You can't bet on your own duel."));
        } else if (duel.isBettingLocked()) {
            lore.add(Text.parseItem("<red>Betting is closed - the fight has started."));
        } else if (!player.hasPermission("duels.bet")) {
            lore.add(Text.parseItem("<red>You don't have permission to bet."));
        } else {
            lore.add(Text.parseItem("<green>Click to bet on them!"));
        }
        return lore;
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();

        if (slot == BACK_SLOT) {
            new OpenFightsMenu(services, player).open();
            return;
        }
        if (slot == CLOSE_SLOT) {
            player.closeInventory();
            return;
        }
        // Uses the duel's arena for the spectator point, and this branch runs only when
        // isSpectatable is true.
        if (slot == WATCH_SLOT && duel.isSpectatable()) {
            player.closeInventory();
            player.teleport(duel.getArena().getSpectatorPoint());
            player.sendMessage(services.messages().get("now-spectating"));
            return;
        }
        if (slot == FIGHTER_A_SLOT) {
            tryBet(duel.getPlayerA());
            return;
        }
        if (slot == FIGHTER_B_SLOT) {
            tryBet(duel.getPlayerB());
        }
    }

    /**
     * The early checks avoid opening the pickers for a bet that would be refused anyway.
     */
    private void tryBet(UUID pickedWinner) {
        if (isDuelist) {
            player.sendMessage(services.messages().get("bet-cannot-self"));
            return;
        }
        if (duel.isBettingLocked()) {
            player.sendMessage(services.messages().get("bet-closed"));
            return;
        }
        if (!player.hasPermission("duels.bet")) {
            player.sendMessage(services.messages().get("no-permission"));
            return;
        }
        // The amount menu starts at the currency's minimum and does not allow zero. Going back
        // from either step opens a new SpectateBetMenu for the same duel rather than this one, so
        // the pools are read again.
        new CurrencyPickMenu(services, player,
                () -> new SpectateBetMenu(services, player, duel).open(),
                currency -> new AmountPickMenu(services, player, currency,
                        currency.getMinStake(), false, "Place Bet",
                        () -> new SpectateBetMenu(services, player, duel).open(),
                        amount -> confirmBet(currency, pickedWinner, amount)).open()).open();
    }

    /**
     * The lock state is read again at confirm time and passed to placeBet, since the fight may
     * have started while the player chose an amount; the manager's result decides the outcome.
     */
    private void confirmBet(Currency currency, UUID pickedWinner, double amount) {
        SpectatorBetManager.Result result = services.bets().placeBet(player, duel.getId(),
                !duel.isBettingLocked(), isDuelist, pickedWinner, currency, amount);
        switch (result) {
            case OK -> player.sendMessage(services.messages().get("bet-placed",
                    Map.of("amount", currency.format(amount))));
            case BETTING_CLOSED -> player.sendMessage(services.messages().get("bet-closed"));
            case PARTICIPANT_CANNOT_BET -> player.sendMessage(services.messages().get("bet-cannot-self"));
            case INSUFFICIENT_FUNDS -> player.sendMessage(services.messages().get("insufficient-funds"));
            case BELOW_MIN -> player.sendMessage(services.messages().get("below-min-stake",
                    Map.of("amount", currency.format(currency.getMinStake()))));
            case ABOVE_MAX -> player.sendMessage(services.messages().get("above-max-stake",
                    Map.of("amount", currency.format(currency.getMaxStake()))));
            case UNAVAILABLE -> player.sendMessage(services.messages().get("currency-unavailable"));
            default -> { }
        }
        // Closes the menu after every result, success or failure.
        player.closeInventory();
    }

    /**
     * Unlike the other menus, open() does not render again, so the pools shown are the ones read
     * at construction.
     */
    public void open() {
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
