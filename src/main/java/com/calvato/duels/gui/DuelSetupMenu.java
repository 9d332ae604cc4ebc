/*
 * Builds the challenger's 45-slot chest menu for configuring a duel against one target, and turns
 * the chosen settings into a DuelRequest. The setup state (mode, kit, stake currency and amount,
 * arena toggle, rules, staked items) lives in mutable fields. render redraws every button from
 * those fields. handleClick dispatches on the raw slot: it either flips the arena toggle in place
 * or opens a sub-menu whose callback writes the new value back and calls open to redraw and reshow
 * this same inventory. send rechecks online status, duel membership, the stake and the kit choice
 * before handing the request to the request service and messaging both players.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelMode;
import com.calvato.duels.duel.DuelRequest;
import com.calvato.duels.duel.DuelRule;
import com.calvato.duels.economy.AmountValidation;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.kit.Kit;
import com.calvato.duels.stats.PlayerStats;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DuelSetupMenu implements DuelsMenu {

    /**
     * Five rows of nine, numbered row by row, so slot 4 is the top centre, 31 is the centre of the
     * fourth row, and 36 and 44 are the two ends of the bottom row.
     */
    private static final int SIZE = 45;
    private static final int TARGET_SLOT = 4;
    private static final int RULES_SLOT = 18;
    private static final int LOADOUT_SLOT = 20;
    private static final int STAKE_SLOT = 22;
    private static final int ARENA_SLOT = 24;
    private static final int STAKE_ITEMS_SLOT = 26;
    private static final int SEND_SLOT = 31;
    private static final int BACK_SLOT = 36;
    private static final int CANCEL_SLOT = 44;

    private final DuelsServices services;
    private final Player player;
    private final Player target;
    private final Inventory inventory;
    // True only when the arena feature is enabled and at least one usable arena
    // exists; otherwise the arena toggle is shown as disabled.
    private final boolean arenaAvailable;

    /**
     * The kit branch of render calls kit.getDisplayName and kit.getIcon, so any mode other than
     * OWN_ITEMS needs kit to have been set by the kit picker first.
     */
    private DuelMode mode = DuelMode.OWN_ITEMS;
    private Kit kit;
    /**
     * A null currency and an amount of zero or less both mean "no stake"; render, send and the
     * request message all test the pair together.
     */
    private Currency stakeCurrency;
    private double stakeAmount;
    private boolean arenaEnabled;
    /**
     * The sub-menu callbacks replace these two collections as whole objects, and send passes the
     * current references straight into the DuelRequest.
     */
    private Set<DuelRule> rules = EnumSet.noneOf(DuelRule.class);
    private List<ItemStack> stakedItems = new ArrayList<>();

    /**
     * With no prefill the currency is null and the amount is 0, which renders as a friendly duel.
     */
    public DuelSetupMenu(DuelsServices services, Player player, Player target) {
        this(services, player, target, null, 0);
    }

    /**
     * The prefill values are stored as given, without validation; they are checked only when the
     * request is sent.
     */
    public DuelSetupMenu(DuelsServices services, Player player, Player target,
                         Currency prefillCurrency, double prefillAmount) {
        this.services = services;
        this.player = player;
        this.target = target;
        this.arenaAvailable = services.settings().isArenaFeatureEnabled()
                && services.arenas().hasAnyUsableArena();
        // Arena mode starts on whenever an arena can actually be used.
        this.arenaEnabled = arenaAvailable;
        this.stakeCurrency = prefillCurrency;
        this.stakeAmount = prefillAmount;
        // The menu registers itself as the holder of the new inventory, and render needs that
        // inventory to exist before it can place items.
        this.inventory = services.plugin().getServer()
                .createInventory(this, SIZE, services.messages().get("gui.duel-setup-title"));
        render();
    }

    /**
     * Each call rewrites every button slot from the current fields, so calling it again after any
     * state change is enough to refresh the view.
     */
    private void render() {
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);

        // Stats are fetched on every render, so the header shows the target's record as it stands
        // when the menu is redrawn.
        PlayerStats targetStats = services.stats().get(target);
        inventory.setItem(TARGET_SLOT, Items.playerHead(target,
                Text.parseItem("<yellow><b>Dueling " + target.getName() + "</b>"),
                List.of(
                        Text.parseItem("<gray>Record: <white>" + targetStats.wins() + "W <white>"
                                + targetStats.losses() + "L <gray>(streak <white>" + targetStats.streak() + "<gray>)"),
                        Component.empty(),
                        Text.parseItem("<gray>Configure the match below.")
                )));

        List<Component> loadoutLore = new ArrayList<>();
        if (mode == DuelMode.OWN_ITEMS) {
            loadoutLore.add(Text.parseItem("<white>Own Inventory"));
            loadoutLore.add(Text.parseItem("<gray>Both of you fight with whatever"));
            loadoutLore.add(Text.parseItem("<gray>you're each currently carrying."));
        } else {
            loadoutLore.add(Text.parseItem("<white>Kit: " + kit.getDisplayName()));
            loadoutLore.add(Text.parseItem("<gray>Both of you fight with this exact"));
            loadoutLore.add(Text.parseItem("<gray>loadout - fully fair."));
        }
        loadoutLore.add(Component.empty());
        loadoutLore.add(Text.parseItem("<green>Click to change!"));
        inventory.setItem(LOADOUT_SLOT, Items.of(
                mode == DuelMode.OWN_ITEMS ? Material.ENDER_CHEST : kit.getIcon(),
                Text.parseItem("<yellow><b>Loadout</b>"), loadoutLore));

        List<Component> stakeLore = new ArrayList<>();
        // For example, a currency chosen with an amount of 0 still shows "Nothing - a friendly
        // duel."
        if (stakeCurrency == null || stakeAmount <= 0) {
            stakeLore.add(Text.parseItem("<white>Nothing - a friendly duel."));
        } else {
            stakeLore.add(Text.parseItem("<white>" + stakeCurrency.format(stakeAmount) + " each."));
            // The tax note is appended only when stake tax is enabled and shows the configured
            // percent; otherwise the sentence simply ends with a full stop.
            stakeLore.add(Text.parseItem("<gray>Winner takes the pot"
                    + (services.settings().isStakeTaxEnabled()
                    ? " (minus " + services.settings().getStakeTaxPercent() + "% tax)." : ".")));
        }
        stakeLore.add(Component.empty());
        stakeLore.add(Text.parseItem("<green>Click to change!"));
        inventory.setItem(STAKE_SLOT, Items.of(Material.GOLD_INGOT,
                Text.parseItem("<yellow><b>Stake</b>"), stakeLore));

        // Without a usable arena the toggle is replaced by a disabled placeholder.
        if (arenaAvailable) {
            List<Component> arenaLore = new ArrayList<>();
            arenaLore.add(arenaEnabled
                    ? Text.parseItem("<green>ON <gray>- you'll be teleported to an arena")
                    : Text.parseItem("<red>OFF <gray>- fight where you stand"));
            if (arenaEnabled) {
                arenaLore.add(Text.parseItem("<gray>(queued automatically if every"));
                arenaLore.add(Text.parseItem("<gray>arena is currently busy)."));
            } else {
                arenaLore.add(Text.parseItem("<gray>You'll have to find each other"));
                arenaLore.add(Text.parseItem("<gray>before the timer runs out."));
            }
            arenaLore.add(Component.empty());
            arenaLore.add(Text.parseItem("<green>Click to toggle!"));
            inventory.setItem(ARENA_SLOT, Items.of(
                    arenaEnabled ? Material.BEACON : Material.GRAY_DYE,
                    Text.parseItem("<yellow><b>Arena Mode</b>"), arenaLore));
        } else {
            inventory.setItem(ARENA_SLOT, Items.of(Material.GRAY_DYE,
                    Text.parseItem("<dark_gray>Arena Mode</dark_gray>"),
                    List.of(
                            Text.parseItem("<gray>No arenas are set up on this server."),
                            Text.parseItem("<gray>You'll fight where you stand."))));
        }

        List<Component> rulesLore = new ArrayList<>();
        if (rules.isEmpty()) {
            rulesLore.add(Text.parseItem("<white>None - a standard duel."));
        } else {
            // Rules are listed in the iteration order of whatever set the rules menu last
            // returned.
            for (DuelRule rule : rules) {
                rulesLore.add(Text.parseItem("<yellow>- " + rule.getLabel()));
            }
        }
        rulesLore.add(Component.empty());
        rulesLore.add(Text.parseItem("<green>Click to change!"));
        inventory.setItem(RULES_SLOT, Items.of(Material.WRITTEN_BOOK,
                Text.parseItem("<yellow><b>Duel Rules</b>"), rulesLore));

        List<Component> stakeItemsLore = new ArrayList<>();
        if (stakedItems.isEmpty()) {
            stakeItemsLore.add(Text.parseItem("<white>None - just the currency stake, if any."));
        } else {
            // The count is the number of ItemStack entries, so a full stack of 64 counts as one
            // item.
            stakeItemsLore.add(Text.parseItem("<white>" + stakedItems.size() + " item(s) staked."));
            stakeItemsLore.add(Text.parseItem("<gray>The winner takes them, no tax."));
        }
        stakeItemsLore.add(Component.empty());
        stakeItemsLore.add(Text.parseItem("<green>Click to change!"));
        inventory.setItem(STAKE_ITEMS_SLOT, Items.of(Material.CHEST,
                Text.parseItem("<yellow><b>Stake Items</b>"), stakeItemsLore));

        inventory.setItem(SEND_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>Send Duel Request</b>"),
                List.of(Text.parseItem("<gray>" + target.getName() + " must accept before it starts.")))));

        inventory.setItem(BACK_SLOT, Items.back("Back"));
        inventory.setItem(CANCEL_SLOT, Items.close());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Raw slots 0 to 44 are this menu's top inventory; clicks in the player's own inventory
        // have higher raw slots and match no branch.
        int slot = event.getRawSlot();

        if (slot == LOADOUT_SLOT) {
            // this::open is the sub-menu's back action; on a choice, the callback stores both mode
            // and kit and then reopens this menu.
            new KitSelectMenu(services, player, this::open, (chosenMode, chosenKit) -> {
                mode = chosenMode;
                kit = chosenKit;
                open();
            }).open();
            return;
        }

        if (slot == STAKE_SLOT) {
            // A zero stake is only allowed when the server doesn't require one;
            // the currency is picked first, then the amount.
            boolean allowZero = !services.settings().isRequireStake();
            new CurrencyPickMenu(services, player, this::open,
                    currency -> new AmountPickMenu(services, player, currency,
                            Math.max(stakeAmount, currency.getMinStake()), allowZero, "Set Stake", this::open,
                            amount -> onStakePicked(currency, amount))
                            .open()).open();
            return;
        }

        // The arenaAvailable check makes clicks on the disabled placeholder do nothing. Because
        // the inventory is already open, render alone updates the toggle without reopening.
        if (arenaAvailable && slot == ARENA_SLOT) {
            arenaEnabled = !arenaEnabled;
            render();
            return;
        }

        if (slot == RULES_SLOT) {
            new DuelRulesMenu(services, player, rules, this::open, newRules -> {
                rules = newRules;
                open();
            }).open();
            return;
        }

        if (slot == STAKE_ITEMS_SLOT) {
            new StakeItemsMenu(services, player, stakedItems, this::open, newItems -> {
                stakedItems = newItems;
                open();
            }).open();
            return;
        }

        if (slot == SEND_SLOT) {
            send();
            return;
        }

        if (slot == BACK_SLOT) {
            // A new target selection menu is opened, and all settings chosen here are dropped.
            new TargetSelectMenu(services, player).open();
            return;
        }

        if (slot == CANCEL_SLOT) {
            player.closeInventory();
        }
    }

    private void onStakePicked(Currency currency, double amount) {
        // Picking 0 clears the currency so the stake counts as "none" everywhere, while the amount
        // is kept for the next picker's starting value.
        stakeCurrency = amount > 0 ? currency : null;
        stakeAmount = amount;
        open();
    }

    private void send() {
        // The target may have logged off while the menu was open, so this is checked at send time
        // and not when the menu was built.
        if (!target.isOnline()) {
            player.sendMessage(services.messages().get("target-offline"));
            player.closeInventory();
            return;
        }
        // A request is refused if either side is already in a duel; this closes the menu, while
        // the stake and kit failures below leave it open so the player can adjust.
        if (services.duels().isDuelist(player.getUniqueId())
                || services.duels().isDuelist(target.getUniqueId())) {
            player.sendMessage(services.messages().get("already-in-duel"));
            player.closeInventory();
            return;
        }
        // The amount is checked against the challenger's own funds and the currency limits only
        // when a stake is set; with no stake, the require-stake setting alone decides.
        if (stakeCurrency != null && stakeAmount > 0) {
            AmountValidation.Result validation = AmountValidation.validate(stakeCurrency, stakeAmount, player);
            if (validation != AmountValidation.Result.OK) {
                sendStakeError(validation);
                return;
            }
        } else if (services.settings().isRequireStake()) {
            player.sendMessage(services.messages().get("stake-required"));
            return;
        }
        if (mode == DuelMode.KIT && kit == null) {
            player.sendMessage(services.messages().get("no-kit-selected"));
            return;
        }

        // The 1000L keeps the multiplication in long arithmetic; for example, 60 seconds gives an
        // expiry 60000 ms after now.
        long expiresAt = System.currentTimeMillis() + services.settings().getRequestExpireSeconds() * 1000L;
        DuelRequest request = new DuelRequest(
                player.getUniqueId(), target.getUniqueId(),
                mode, kit,
                stakeCurrency, stakeAmount,
                arenaEnabled && arenaAvailable, rules, stakedItems, expiresAt
        );
        services.requests().send(request);
        player.closeInventory();
        player.sendMessage(services.messages().get("request-sent",
                Map.of("target", target.getName())));
        if (!stakedItems.isEmpty()) {
            player.sendMessage(services.messages().get("stake-items-held",
                    Map.of("count", String.valueOf(stakedItems.size()))));
        }
        // The stake placeholder reads "nothing" under the same null-or-non-positive test used in
        // render.
        target.sendMessage(services.messages().get("request-received",
                Map.of("challenger", player.getName(),
                        "stake", (stakeCurrency != null && stakeAmount > 0)
                                ? stakeCurrency.format(stakeAmount) : "nothing")));
        // Clickable [ACCEPT] [DENY] buttons in the opponent's chat.
        target.sendMessage(clickableAcceptDeny(player.getName()));
        if (services.settings().isSoundsEnabled()) {
            target.playSound(target.getLocation(), services.settings().getRequestSound(), 1f, 1f);
        }
    }

    /** Builds the clickable accept / deny buttons for an incoming duel request. */
    private Component clickableAcceptDeny(String challengerName) {
        // The commands carry the challenger's name, so clicking runs "/duel accept <name>" or
        // "/duel deny <name>" as the target.
        Component accept = Text.parse("<green><b>[ACCEPT]</b>")
                .clickEvent(ClickEvent.runCommand("/duel accept " + challengerName))
                .hoverEvent(HoverEvent.showText(Text.parse("<green>Accept the duel")));
        Component deny = Text.parse("<red><b>[DENY]</b>")
                .clickEvent(ClickEvent.runCommand("/duel deny " + challengerName))
                .hoverEvent(HoverEvent.showText(Text.parse("<red>Decline the duel")));
        return accept.append(Component.space()).append(deny);
    }

    private void sendStakeError(AmountValidation.Result result) {
        // The limit messages show the currency's configured minimum or maximum, not the rejected
        // amount; OK and any other result fall through to the default branch silently.
        switch (result) {
            case BELOW_MIN -> player.sendMessage(services.messages().get("below-min-stake",
                    Map.of("amount", stakeCurrency.format(stakeCurrency.getMinStake()))));
            case ABOVE_MAX -> player.sendMessage(services.messages().get("above-max-stake",
                    Map.of("amount", stakeCurrency.format(stakeCurrency.getMaxStake()))));
            case INSUFFICIENT_FUNDS -> player.sendMessage(services.messages().get("insufficient-funds"));
            case UNAVAILABLE -> player.sendMessage(services.messages().get("currency-unavailable"));
            default -> {
            }
        }
    }

    /**
     * Re-rendering before showing is what makes values written by sub-menu callbacks appear when
     * the player returns.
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
