/*
 * Builds and drives a 45-slot menu where a player puts together an open challenge before posting
 * it. The mutable fields hold the draft, and render() redraws every control from them. Each
 * sub-menu gets this::open as its back action, plus a callback that writes its pick into a field
 * and calls open(), which renders again before reopening. handleClick routes clicks by raw slot,
 * and only the post slot leads to validation and the hand-off to the open-challenge service.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelMode;
import com.calvato.duels.duel.DuelRule;
import com.calvato.duels.duel.OpenChallenge;
import com.calvato.duels.economy.AmountValidation;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.kit.Kit;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The poster's work area for an open challenge. Everything the poster
 * configures (loadout, stake, arena mode, rules, item stake) lives here.
 *
 * Reuses the widget menus ({@link KitSelectMenu}, {@link CurrencyPickMenu}/{@link AmountPickMenu},
 * {@link DuelRulesMenu}, {@link StakeItemsMenu}). {@link #post()} validates the
 * setup and hands an {@link OpenChallenge} to the open-challenge service for
 * anyone online to accept.
 */
public class PostOpenChallengeMenu implements DuelsMenu {

    /**
     * Five rows of nine; every slot constant below must stay under this value.
     */
    private static final int SIZE = 45;

    /**
     * Raw slot indices that handleClick compares with event.getRawSlot(), so moving one changes
     * both where its icon is drawn and what a click there does. Raw slots at or above SIZE are in
     * the player's own inventory and never match.
     */
    private static final int RULES_SLOT = 18;
    private static final int LOADOUT_SLOT = 20;
    private static final int STAKE_SLOT = 22;
    private static final int ARENA_SLOT = 24;
    private static final int STAKE_ITEMS_SLOT = 26;
    private static final int POST_SLOT = 31;
    private static final int BACK_SLOT = 36;
    private static final int CANCEL_SLOT = 44;

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;
    /**
     * Fixed at construction: the feature must be enabled in settings and at least one usable arena
     * must exist. It gates both the toggle click and the arena flag in post(), and it is not
     * checked again while the menu stays open.
     */
    private final boolean arenaAvailable;

    /**
     * The draft starts as a friendly own-items duel with no kit, no currency, a zero stake, no
     * rules and no items; kit is only expected to hold a value once mode is KIT.
     */
    private DuelMode mode = DuelMode.OWN_ITEMS;
    private Kit kit;
    private Currency stakeCurrency;
    private double stakeAmount;
    private boolean arenaEnabled;
    /**
     * Replaced as a whole by the DuelRulesMenu callback rather than edited in place.
     */
    private Set<DuelRule> rules = EnumSet.noneOf(DuelRule.class);
    private List<ItemStack> stakedItems = new ArrayList<>();

    public PostOpenChallengeMenu(DuelsServices services, Player player) {
        this.services = services;
        this.player = player;
        this.arenaAvailable = services.settings().isArenaFeatureEnabled()
                && services.arenas().hasAnyUsableArena();
        // Arena mode starts switched on whenever it is available.
        this.arenaEnabled = arenaAvailable;
        this.inventory = services.plugin().getServer()
                .createInventory(this, SIZE, services.messages().get("gui.post-challenge-title"));
        // Fills the inventory at creation; open() renders again each time, so a reopened view
        // reflects any changed fields.
        render();
    }

    /**
     * Overwrites every control slot in place from the current fields. It runs on each open() and
     * also straight after the arena toggle, which updates the visible inventory without reopening
     * it.
     */
    private void render() {
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);
        inventory.setItem(4, Items.of(Material.OAK_SIGN,
                Text.parseItem("<yellow><b>Open Challenge</b>"),
                List.of(
                        Text.parseItem("<gray>Posted to the board for anyone"),
                        Text.parseItem("<gray>online to accept - configure it below."))));

