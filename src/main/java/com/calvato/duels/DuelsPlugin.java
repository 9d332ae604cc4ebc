/*
 * Boots the duels plugin. onEnable builds every manager and bundles them into one DuelsServices
 * record, which the command executor, the listeners and DuelManager all share. It then loads all
 * data through reloadAll before the listeners and timers start. Two repeating tasks poll expired
 * duel requests and open challenges and tell any online players involved. reloadAll is the one
 * reload path, and it rereads config.yml before each manager loads its own data.
 */
package com.calvato.duels;

import com.calvato.duels.arena.ArenaManager;
import com.calvato.duels.bet.SpectatorBetManager;
import com.calvato.duels.command.DuelsCommand;
import com.calvato.duels.config.MessageManager;
import com.calvato.duels.config.Settings;
import com.calvato.duels.duel.DuelManager;
import com.calvato.duels.duel.DuelRequest;
import com.calvato.duels.duel.DuelRequestManager;
import com.calvato.duels.duel.OpenChallenge;
import com.calvato.duels.duel.OpenChallengeManager;
import com.calvato.duels.economy.CurrencyManager;
import com.calvato.duels.kit.KitManager;
import com.calvato.duels.listener.ChatInputListener;
import com.calvato.duels.listener.DuelCombatListener;
import com.calvato.duels.listener.InventoryListener;
import com.calvato.duels.listener.PlayerConnectionListener;
import com.calvato.duels.papi.DuelsExpansion;
import com.calvato.duels.stats.StatisticsManager;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class DuelsPlugin extends JavaPlugin {

    private Settings settings;
    private MessageManager messages;
    private CurrencyManager currencies;
    private KitManager kits;
    private ArenaManager arenas;
    private DuelRequestManager requests;
    private DuelManager duels;
    private OpenChallengeManager openChallenges;
    private SpectatorBetManager bets;
    private StatisticsManager stats;
    private ChatInputListener chatInput;

    private DuelsServices services;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml into the data folder only when none exists yet, so later
        // config reads find a file.
        saveDefaultConfig();

        settings = new Settings(this);
        messages = new MessageManager(this);
        currencies = new CurrencyManager(this);
        kits = new KitManager(this, settings);
        arenas = new ArenaManager(this);
        bets = new SpectatorBetManager(messages, settings);
        stats = new StatisticsManager(this);
        requests = new DuelRequestManager();
        duels = new DuelManager(this, settings, messages, arenas, bets, stats);
        openChallenges = new OpenChallengeManager(duels);
        chatInput = new ChatInputListener(this);

        services = new DuelsServices(this, settings, messages, currencies, kits, arenas,
                requests, duels, bets, stats, chatInput, openChallenges);
        // DuelManager was created before the record could exist, so the record is handed to it
        // here, closing the loop between the two.
        duels.setServices(services);

        DuelsCommand executor = new DuelsCommand(services);
        PluginCommand duelCommand = getCommand("duel");
        // getCommand gives null when plugin.yml declares no duel command; registration is then
        // skipped rather than failing.
        if (duelCommand != null) {
            duelCommand.setExecutor(executor);
            duelCommand.setTabCompleter(executor);
        }

        // Data loads after the wiring but before the listeners and timers are registered, so
        // events and ticks see loaded managers.
        reloadAll();

        getServer().getPluginManager().registerEvents(new InventoryListener(), this);
        getServer().getPluginManager().registerEvents(chatInput, this);
        getServer().getPluginManager().registerEvents(new PlayerConnectionListener(services), this);
        getServer().getPluginManager().registerEvents(new DuelCombatListener(services), this);

        // Both timers start after 20 ticks and repeat every 20 ticks, which is about once a second
        // at the normal 20 ticks per second.
        getServer().getScheduler().runTaskTimer(this, this::tickExpiredRequests, 20L, 20L);
        getServer().getScheduler().runTaskTimer(this, this::tickExpiredChallenges, 20L, 20L);

        // The expansion is registered only when PlaceholderAPI is installed, so the plugin still
        // enables without it.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new DuelsExpansion(this).register();
            getLogger().info("Hooked into PlaceholderAPI.");
        }

        getLogger().info("Duels enabled - " + currencies.getAvailable().size()
                + " currency(ies), " + arenas.getAll().size() + " arena(s), arena mode "
                + (settings.isArenaFeatureEnabled() ? "on" : "off") + ".");
    }

    /**
     * Notifies each side of every request that pollExpired hands back, skipping anyone offline. If
     * the target has left, the challenger's message fills the target placeholder with "them".
     */
    private void tickExpiredRequests() {
        for (DuelRequest expired : requests.pollExpired()) {
            Player challenger = Bukkit.getPlayer(expired.getChallenger());
            Player target = Bukkit.getPlayer(expired.getTarget());
            if (challenger != null) {
                challenger.sendMessage(messages.get("request-expired-challenger",
                        Map.of("target", target != null ? target.getName() : "them")));
            }
            if (target != null) {
                target.sendMessage(messages.get("request-expired"));
            }
        }
    }

    /**
     * Only the poster of an expired open challenge is told, and only while online.
     */
    private void tickExpiredChallenges() {
        for (OpenChallenge expired : openChallenges.pollExpired()) {
            Player poster = Bukkit.getPlayer(expired.getPoster());
            if (poster != null) {
                poster.sendMessage(messages.get("open-challenge-expired"));
            }
        }
    }

    @Override
    public void onDisable() {
        // stats stays null if onEnable stopped before creating it, so the guard avoids a call on
        // null during disable.
        if (stats != null) {
            stats.shutdown();
        }
    }

    /**
     * reloadConfig comes first so that managers reading the plugin config see the file as it is
     * now on disk. arenas.load rebuilds every Arena from arenas.yml and empties the waiting queue,
     * so a reload while duels run drops the in-memory occupancy marks.
     */
    public void reloadAll() {
        reloadConfig();
        settings.load();
        messages.load();
        currencies.load();
        kits.load();
        arenas.load();
        duels.load();
        stats.load();
    }

    public DuelsServices getServices() {
        return services;
    }
}
