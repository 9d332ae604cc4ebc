/*
 * Builds and drives the main duel hub: a five-row chest inventory whose buttons open the other
 * duel menus, review a pending request, forfeit a running duel or close. The constructor samples
 * three flags (pending incoming requests, the duels.admin permission, being a duelist), derives
 * every button's slot from them, creates the inventory with this object as its holder and renders
 * it. render() only writes items and re-reads live counts, so open() calls it again before showing
 * the menu. handleClick() maps a raw slot back to its button through the same slot fields. The
 * flags stay fixed for this instance; a new HubMenu samples them again.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelRequest;
import com.calvato.duels.stats.PlayerStats;
import com.calvato.duels.stats.StatType;
import com.calvato.duels.util.GridLayout;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * The main /duel hub menu.
 */
public class HubMenu implements DuelsMenu {

    /**
     * Five rows of nine, raw slots 0-44; the fixed forfeit (31) and close (40) slots below must
     * stay inside this range.
     */
    private static final int SIZE = 9 * 5;

    private final DuelsServices services;
    private final Player player;
    private final Inventory inventory;

    /**
     * Sampled once in the constructor; they decide both which optional buttons render() draws and
     * which clicks handleClick() accepts, so the two agree for this instance.
     */
    private final boolean hasIncoming;
    private final boolean isAdmin;
    private final boolean inActiveDuel;

    /**
     * Raw slot of each button; an optional button that is not shown holds -1, which handleClick
     * never compares against because each such check tests its flag first.
     */
    private final int challengeSlot;
    private final int requestsSlot;
    private final int kitsSlot;
    private final int openChallengeSlot;
    private final int fightsSlot;
    private final int leaderboardSlot;
    private final int arenaAdminSlot;
    private final int forfeitSlot;
    private final int closeSlot;

    public HubMenu(DuelsServices services, Player player) {
        this.services = services;
        this.player   = player;

        this.hasIncoming  = !services.requests().incomingFor(player.getUniqueId()).isEmpty();
        this.isAdmin      = player.hasPermission("duels.admin");
        this.inActiveDuel = services.duels().isDuelist(player.getUniqueId());

        // Build slot assignments dynamically so we never leave a weird gap.
        int itemCount = 5; // challenge, kits, openChallenge, fights, leaderboard
        // Each optional button adds one slot to the row: an admin with a pending request needs 7
        // slots, a plain player with none needs 5.
        if (hasIncoming) itemCount++;
        if (isAdmin)     itemCount++;

        // The returned slots are consumed strictly in the button order below, so reordering these
        // assignments moves buttons; idx counts how many entries have been used.
        int[] slots = GridLayout.centeredRow(9, itemCount);

        int idx = 0;
        this.challengeSlot      = slots[idx++];
        this.requestsSlot       = hasIncoming ? slots[idx++] : -1;
        this.kitsSlot           = slots[idx++];
        this.openChallengeSlot  = slots[idx++];
        this.fightsSlot         = slots[idx++];
        this.leaderboardSlot    = slots[idx++];
        // Last optional slot, so idx is not advanced; with both flags set this reads slots[6], the
        // seventh entry.
        this.arenaAdminSlot     = isAdmin ? slots[idx] : -1;
        // Fixed positions outside the dynamic row, both in the centre column: row 3 gives 31 and
        // row 4 gives 40.
        this.forfeitSlot        = 9 * 3 + 4;
        this.closeSlot          = 9 * 4 + 4;

        // The title comes from the message file under gui.hub-title.
        this.inventory = services.plugin().getServer().createInventory(
                this, SIZE, services.messages().get("gui.hub-title"));
        render();
    }

    private void render() {
        // The border goes first so that any button slot it also covers ends up showing the button
        // placed afterwards.
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);

        inventory.setItem(challengeSlot, Items.of(Material.IRON_SWORD,
                Text.parseItem("<yellow><b>Challenge a Player</b>"),
                List.of(
                        Text.parseItem("<gray>Pick who to duel from a list of"),
                        Text.parseItem("<gray>online players."),
                        Component.empty(),
                        Text.parseItem("<green>Click to choose an opponent!")
                )));

        if (hasIncoming) {
            List<DuelRequest> incoming = services.requests().incomingFor(player.getUniqueId());
            // The last entry of the incoming list is shown as the latest request, next to the list
            // size; with three requests the title reads Duel Requests (3).
            DuelRequest latest = incoming.get(incoming.size() - 1);
            String challengerName = Bukkit.getOfflinePlayer(latest.getChallenger())
                    .getName();
            inventory.setItem(requestsSlot, Items.of(Material.BELL,
                    Text.parseItem("<gold><b>Duel Requests (" + incoming.size() + ")</b>"),
                    List.of(
                            Text.parseItem("<gray>Latest: <white>" + challengerName),
                            Text.parseItem("<gray>Stake: <yellow>" + describeStake(latest)),
                            Component.empty(),
                            Text.parseItem("<green>Click to review!")
                    )));
        }

        inventory.setItem(kitsSlot, Items.of(Material.CHEST,
                Text.parseItem("<yellow><b>My Kits</b>"),
                List.of(
                        Text.parseItem("<gray>Save up to "
                                + services.settings().getMaxPlayerKits() + " loadouts"),
                        Text.parseItem("<gray>from your own inventory."),
                        Component.empty(),
                        Text.parseItem("<green>Click to manage!")
                )));