        List<Component> loadoutLore = new ArrayList<>();
        // The kit branch reads the kit's name and icon, so it depends on KitSelectMenu having
        // supplied a kit whenever it set mode to KIT.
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
        // A currency with a zero or negative amount counts as no stake, the same test post() and
        // the broadcast use.
        if (stakeCurrency == null || stakeAmount <= 0) {
            stakeLore.add(Text.parseItem("<white>Nothing - a friendly duel."));
        } else {
            stakeLore.add(Text.parseItem("<white>" + stakeCurrency.format(stakeAmount) + " each."));
            // The tax note reads live settings; for example, with tax enabled at 5 the line reads
            // "Winner takes the pot (minus 5% tax)."
            stakeLore.add(Text.parseItem("<gray>Winner takes the pot"
                    + (services.settings().isStakeTaxEnabled()
                    ? " (minus " + services.settings().getStakeTaxPercent() + "% tax)." : ".")));
        }
        stakeLore.add(Component.empty());
        stakeLore.add(Text.parseItem("<green>Click to change!"));
        inventory.setItem(STAKE_SLOT, Items.of(Material.GOLD_INGOT,
                Text.parseItem("<yellow><b>Stake</b>"), stakeLore));

        // When arenas are unavailable a greyed placeholder fills the slot, and clicks on it are
        // ignored because the click branch also checks arenaAvailable.
        if (arenaAvailable) {
            List<Component> arenaLore = new ArrayList<>();
            arenaLore.add(arenaEnabled
                    ? Text.parseItem("<green>ON <gray>- you'll be teleported to an arena")
                    : Text.parseItem("<red>OFF <gray>- fight where you stand"));
            arenaLore.add(Component.empty());
            arenaLore.add(Text.parseItem("<green>Click to toggle!"));
            inventory.setItem(ARENA_SLOT, Items.of(
                    arenaEnabled ? Material.BEACON : Material.GRAY_DYE,
                    Text.parseItem("<yellow><b>Arena Mode</b>"), arenaLore));
        } else {
            inventory.setItem(ARENA_SLOT, Items.of(Material.GRAY_DYE,
                    Text.parseItem("<dark_gray>Arena Mode</dark_gray>"),
                    List.of(Text.parseItem("<gray>No arenas are set up on this server."))));
        }

        List<Component> rulesLore = new ArrayList<>();
        if (rules.isEmpty()) {
            rulesLore.add(Text.parseItem("<white>None - a standard duel."));
        } else {
            // Lists each chosen rule's label in the set's iteration order.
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
            stakeItemsLore.add(Text.parseItem("<white>" + stakedItems.size() + " item(s) staked."));
            stakeItemsLore.add(Text.parseItem("<gray>Whoever accepts and wins takes them."));
        }
        stakeItemsLore.add(Component.empty());
        stakeItemsLore.add(Text.parseItem("<green>Click to change!"));
        inventory.setItem(STAKE_ITEMS_SLOT, Items.of(Material.CHEST,
                Text.parseItem("<yellow><b>Stake Items</b>"), stakeItemsLore));

