/*
 * Loads duel gameplay options from the plugin's config.yml into cached fields and exposes them
 * through getters. Nothing is read until load() runs, and before that every number is zero, every
 * flag false and every sound null, so load() must be called before the getters are used. Calling
 * load() again refreshes every value from the current configuration. Each key has a default that
 * applies when the key is absent, and the six sound names are resolved through Sounds.parse, each
 * with its own fallback sound.
 */
package com.calvato.duels.config;

import com.calvato.duels.util.Sounds;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Runtime gameplay settings from config.yml. */
public class Settings {

    /**
     * The configuration source that load() reads, also handed to Sounds.parse.
     */
    private final JavaPlugin plugin;

    /**
     * Expiry windows in seconds: direct requests default to 60, open challenges to 300 and the
     * find timeout to 120.
     */
    private long requestExpireSeconds;
    private long openChallengeExpireSeconds;
    private long findTimeoutSeconds;
    private boolean actionbarTracker;
    private boolean giveCompass;
    private boolean sameWorldRequired;
    private boolean arenaFeatureEnabled;
    private int arenaCountdownSeconds;
    private long arenaFightTimeoutSeconds;
    private boolean isolateDuelCombat;
    private boolean resetHealthOnStart;
    private boolean spectatorBettingEnabled;
    private boolean lockBettingOnFightStart;
    private boolean broadcastNewDuel;
    private boolean broadcastResult;
    private boolean requireStake;
    private int maxPlayerKits;
    private boolean stakeTaxEnabled;
    private double stakeTaxPercent;
    private boolean betTaxEnabled;
    private double betTaxPercent;

    private boolean soundsEnabled;
    private Sound requestSound, acceptSound, countdownSound, startSound, winSound, loseSound;

    public Settings(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads every setting in one pass, and a missing key yields the default written beside it.
     */
    public void load() {
        FileConfiguration cfg = plugin.getConfig();
        this.requestExpireSeconds = cfg.getLong("settings.request-expire-seconds", 60);
        this.openChallengeExpireSeconds = cfg.getLong("settings.open-challenge-expire-seconds", 300);
        this.findTimeoutSeconds = cfg.getLong("settings.find-timeout-seconds", 120);
        this.actionbarTracker = cfg.getBoolean("settings.actionbar-tracker", true);
        this.giveCompass = cfg.getBoolean("settings.give-compass", true);
        this.sameWorldRequired = cfg.getBoolean("settings.same-world-required", false);
        this.arenaFeatureEnabled = cfg.getBoolean("arena.enabled", true);
        // Arena keys sit under arena.* rather than settings.*; the countdown defaults to 5 seconds
        // and the fight timeout to 300.
        this.arenaCountdownSeconds = cfg.getInt("arena.countdown-seconds", 5);
        this.arenaFightTimeoutSeconds = cfg.getLong("arena.fight-timeout-seconds", 300);
        this.isolateDuelCombat = cfg.getBoolean("settings.isolate-duel-combat", true);
        this.resetHealthOnStart = cfg.getBoolean("settings.reset-health-on-start", true);
        // Betting keys sit under betting.*, and both default to on.
        this.spectatorBettingEnabled = cfg.getBoolean("betting.enabled", true);
        this.lockBettingOnFightStart = cfg.getBoolean("betting.lock-on-fight-start", true);
        this.broadcastNewDuel = cfg.getBoolean("settings.broadcast-new-duel", true);
        this.broadcastResult = cfg.getBoolean("settings.broadcast-result", true);
        this.requireStake = cfg.getBoolean("settings.require-stake", false);
        // Clamped at zero, so a configured -2 becomes 0; no upper bound is applied.
        this.maxPlayerKits = Math.max(0, cfg.getInt("kits.max-player-kits", 3));
        // Tax percentages are taken as written, with no clamp, and default to 5.0 for both stakes
        // and bets.
        this.stakeTaxEnabled = cfg.getBoolean("tax.stake.enabled", true);
        this.stakeTaxPercent = cfg.getDouble("tax.stake.percent", 5.0);
        this.betTaxEnabled = cfg.getBoolean("tax.bet.enabled", true);
        this.betTaxPercent = cfg.getDouble("tax.bet.percent", 5.0);

        this.soundsEnabled = cfg.getBoolean("settings.sounds.enabled", true);
        // getString has no default argument here, so the name may be null when the key is absent.
        // Sounds.parse receives the plugin, that name and the sound given as its fallback.
        this.requestSound = Sounds.parse(plugin, cfg.getString("settings.sounds.request"), Sound.BLOCK_NOTE_BLOCK_PLING);
        this.acceptSound = Sounds.parse(plugin, cfg.getString("settings.sounds.accept"), Sound.UI_BUTTON_CLICK);
        this.countdownSound = Sounds.parse(plugin, cfg.getString("settings.sounds.countdown"), Sound.BLOCK_NOTE_BLOCK_HAT);
        this.startSound = Sounds.parse(plugin, cfg.getString("settings.sounds.start"), Sound.ENTITY_ENDER_DRAGON_GROWL);
        this.winSound = Sounds.parse(plugin, cfg.getString("settings.sounds.win"), Sound.ENTITY_PLAYER_LEVELUP);
        this.loseSound = Sounds.parse(plugin, cfg.getString("settings.sounds.lose"), Sound.ENTITY_VILLAGER_NO);
    }

    public long getRequestExpireSeconds() { return requestExpireSeconds; }
    public long getOpenChallengeExpireSeconds() { return openChallengeExpireSeconds; }
    public long getFindTimeoutSeconds() { return findTimeoutSeconds; }
    public boolean isActionbarTracker() { return actionbarTracker; }
    public boolean isGiveCompass() { return giveCompass; }
    public boolean isSameWorldRequired() { return sameWorldRequired; }
    public boolean isArenaFeatureEnabled() { return arenaFeatureEnabled; }
    public int getArenaCountdownSeconds() { return arenaCountdownSeconds; }
    public long getArenaFightTimeoutSeconds() { return arenaFightTimeoutSeconds; }
    public boolean isIsolateDuelCombat() { return isolateDuelCombat; }
    public boolean isResetHealthOnStart() { return resetHealthOnStart; }
    public boolean isSpectatorBettingEnabled() { return spectatorBettingEnabled; }
    public boolean isLockBettingOnFightStart() { return lockBettingOnFightStart; }
    public boolean isBroadcastNewDuel() { return broadcastNewDuel; }
    public boolean isBroadcastResult() { return broadcastResult; }
    public boolean isRequireStake() { return requireStake; }
    /**
     * Never negative, because load() clamps it.
     */
    public int getMaxPlayerKits() { return maxPlayerKits; }
    public boolean isStakeTaxEnabled() { return stakeTaxEnabled; }
    public double getStakeTaxPercent() { return stakeTaxPercent; }
    public boolean isBetTaxEnabled() { return betTaxEnabled; }
    public double getBetTaxPercent() { return betTaxPercent; }
    /**
     * Only a flag; the sound getters below still return their cached sounds when it is false.
     */
    public boolean isSoundsEnabled() { return soundsEnabled; }
    public Sound getRequestSound() { return requestSound; }
    public Sound getAcceptSound() { return acceptSound; }
    public Sound getCountdownSound() { return countdownSound; }
    public Sound getStartSound() { return startSound; }
    public Sound getWinSound() { return winSound; }
    public Sound getLoseSound() { return loseSound; }
}
