/*
 * Runs one-on-one duels between two online players. It checks that both players can still fight,
 * holds any cash stake and staked items in escrow, and for kit duels swaps in the kit after saving
 * each player's own inventory to disk. It then starts either an arena countdown or a timed
 * free-roam hunt. Own-items duels and item-stake duels first pass through a gear review, which
 * both players must confirm before a timeout. Live duels are indexed by player and by duel id, and
 * endDuel is the one place that removes them, frees or hands on arena slots, restores kits,
 * settles stakes and bets, and records statistics.
 */
package com.calvato.duels.duel;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.arena.Arena;
import com.calvato.duels.arena.ArenaManager;
import com.calvato.duels.bet.SpectatorBetManager;
import com.calvato.duels.config.MessageManager;
import com.calvato.duels.config.Settings;
import com.calvato.duels.economy.AmountValidation;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.gui.GearPreviewMenu;
import com.calvato.duels.stats.StatisticsManager;
import com.calvato.duels.util.InventorySnapshot;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class DuelManager {

    private final JavaPlugin plugin;
    private final Settings settings;
    private final MessageManager messages;
    private final ArenaManager arenaManager;
    private final SpectatorBetManager betManager;
    private final StatisticsManager statsManager;

    /**
     * Each live duel is stored here twice, once under each player's UUID, so isDuelist can refuse
     * a second duel for either side. Entries are added in startDuel and removed only in endDuel.
     */
    private final Map<UUID, Duel> activeByPlayer = new ConcurrentHashMap<>();
    /**
     * The same duels keyed by Duel.getId(). Spectator-bet listing and queue promotion use this
     * map, so a duel missing from it cannot be promoted.
     */
    private final Map<UUID, Duel> activeById = new ConcurrentHashMap<>();
    /**
     * Inventory snapshots taken before a kit is applied, keyed by player UUID. Each change is
     * written to pending_restores.yml, so a player who is offline when the duel ends, or across a
     * restart, still gets the inventory back later through applyPendingRestoreIfAny.
     */
    private final Map<UUID, InventorySnapshot> pendingRestores = new ConcurrentHashMap<>();

    /**
     * Requests awaiting BOTH players' pre-duel gear review, keyed by the
     * owning {@link DuelRequest#getId()}. Entries are removed when both
     * confirm ({@link #confirmGearReady}), when either declines
     * ({@link #cancelGearReview}), or when the review timeout runs out.
     */
    private final Map<UUID, GearCheck> gearChecks = new ConcurrentHashMap<>();

    /**
     * Persistent-data marker put on the tracker compass, so removeTracker deletes only that
     * compass and never a compass the player already owned.
     */
    private final NamespacedKey trackerKey;
    /**
     * Set only by load(), so load must run before any snapshot is queued or applied, because every
     * change rewrites this file.
     */
    private File pendingRestoresFile;
    /**
     * Injected after construction. While it is null, the gear review still runs and times out, but
     * no preview menus open.
     */
    private DuelsServices services;

    public DuelManager(JavaPlugin plugin, Settings settings, MessageManager messages, ArenaManager arenaManager,
                       SpectatorBetManager betManager, StatisticsManager statsManager) {
        this.plugin = plugin;
        this.settings = settings;
        this.messages = messages;
        this.arenaManager = arenaManager;
        this.betManager = betManager;
        this.statsManager = statsManager;
        this.trackerKey = new NamespacedKey(plugin, "duel-tracker");
    }

    public void setServices(DuelsServices services) {
        this.services = services;
    }

    /**
     * Rebuilds the snapshot map from disk. With no file the map stays empty. Keys that are not
     * sections are skipped, and so is any entry whose key is not a UUID or whose snapshot load
     * throws IllegalArgumentException. Players already online get their inventories back at once.
     */
    public void load() {
        pendingRestoresFile = new File(plugin.getDataFolder(), "pending_restores.yml");
        // Cleared first so a second load does not keep snapshots that are no longer on disk.
        pendingRestores.clear();
        if (!pendingRestoresFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(pendingRestoresFile);
        for (String key : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(key);
            if (section == null) continue;
            try {
                pendingRestores.put(UUID.fromString(key), InventorySnapshot.load(section));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Apply restores right away for players who are already online
        for (UUID id : new ArrayList<>(pendingRestores.keySet())) {
            // Loops over a copy of the keys because applyPendingRestoreIfAny removes entries and
            // rewrites the file while the loop runs.
            Player p = Bukkit.getPlayer(id);
            if (p != null) applyPendingRestoreIfAny(p);
        }
    }

    /**
     * True from the moment startDuel registers the duel until endDuel runs, including the queued
     * and countdown phases. Players in a gear review are not duelists yet.
     */
    public boolean isDuelist(UUID uuid) {
        return activeByPlayer.containsKey(uuid);
    }

    public Optional<Duel> getActiveDuel(UUID uuid) {
        return Optional.ofNullable(activeByPlayer.get(uuid));
    }

    public Optional<Duel> getById(UUID id) {
        return Optional.ofNullable(activeById.get(id));
    }

    /** Returns duels that spectators can meaningfully bet on (live or queued). */
    public List<Duel> getOpenFights() {
        // Keeps every duel whose state is neither PREPARING nor ENDED, for example QUEUED,
        // COUNTDOWN or IN_PROGRESS.
        List<Duel> out = new ArrayList<>();
        for (Duel d : activeById.values()) {
            if (d.getState() == DuelState.PREPARING || d.getState() == DuelState.ENDED) continue;
            out.add(d);
        }
        return out;
    }

    /**
     * Entry point from the request flow. Own-items duels and requests with
     * staked items give both players a pre-duel view of the gear before the
     * fight actually starts.
     */
    public void requestStart(DuelRequest request) {
        // Only these two kinds of request need both players to look at the gear first. Anything
        // else goes straight to startDuel, which repeats the online and busy checks itself.
        if (request.getMode() == DuelMode.OWN_ITEMS || request.hasItemStakes()) {
            beginGearReview(request);
        } else {
            startDuel(request);
        }
    }

    /**
     * If either player is offline or already in a duel, nothing is registered and the request's
     * staked items go back to whichever side is online.
     */
    private void beginGearReview(DuelRequest request) {
        Player challenger = Bukkit.getPlayer(request.getChallenger());
        Player target = Bukkit.getPlayer(request.getTarget());
        if (challenger == null || target == null) {
            returnRequestStakedItems(request);
            return;
        }
        if (isDuelist(challenger.getUniqueId()) || isDuelist(target.getUniqueId())) {
            challenger.sendMessage(messages.get("already-in-duel"));
            target.sendMessage(messages.get("already-in-duel"));
            returnRequestStakedItems(request);
            return;
        }

        // Registered before the menus open so that a confirm or cancel coming from a menu finds
        // the check.
        GearCheck check = new GearCheck(request);
        gearChecks.put(request.getId(), check);
        challenger.sendMessage(messages.get("gear-review-prompt", Map.of("opponent", target.getName())));
        target.sendMessage(messages.get("gear-review-prompt", Map.of("opponent", challenger.getName())));
        if (settings.isSoundsEnabled()) {
            challenger.playSound(challenger.getLocation(), settings.getAcceptSound(), 1.0f, 1.0f);
            target.playSound(target.getLocation(), settings.getAcceptSound(), 1.0f, 1.0f);
        }

        // Each player gets a menu with the opponent passed as the other side.
        if (services != null) {
            new GearPreviewMenu(services, challenger, target, request).open();
            new GearPreviewMenu(services, target, challenger, request).open();
        }

        // Removing the entry decides who wins the race with confirm and cancel. If the entry is
        // already gone, this task returns at once, so items are never returned twice. 45 seconds
        // times 20 ticks gives 900 ticks.
        check.timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (gearChecks.remove(request.getId()) == null) return;
            Player c = Bukkit.getPlayer(request.getChallenger());
            Player t = Bukkit.getPlayer(request.getTarget());
            if (c != null) {
                c.closeInventory();
                c.sendMessage(messages.get("gear-review-timeout"));
            }
            if (t != null) {
                t.closeInventory();
                t.sendMessage(messages.get("gear-review-timeout"));
            }
            returnRequestStakedItems(request);
        }, GEAR_REVIEW_TIMEOUT_SECONDS * 20L);
    }

    /**
     * Looks both players up again when called. returnItems ignores a null player, so an offline
     * side's items are not handed out here.
     */
    private void returnRequestStakedItems(DuelRequest request) {
        Player challenger = Bukkit.getPlayer(request.getChallenger());
        Player target = Bukkit.getPlayer(request.getTarget());
        returnItems(challenger, request.getChallengerStakedItems());
        returnItems(target, request.getTargetStakedItems());
    }

    /**
     * Marks a player as ready in the gear review. Starts the duel once both
     * sides have confirmed.
     */
    public void confirmGearReady(UUID requestId, UUID player) {
        // Unknown or finished request ids are ignored. Confirming twice just sets the same flag
        // again and notifies the opponent again.
        GearCheck check = gearChecks.get(requestId);
        if (check == null) return;
        if (check.request.getChallenger().equals(player)) check.challengerReady = true;
        if (check.request.getTarget().equals(player)) check.targetReady = true;

        if (check.challengerReady && check.targetReady) {
            // Removed before startDuel so that a late confirm or the timeout cannot start the same
            // request a second time. The pending timer is cancelled as well.
            gearChecks.remove(requestId);
            check.cancelTimeout();
            Player c = Bukkit.getPlayer(check.request.getChallenger());
            Player t = Bukkit.getPlayer(check.request.getTarget());
            if (c != null) c.closeInventory();
            if (t != null) t.closeInventory();
            startDuel(check.request);
        } else {
            // Notify the other player that this one confirmed.
            UUID other = check.request.getChallenger().equals(player) ? check.request.getTarget() : check.request.getChallenger();
            Player o = Bukkit.getPlayer(other);
            if (o != null) o.sendMessage(messages.get("gear-review-opponent-ready"));
        }
    }

    /**
     * Called when either player declines the gear review; both players are
     * told and the staked items are returned.
     */
    public void cancelGearReview(UUID requestId, UUID canceller) {
        // Removing the entry makes a repeated cancel, or a cancel after confirm or timeout, do
        // nothing, so staked items are returned only once.
        GearCheck check = gearChecks.remove(requestId);
        if (check == null) return;
        check.cancelTimeout();
        Player canc = Bukkit.getPlayer(canceller);
        // Falls back to a generic name when the canceller is already offline.
        String name = canc != null ? canc.getName() : "your opponent";
        Player c = Bukkit.getPlayer(check.request.getChallenger());
        Player t = Bukkit.getPlayer(check.request.getTarget());
        if (c != null) {
            c.closeInventory();
            c.sendMessage(messages.get("gear-review-cancelled", Map.of("player", name)));
        }
        if (t != null) {
            t.closeInventory();
            t.sendMessage(messages.get("gear-review-cancelled", Map.of("player", name)));
        }
        returnRequestStakedItems(check.request);
    }

    /**
     * Converted to ticks with a factor of 20 when the timeout task is scheduled.
     */
    private static final long GEAR_REVIEW_TIMEOUT_SECONDS = 45;

    /** Tracks one pending gear-review interaction between two players. */
    private static final class GearCheck {
        final DuelRequest request;
        boolean challengerReady;
        boolean targetReady;
        BukkitTask timeoutTask;

        GearCheck(DuelRequest request) { this.request = request; }

        /**
         * timeoutTask is assigned after the check is created and stored, so it may still be null
         * here.
         */
        void cancelTimeout() {
            if (timeoutTask != null) timeoutTask.cancel();
        }
    }

    /**
     * Repeats the online and busy checks because it may run after a gear review delay. Any failure
     * returns staked items and leaves no duel registered.
     */
    public void startDuel(DuelRequest request) {
        Player a = Bukkit.getPlayer(request.getChallenger());
        Player b = Bukkit.getPlayer(request.getTarget());
        if (a == null || b == null) {
            returnRequestStakedItems(request);
            return;
        }
        if (isDuelist(a.getUniqueId()) || isDuelist(b.getUniqueId())) {
            a.sendMessage(messages.get("already-in-duel"));
            b.sendMessage(messages.get("already-in-duel"));
            returnRequestStakedItems(request);
            return;
        }

        // Economy stake: both sides must still cover it. Cash and staked items
        // are independent -- a duel may have any combination of either. Balances
        // are re-validated since they can change between request and start.
        Currency currency = request.getStakeCurrency();
        // A request without a currency counts as no cash stake, even if it carries an amount.
        double amount = currency == null ? 0 : request.getStakeAmount();
        if (amount > 0) {
            // Both balances are checked before anything is withdrawn, so either both pay or
            // neither does. A player who fails gets the self message and the other gets the
            // opponent message. If both fail, each gets both messages.
            AmountValidation.Result ra = AmountValidation.validateAllowZero(currency, amount, a);
            AmountValidation.Result rb = AmountValidation.validateAllowZero(currency, amount, b);
            if (ra != AmountValidation.Result.OK || rb != AmountValidation.Result.OK) {
                if (ra != AmountValidation.Result.OK) {
                    a.sendMessage(messages.get("duel-cancelled-funds-self"));
                    b.sendMessage(messages.get("duel-cancelled-funds-opponent", Map.of("opponent", a.getName())));
                }
                if (rb != AmountValidation.Result.OK) {
                    b.sendMessage(messages.get("duel-cancelled-funds-self"));
                    a.sendMessage(messages.get("duel-cancelled-funds-opponent", Map.of("opponent", b.getName())));
                }
                returnRequestStakedItems(request);
                return;
            }
            currency.withdraw(a, amount);
            currency.withdraw(b, amount);
        }

        // Put any item held on the cursor back into the inventory, so the
        // inventory snapshot below includes it.
        clearCursor(a);
        clearCursor(b);

        // From here on the duel owns the cash and item escrow, and endDuel settles it.
        Duel duel = new Duel(a.getUniqueId(), b.getUniqueId(), request.getMode(), request.getKit(),
                currency,
                amount,
                request.isArenaRequested(),
                request.getRules(),
                request.getChallengerStakedItems(),
                request.getTargetStakedItems());
        // Cloned so that later movement does not change the stored location. These locations are
        // used only when an arena duel ends.
        duel.setReturnLocationA(a.getLocation().clone());
        duel.setReturnLocationB(b.getLocation().clone());

        // The snapshot is queued and written to disk before the kit overwrites the inventory, so a
        // crash mid-duel still leaves the original on file.
        if (request.getMode() == DuelMode.KIT) {
            queueRestore(a.getUniqueId(), InventorySnapshot.capture(a));
            queueRestore(b.getUniqueId(), InventorySnapshot.capture(b));
            request.getKit().apply(a);
            request.getKit().apply(b);
        }
        if (settings.isResetHealthOnStart()) {
            healFully(a);
            healFully(b);
        }

        // Registered before any arena step because beginArenaCountdown may call endDuel right
        // away, and promoteQueuedDuel looks the duel up in activeById.
        activeByPlayer.put(a.getUniqueId(), duel);
        activeByPlayer.put(b.getUniqueId(), duel);
        activeById.put(duel.getId(), duel);

        if (settings.isBroadcastNewDuel()) {
            Bukkit.broadcast(messages.get("broadcast-new-duel",
                    Map.of("a", a.getName(), "b", b.getName(),
                            "stake", amount > 0 ? currency.format(amount) : "nothing")));
        }

        // An arena request falls back to free roam when the feature is off or no arena is usable.
        boolean wantArena = request.isArenaRequested()
                && settings.isArenaFeatureEnabled()
                && arenaManager.hasAnyUsableArena();
        if (wantArena) {
            Optional<Arena> arena = arenaManager.tryAssign(duel.getId());
            if (arena.isPresent()) {
                beginArenaCountdown(duel, arena.get());
            } else {
                // A queued duel waits here until an ending arena duel frees a slot and
                // promoteQueuedDuel starts its countdown.
                duel.setState(DuelState.QUEUED);
                arenaManager.enqueue(duel.getId());
                int pos = arenaManager.queuePosition(duel.getId());
                a.sendMessage(messages.get("arena-queued", Map.of("position", String.valueOf(pos))));
                b.sendMessage(messages.get("arena-queued", Map.of("position", String.valueOf(pos))));
            }
        } else {
            beginFreeRoam(duel);
        }
    }

    /**
     * The arena is set on the duel before the online check, so an immediate endDuel frees it
     * again.
     */
    private void beginArenaCountdown(Duel duel, Arena arena) {
        duel.setArena(arena);
        duel.setState(DuelState.COUNTDOWN);
        Player a = Bukkit.getPlayer(duel.getPlayerA());
        Player b = Bukkit.getPlayer(duel.getPlayerB());
        if (a == null || b == null) {
            endDuel(duel, null, EndReason.FORFEIT_DISCONNECT);
            return;
        }
        a.teleport(arena.getPos1());
        b.teleport(arena.getPos2());

        // A one-element array gives the lambda a counter it can change. Example with 3: ticks 0,
        // 20 and 40 show 3, 2 and 1, and the tick at 60 sees 0 and starts the fight. The value is
        // never below 1.
        final int[] seconds = { Math.max(1, settings.getArenaCountdownSeconds()) };
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            Player pa = Bukkit.getPlayer(duel.getPlayerA());
            Player pb = Bukkit.getPlayer(duel.getPlayerB());
            if (pa == null || pb == null) {
                // If a player drops during the countdown, the opponent who is still online is
                // passed as winner.
                endDuel(duel, pa == null ? duel.getPlayerB() : duel.getPlayerA(), EndReason.FORFEIT_DISCONNECT);
                return;
            }
            if (seconds[0] <= 0) {
                // Stops this repeating timer before beginFight may store its own timeout task on
                // the duel.
                duel.cancelTask();
                beginFight(duel);
                return;
            }
            Component title = Text.parseItem("<yellow><b>" + seconds[0] + "</b>");
            pa.showTitle(Title.title(title, Component.empty()));
            pb.showTitle(Title.title(title, Component.empty()));
            if (settings.isSoundsEnabled()) {
                pa.playSound(pa.getLocation(), settings.getCountdownSound(), 1.0f, 1.0f);
                pb.playSound(pb.getLocation(), settings.getCountdownSound(), 1.0f, 1.0f);
            }
            seconds[0]--;
        }, 0L, 20L);
        duel.setTask(task);
    }

    /**
     * Only arena duels with a positive timeout get a draw timer, for example 300 seconds gives
     * 6000 ticks. The timer does nothing if the duel has already left IN_PROGRESS.
     */
    private void beginFight(Duel duel) {
        duel.setState(DuelState.IN_PROGRESS);
        duel.markFightStarted();
        if (settings.isLockBettingOnFightStart()) duel.lockBetting();
        Player a = Bukkit.getPlayer(duel.getPlayerA());
        Player b = Bukkit.getPlayer(duel.getPlayerB());
        if (a != null) a.showTitle(Title.title(Text.parseItem("<green><b>FIGHT!</b>"), Component.empty()));
        if (b != null) b.showTitle(Title.title(Text.parseItem("<green><b>FIGHT!</b>"), Component.empty()));
        if (settings.isSoundsEnabled()) {
            if (a != null) a.playSound(a.getLocation(), settings.getStartSound(), 1.0f, 1.0f);
            if (b != null) b.playSound(b.getLocation(), settings.getStartSound(), 1.0f, 1.0f);
        }
        if (duel.getArena() != null && settings.getArenaFightTimeoutSeconds() > 0) {
            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (duel.getState() == DuelState.IN_PROGRESS) {
                    endDuel(duel, null, EndReason.DRAW_TIMEOUT);
                }
            }, settings.getArenaFightTimeoutSeconds() * 20L);
            duel.setTask(task);
        }
    }

    /**
     * Messages and compasses go out only when both players are online. Otherwise the timer below
     * ends the duel as a disconnect on its first run.
     */
    private void beginFreeRoam(Duel duel) {
        duel.setState(DuelState.IN_PROGRESS);
        duel.markFightStarted();
        if (settings.isLockBettingOnFightStart()) duel.lockBetting();
        Player a = Bukkit.getPlayer(duel.getPlayerA());
        Player b = Bukkit.getPlayer(duel.getPlayerB());
        if (a != null && b != null) {
            a.sendMessage(messages.get("duel-started-freeroam",
                    Map.of("opponent", b.getName(), "seconds", String.valueOf(settings.getFindTimeoutSeconds()))));
            b.sendMessage(messages.get("duel-started-freeroam",
                    Map.of("opponent", a.getName(), "seconds", String.valueOf(settings.getFindTimeoutSeconds()))));

            if (settings.isGiveCompass()) {
                giveTracker(a);
                giveTracker(b);
            }
        }

        // A wall-clock deadline, for example 120 seconds gives now plus 120000 ms. It is checked
        // once per second by the timer.
        final long endAt = System.currentTimeMillis() + settings.getFindTimeoutSeconds() * 1000L;
        // First runs after one second, then every 20 ticks. Each run checks for a disconnect, then
        // the deadline, then refreshes the compass and the action bar.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            Player pa = Bukkit.getPlayer(duel.getPlayerA());
            Player pb = Bukkit.getPlayer(duel.getPlayerB());
            if (pa == null || pb == null) {
                endDuel(duel, pa == null ? duel.getPlayerB() : duel.getPlayerA(), EndReason.FORFEIT_DISCONNECT);
                return;
            }
            if (System.currentTimeMillis() >= endAt) {
                endDuel(duel, null, EndReason.EXPIRED_NO_CONTACT);
                return;
            }
            if (settings.isGiveCompass()) {
                pa.setCompassTarget(pb.getLocation());
                pb.setCompassTarget(pa.getLocation());
            }
            if (settings.isActionbarTracker()) {
                // Integer division rounds down, so 59999 ms left shows as 59s.
                long secondsLeft = Math.max(0, (endAt - System.currentTimeMillis()) / 1000L);
                // Distance is computed only within one world, because Location.distance rejects
                // locations in different worlds.
                if (pa.getWorld().equals(pb.getWorld())) {
                    double dist = pa.getLocation().distance(pb.getLocation());
                    pa.sendActionBar(Text.parseItem("<yellow>" + Math.round(dist) + "m away <gray>| <red>" + secondsLeft + "s"));
                    pb.sendActionBar(Text.parseItem("<yellow>" + Math.round(dist) + "m away <gray>| <red>" + secondsLeft + "s"));
                } else {
                    pa.sendActionBar(Text.parseItem("<gray>Different world <gray>| <red>" + secondsLeft + "s"));
                    pb.sendActionBar(Text.parseItem("<gray>Different world <gray>| <red>" + secondsLeft + "s"));
                }
            }
        }, 20L, 20L);
        duel.setTask(task);
    }

    /**
     * Moves the cursor item back into the player's inventory (overflow drops
     * at their feet).
     */
    private void clearCursor(Player player) {
        // Does nothing for an empty cursor. Items that do not fit are dropped at the player's
        // feet, so they are never lost.
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null || cursor.getType() == Material.AIR) return;
        player.setItemOnCursor(new ItemStack(Material.AIR));
        for (ItemStack overflow : player.getInventory().addItem(cursor).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), overflow);
        }
    }

    /**
     * The compass is added only when a free slot exists. Otherwise the player simply gets no
     * tracker.
     */
    private void giveTracker(Player player) {
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.displayName(Text.parseItem("<yellow><b>Opponent Tracker</b>"));
        meta.getPersistentDataContainer().set(trackerKey, PersistentDataType.BYTE, (byte) 1);
        compass.setItemMeta(meta);
        if (player.getInventory().firstEmpty() != -1) {
            player.getInventory().addItem(compass);
        }
    }

    /**
     * Clears every slot holding a compass with the tracker marker, so extra copies are removed
     * too.
     */
    private void removeTracker(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType() != Material.COMPASS || !item.hasItemMeta()) continue;
            ItemMeta meta = item.getItemMeta();
            if (meta == null) continue;
            if (meta.getPersistentDataContainer().has(trackerKey, PersistentDataType.BYTE)) {
                player.getInventory().setItem(i, null);
            }
        }
    }

    /**
     * Ends the victim's running duel as a knockout. Returns whether the hit
     * was handled by a duel.
     */
    public boolean handleFatalDamage(Player victim) {
        // Returns false outside IN_PROGRESS, for example during a countdown, so the caller handles
        // that damage as usual.
        Duel duel = activeByPlayer.get(victim.getUniqueId());
        if (duel == null || duel.getState() != DuelState.IN_PROGRESS) return false;
        UUID winner = duel.opponentOf(victim.getUniqueId());
        endDuel(duel, winner, EndReason.KNOCKOUT);
        return true;
    }

    /**
     * NO_FORFEIT applies only while the fight is IN_PROGRESS. A queued duel or a countdown can
     * still be forfeited.
     */
    public void forfeit(Player player) {
        Duel duel = activeByPlayer.get(player.getUniqueId());
        if (duel == null) {
            player.sendMessage(messages.get("not-in-duel"));
            return;
        }
        if (duel.hasRule(DuelRule.NO_FORFEIT) && duel.getState() == DuelState.IN_PROGRESS) {
            player.sendMessage(messages.get("forfeit-disabled"));
            return;
        }
        UUID winner = duel.opponentOf(player.getUniqueId());
        endDuel(duel, winner, EndReason.FORFEIT_MANUAL);
    }

    /**
     * A quit in any state hands the win to the opponent.
     */
    public void handleQuit(Player player) {
        Duel duel = activeByPlayer.get(player.getUniqueId());
        if (duel == null) return;
        UUID winner = duel.opponentOf(player.getUniqueId());
        endDuel(duel, winner, EndReason.FORFEIT_DISCONNECT);
    }

    /**
     * Setting ENDED first makes later calls return at once, for example a timer firing after a
     * forfeit, so settlement happens only once per duel.
     */
    public void endDuel(Duel duel, UUID winner, EndReason reason) {
        if (duel.getState() == DuelState.ENDED) return;
        duel.setState(DuelState.ENDED);
        duel.lockBetting();
        duel.cancelTask();

        // The duel leaves both maps and the arena queue before the arena is freed, so it cannot be
        // chosen as the next queued duel.
        activeByPlayer.remove(duel.getPlayerA());
        activeByPlayer.remove(duel.getPlayerB());
        activeById.remove(duel.getId());
        arenaManager.removeFromQueue(duel.getId());

        Arena arena = duel.getArena();
        if (arena != null) {
            // free returns the next queued duel id, if any, and that duel gets the released arena.
            Optional<UUID> promoted = arenaManager.free(arena);
            promoted.ifPresent(this::promoteQueuedDuel);
        }

        Player a = Bukkit.getPlayer(duel.getPlayerA());
        Player b = Bukkit.getPlayer(duel.getPlayerB());

        // Only arena duels moved the players, so only they are teleported back.
        if (arena != null) {
            if (a != null && duel.getReturnLocationA() != null) a.teleport(duel.getReturnLocationA());
            if (b != null && duel.getReturnLocationB() != null) b.teleport(duel.getReturnLocationB());
        }
        // Offline players keep their snapshot on disk and get it when applyPendingRestoreIfAny
        // runs for them.
        if (duel.getMode() == DuelMode.KIT) {
            if (a != null) applyPendingRestoreIfAny(a);
            if (b != null) applyPendingRestoreIfAny(b);
        }
        if (settings.isGiveCompass()) {
            if (a != null) removeTracker(a);
            if (b != null) removeTracker(b);
        }

        if (settings.isResetHealthOnStart()) {
            // The health reset also applies when the duel ends, so nobody
            // leaves a fight at half-heart.
            if (a != null) healFully(a);
            if (b != null) healFully(b);
        }

        // Victory / defeat titles and sounds; without a winner both players
        // get a plain "duel over" title.
        boolean draw = winner == null;
        // A null winner means a draw. Otherwise the loser is the winner's opponent.
        UUID loser = draw ? null : duel.opponentOf(winner);
        Player w = draw ? null : Bukkit.getPlayer(winner);
        Player l = loser == null ? null : Bukkit.getPlayer(loser);

        if (!draw) {
            if (w != null) {
                w.showTitle(Title.title(Text.parseItem("<green><b>VICTORY!</b>"),
                        Text.parseItem("<gray>You won the duel.")));
                if (settings.isSoundsEnabled()) {
                    w.playSound(w.getLocation(), settings.getWinSound(), 1f, 1f);
                }
            }
            if (l != null) {
                l.showTitle(Title.title(Text.parseItem("<red><b>DEFEAT</b>"),
                        Text.parseItem("<gray>Better luck next time.")));
                if (settings.isSoundsEnabled()) {
                    l.playSound(l.getLocation(), settings.getLoseSound(), 1f, 1f);
                }
            }
        } else {
            if (a != null) a.showTitle(Title.title(Text.parseItem("<gray><b>DUEL OVER</b>"), Component.empty()));
            if (b != null) b.showTitle(Title.title(Text.parseItem("<gray><b>DUEL OVER</b>"), Component.empty()));
        }

        Currency currency = duel.getStakeCurrency();
        double stake = duel.getStakeAmount();

        // Settle the economy stake. Gated on the stake amount -- a duel with
        // no escrow has nothing to settle.
        if (stake > 0 && currency != null && reason != EndReason.CANCELLED_NO_FUNDS) {
            if (draw) {
                refundStake(a, duel.getPlayerA(), currency, stake);
                refundStake(b, duel.getPlayerB(), currency, stake);
            } else {
                // With tax enabled, for example a pot of 200 at 10 percent, the winner is paid
                // 180.
                double pot = duel.getTotalPot();
                double payout = pot;
                if (settings.isStakeTaxEnabled()) {
                    double tax = pot * (settings.getStakeTaxPercent() / 100.0D);
                    payout = pot - tax;
                }
                if (w != null) {
                    currency.deposit(w, payout);
                    w.sendMessage(messages.get("duel-won", Map.of("amount", currency.format(payout))));
                }
                if (l != null) {
                    // The loser is shown their own stake, not the whole pot.
                    l.sendMessage(messages.get("duel-lost", Map.of("opponent", w != null ? w.getName() : "your opponent", "amount", currency.format(stake))));
                }
            }
        } else if (!draw && (a != null || b != null)) {
            // No money to settle: still tell both players the result.
            if (w != null) w.sendMessage(messages.get("duel-won-no-stake"));
            if (l != null) l.sendMessage(messages.get("duel-lost-no-stake"));
        }

        // Trophy head for the winner.
        if (!draw && w != null) {
            // The head records the cash stake each player put in, or notes a friendly duel.
            giveTrophyHead(w, loser, currency, stake);
        }

        // Settle staked items. Item escrow is independent of the economy
        // stake above.
        if (duel.hasItemStakes()) {
            if (draw) {
                // Return each side's own stake -- nobody won anything.
                returnItems(a, duel.getStakedItemsA());
                returnItems(b, duel.getStakedItemsB());
            } else if (w != null) {
                List<ItemStack> pot = duel.getTotalStakedItems();
                returnItems(w, pot);
                w.sendMessage(messages.get("stake-items-won", Map.of("count", String.valueOf(pot.size()))));
                if (l != null && !pot.isEmpty()) {
                    l.sendMessage(messages.get("stake-items-lost"));
                }
            }
        }

        // Bets are refunded on a draw and resolved for the winner otherwise. Statistics are
        // recorded only when there is a winner, with a flag set for knockouts.
        if (draw) {
            betManager.refundAll(duel.getId());
        } else {
            betManager.resolve(duel.getId(), winner);
            // Offline-player names may be null, so "Unknown" is recorded instead.
            String winnerName = Bukkit.getOfflinePlayer(winner).getName();
            String loserName = Bukkit.getOfflinePlayer(loser).getName();
            statsManager.recordResult(winner, winnerName != null ? winnerName : "Unknown",
                    loser, loserName != null ? loserName : "Unknown",
                    reason == EndReason.KNOCKOUT);
        }

        if (settings.isBroadcastResult() && winner != null) {
            Bukkit.broadcast(messages.get("broadcast-result",
                    Map.of("winner", w != null ? w.getName() : "Someone",
                            "loser", l != null ? l.getName() : "someone")));
        }
    }

    /**
     * Gives the winner a player head of the player they just beat, with the
     * wager in its lore. Items that don't fit drop at the winner's feet.
     */
    private void giveTrophyHead(Player winner, UUID loser, Currency currency, double wager) {
        // The loser may be offline, so the head and name come from the offline-player record.
        OfflinePlayer loserPlayer = Bukkit.getOfflinePlayer(loser);
        String loserName = loserPlayer.getName() != null ? loserPlayer.getName() : "Unknown";

        List<Component> lore = new ArrayList<>();
        lore.add(Text.parseItem("<gray>Won in a duel against <white>" + loserName + "<gray>."));
        if (wager > 0 && currency != null) {
            lore.add(Text.parseItem("<gray>Wager: <yellow>" + currency.format(wager) + " <gray>each."));
        } else {
            lore.add(Text.parseItem("<gray>A friendly duel - no wager."));
        }

        ItemStack head = Items.playerHead(
                loserPlayer,
                Text.parseItem("<gold><b>" + loserName + "'s Head</b>"),
                lore);
        // The head goes into the inventory, and anything that does not fit drops at the winner's
        // feet.
        for (ItemStack overflow : winner.getInventory().addItem(head).values()) {
            winner.getWorld().dropItemNaturally(winner.getLocation(), overflow);
        }
    }

    /**
     * Clones each item before adding it, so the lists in the request or duel are not changed.
     * Overflow drops at the player's feet. A null player or an empty list does nothing.
     */
    private void returnItems(Player player, List<ItemStack> items) {
        if (player == null || items.isEmpty()) return;
        for (ItemStack item : items) {
            for (ItemStack overflow : player.getInventory().addItem(item.clone()).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), overflow);
            }
        }
    }

    /**
     * Pays back and notifies only a player who is online.
     */
    private void refundStake(Player player, UUID uuid, Currency currency, double amount) {
        if (player != null) {
            currency.deposit(player, amount);
            player.sendMessage(messages.get("duel-refunded", Map.of("amount", currency.format(amount))));
        }
    }

    /**
     * Skips a duel that is no longer live. Otherwise it tries to give the duel an arena and starts
     * the countdown.
     */
    private void promoteQueuedDuel(UUID nextId) {
        Duel next = activeById.get(nextId);
        if (next == null) return;
        Optional<Arena> arena = arenaManager.tryAssign(nextId);
        arena.ifPresent(a -> beginArenaCountdown(next, a));
    }

    /**
     * Uses the max-health attribute, or 20 if the attribute is absent. Also restores full food,
     * sets saturation and puts out fire.
     */
    private void healFully(Player player) {
        double max = player.getAttribute(Attribute.MAX_HEALTH) != null
                ? player.getAttribute(Attribute.MAX_HEALTH).getValue()
                : 20.0;
        player.setHealth(max);
        player.setFoodLevel(20);
        player.setSaturation(5f);
        player.setFireTicks(0);
    }

    /**
     * Replaces any earlier snapshot for the same player, then rewrites the file.
     */
    private void queueRestore(UUID uuid, InventorySnapshot snapshot) {
        pendingRestores.put(uuid, snapshot);
        persistPendingRestores();
    }

    /**
     * Removes the snapshot before restoring it, so one snapshot is applied only once. Does nothing
     * if there is no snapshot.
     */
    public void applyPendingRestoreIfAny(Player player) {
        InventorySnapshot snapshot = pendingRestores.remove(player.getUniqueId());
        if (snapshot == null) return;
        snapshot.restore(player);
        persistPendingRestores();
    }

    /**
     * Rewrites the whole file from the map, so an empty map leaves an empty file. A write error is
     * only logged, and the snapshots stay in memory.
     */
    private void persistPendingRestores() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, InventorySnapshot> e : pendingRestores.entrySet()) {
            ConfigurationSection section = yaml.createSection(e.getKey().toString());
            e.getValue().save(section);
        }
        try {
            yaml.save(pendingRestoresFile);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save pending_restores.yml: " + ex.getMessage());
        }
    }
}