        // The duration shown comes from the same setting post() uses to compute expiresAt.
        inventory.setItem(POST_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>Post to the Board</b>"),
                List.of(Text.parseItem("<gray>Stays up for "
                        + services.settings().getOpenChallengeExpireSeconds() + "s"
                        + " or until accepted.")))));

        inventory.setItem(BACK_SLOT, Items.back("Back"));
        inventory.setItem(CANCEL_SLOT, Items.close());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();

        // The callback stores mode and kit together, so the two always change in one step.
        if (slot == LOADOUT_SLOT) {
            new KitSelectMenu(services, player, this::open, (pickedMode, pickedKit) -> {
                mode = pickedMode;
                kit = pickedKit;
                open();
            }).open();
            return;
        }

        if (slot == STAKE_SLOT) {
            // When a stake is not required, the amount menu may accept zero, which onStakePicked
            // turns into clearing the currency.
            boolean allowZero = !services.settings().isRequireStake();
            // A two-step pick: choosing a currency opens AmountPickMenu seeded with the larger of
            // the current amount and that currency's minimum. For example, a current 0 with a
            // minimum of 100 starts at 100, while a current 250 starts at 250. Going back from
            // either step returns here.
            new CurrencyPickMenu(services, player, this::open,
                    currency -> new AmountPickMenu(services, player, currency,
                            Math.max(stakeAmount, currency.getMinStake()), allowZero,
                            "Set Stake", this::open,
                            amount -> onStakePicked(currency, amount)).open()).open();
            return;
        }

        // Flips the flag only; render() updates the open view without reopening it.
        if (arenaAvailable && slot == ARENA_SLOT) {
            arenaEnabled = !arenaEnabled;
            render();
            return;
        }

        if (slot == RULES_SLOT) {
            // The current set is passed in so the rules menu starts from the existing choice.
            new DuelRulesMenu(services, player, rules, this::open, picked -> {
                rules = picked;
                open();
            }).open();
            return;
        }

        if (slot == STAKE_ITEMS_SLOT) {
            // The current list is passed in, and the callback swaps in whatever list the item menu
            // returns.
            new StakeItemsMenu(services, player, stakedItems, this::open, items -> {
                stakedItems = items;
                open();
            }).open();
            return;
        }

        if (slot == POST_SLOT) {
            post();
            return;
        }

        if (slot == BACK_SLOT) {
            // Opens a new board menu; this instance's draft is not passed to it.
            new OpenChallengeBoardMenu(services, player).open();
            return;
        }
        if (slot == CANCEL_SLOT) {
            player.closeInventory();
        }
    }

    /**
     * An amount of zero clears the currency, so render() and post() treat the challenge as
     * unstaked, while stakeAmount still records the zero.
     */
    private void onStakePicked(Currency currency, double amount) {
        this.stakeCurrency = amount > 0 ? currency : null;
        this.stakeAmount = amount;
        open();
    }

    /**
     * Checks run in order, and the first failure messages the player and returns. Only the
     * already-in-duel check also closes the menu; the others leave it open so the player can
     * correct the setup.
     */
    private void post() {
        if (services.duels().isDuelist(player.getUniqueId())) {
            player.sendMessage(services.messages().get("already-in-duel"));
            player.closeInventory();
            return;
        }
        // A real stake is validated against the currency's limits and the poster's funds. With no
        // stake, posting is refused only when settings require one.
        if (stakeCurrency != null && stakeAmount > 0) {
            AmountValidation.Result valid = AmountValidation.validate(stakeCurrency, stakeAmount, player);
            if (valid != AmountValidation.Result.OK) {
                sendStakeError(valid);
                return;
            }
        } else if (services.settings().isRequireStake()) {
            player.sendMessage(services.messages().get("stake-required"));
            return;
        }
        // Stops KIT mode without a kit before any challenge is built.
        if (mode == DuelMode.KIT && kit == null) {
            player.sendMessage(services.messages().get("no-kit-selected"));
            return;
        }

        // Expiry in epoch milliseconds; for example, 120 seconds gives now plus 120000.
        // Multiplying by 1000L makes the product a long.
        long expiresAt = System.currentTimeMillis()
                + services.settings().getOpenChallengeExpireSeconds() * 1000L;
        // The arena flag is ANDed with availability again. The rules and stakedItems fields are
        // passed as they currently stand.
        OpenChallenge challenge = new OpenChallenge(player.getUniqueId(), mode, kit,
                stakeCurrency, stakeAmount, arenaEnabled && arenaAvailable, rules,
                stakedItems, expiresAt);
        services.openChallenges().post(challenge);

        player.closeInventory();
        player.sendMessage(services.messages().get("open-challenge-posted"));

        // The broadcast uses "nothing" as the stake text when no stake is set, using the same test
        // as render().
        if (services.settings().isBroadcastNewDuel()) {
            Bukkit.broadcast(services.messages().get("broadcast-open-challenge", Map.of(
                    "poster", player.getName(),
                    "stake", stakeCurrency != null && stakeAmount > 0
                            ? stakeCurrency.format(stakeAmount) : "nothing")));
        }
    }

    /**
     * Maps a validation result to a message. The min and max branches format the limit of
     * stakeCurrency, which is non-null here because post() only validates when a currency is set.
     * Any other result sends nothing.
     */
    private void sendStakeError(AmountValidation.Result result) {
        switch (result) {
            case BELOW_MIN -> player.sendMessage(services.messages().get("below-min-stake",
                    Map.of("amount", stakeCurrency.format(stakeCurrency.getMinStake()))));
            case ABOVE_MAX -> player.sendMessage(services.messages().get("above-max-stake",
                    Map.of("amount", stakeCurrency.format(stakeCurrency.getMaxStake()))));
            case INSUFFICIENT_FUNDS -> player.sendMessage(services.messages().get("insufficient-funds"));
            case UNAVAILABLE -> player.sendMessage(services.messages().get("currency-unavailable"));
            default -> { }
        }
    }

    /**
     * Renders before showing, so a return from any sub-menu displays the updated draft.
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
