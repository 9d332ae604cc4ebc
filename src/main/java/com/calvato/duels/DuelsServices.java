/*
 * An unchanging bundle of the plugin and every manager and listener built in DuelsPlugin.onEnable,
 * passed as one argument so the command, the listeners and DuelManager share the same instances.
 * reloadAll changes what those managers contain, not which objects the record refers to.
 */
package com.calvato.duels;

import com.calvato.duels.arena.ArenaManager;
import com.calvato.duels.bet.SpectatorBetManager;
import com.calvato.duels.config.MessageManager;
import com.calvato.duels.config.Settings;
import com.calvato.duels.duel.DuelManager;
import com.calvato.duels.duel.DuelRequestManager;
import com.calvato.duels.duel.OpenChallengeManager;
import com.calvato.duels.economy.CurrencyManager;
import com.calvato.duels.kit.KitManager;
import com.calvato.duels.listener.ChatInputListener;
import com.calvato.duels.stats.StatisticsManager;

public record DuelsServices(
        DuelsPlugin plugin,
        Settings settings,
        MessageManager messages,
        CurrencyManager currencies,
        KitManager kits,
        ArenaManager arenas,
        DuelRequestManager requests,
        DuelManager duels,
        SpectatorBetManager bets,
        StatisticsManager stats,
        ChatInputListener chatInput,
        OpenChallengeManager openChallenges) {
}