        // Counts are read at render time, which is why open() re-renders: a menu opened again
        // later shows the current number of open challenges and fights.
        int challengeCount = services.openChallenges().list().size();
        boolean hasOwnChallenge = services.openChallenges().findByPoster(
                player.getUniqueId()).isPresent();
        inventory.setItem(openChallengeSlot, Items.of(Material.OAK_SIGN,
                Text.parseItem("<yellow><b>Open Challenges</b>"),
                List.of(
                        Text.parseItem("<gray>" + challengeCount
                                + " open challenge(s) waiting for a taker."),
                        Text.parseItem(hasOwnChallenge
                                ? "<aqua>You have one posted right now."
                                : "<gray>Post one for anybody online to accept."),
                        Component.empty(),
                        Text.parseItem("<green>Click to browse!")
                )));

        int openCount = services.duels().getOpenFights().size();
        inventory.setItem(fightsSlot, Items.of(Material.SPYGLASS,
                Text.parseItem("<yellow><b>Open Fights Board</b>"),
                List.of(
                        Text.parseItem("<gray>" + openCount
                                + " duel(s) happening right now."),
                        Text.parseItem("<gray>Watch, or bet on who wins!"),
                        Component.empty(),
                        Text.parseItem("<green>Click to browse!")
                )));

        PlayerStats myStats = services.stats().get(player);
        inventory.setItem(leaderboardSlot, Items.of(Material.GOLDEN_HELMET,
                Text.parseItem("<yellow><b>Leaderboard</b>"),
                List.of(
                        Text.parseItem("<gray>Your record: <white>"
                                + myStats.wins() + "W <white>" + myStats.losses() + "L"),
                        Text.parseItem("<gray>Current streak: <white>" + myStats.streak()),
                        Component.empty(),
                        Text.parseItem("<green>Click to view the top 10!")
                )));

        if (isAdmin) {
            inventory.setItem(arenaAdminSlot, Items.of(Material.BEACON,
                    Text.parseItem("<light_purple><b>Manage Arenas</b>"),
                    List.of(
                            Text.parseItem("<gray>" + services.arenas().getAll().size()
                                    + " arena(s) configured."),
                            Text.parseItem("<gray>Create arenas with /duel arena create <name>"),
                            Component.empty(),
                            Text.parseItem("<green>Click to manage!")
                    )));
        }

        // The forfeit button appears only for a player who was a duelist when this menu was built;
        // otherwise slot 31 keeps whatever the border step left there.
        if (inActiveDuel) {
            inventory.setItem(forfeitSlot, Items.of(Material.WHITE_BANNER,
                    Text.parseItem("<red><b>Forfeit Current Duel</b>"),
                    List.of(
                            Text.parseItem("<gray>You are currently in a duel."),
                            Text.parseItem("<red>Click to give up.")
                    )));
        }

        // Drawn last, at slot 40.
        inventory.setItem(closeSlot, Items.close());
    }

    /**
     * Falls back to the friendly label when the amount is zero or negative or there is no
     * currency; an amount of 0 with a currency still reads Nothing (friendly). Otherwise the
     * currency formats the amount.
     */
    private String describeStake(DuelRequest request) {
        if (request.getStakeAmount() <= 0 || request.getStakeCurrency() == null) return "Nothing (friendly)";
        return request.getStakeCurrency().format(request.getStakeAmount());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Raw slots count the top inventory from 0, matching the slot fields; the first matching
        // button acts and returns.
        int slot = event.getRawSlot();

        if (slot == challengeSlot) {
            new TargetSelectMenu(services, player).open();
            return;
        }
        // Looks the most recent request up again instead of reusing what render() showed; if none
        // is present by now, the click does nothing.
        if (hasIncoming && slot == requestsSlot) {
            Optional<DuelRequest> latest = services.requests().mostRecentIncoming(
                    player.getUniqueId());
            latest.ifPresent(request ->
                    new RequestReviewMenu(services, player, request).open());
            return;
        }
        if (slot == kitsSlot) {
            new PlayerKitsMenu(services, player).open();
            return;
        }
        if (slot == openChallengeSlot) {
            new OpenChallengeBoardMenu(services, player).open();
            return;
        }
        if (slot == fightsSlot) {
            new OpenFightsMenu(services, player).open();
            return;
        }
        if (slot == leaderboardSlot) {
            // The leaderboard starts sorted by wins.
            new LeaderboardMenu(services, player, StatType.WINS).open();
            return;
        }
        if (isAdmin && slot == arenaAdminSlot) {
            new ArenaAdminMenu(services, player).open();
            return;
        }
        if (inActiveDuel && slot == forfeitSlot) {
            // Forfeiting goes through a confirmation: confirming forfeits and closes the
            // inventory, while declining opens a fresh HubMenu whose flags, including whether the
            // forfeit button shows, reflect the current state.
            new ConfirmMenu(services.plugin(), player,
                    services.messages().get("gui.forfeit-title"),
                    List.of(Text.parseItem("<gray>You will lose your stake and the fight.")),
                    () -> {
                        services.duels().forfeit(player);
                        player.closeInventory();
                    },
                    () -> new HubMenu(services, player).open()
            ).open();
            return;
        }
        if (slot == closeSlot) {
            player.closeInventory();
        }
    }

    @Override
    public Inventory getInventory() { return inventory; }

    /**
     * Counts and stats are refreshed, but the set of buttons and their slots stay as built in the
     * constructor.
     */
    public void open() {
        render(); // Refresh on open so counts are current.
        player.openInventory(inventory);
    }
}
