package com.calvato.duels.bet;

import com.calvato.duels.config.MessageManager;
import com.calvato.duels.config.Settings;
import com.calvato.duels.economy.AmountValidation;
import com.calvato.duels.economy.Currency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tracks spectator bets on live duels and settles the pool-parimutuel
 * payouts. Each currency has its own independent pool for a given duel;
 * winners split their currency's pool proportionally, and if nobody bet on
 * the actual winner, every bet of that currency is refunded instead.
 */
public class SpectatorBetManager {

    /** Why a {@link #placeBet} call was rejected (or {@link #OK} if not). */
    public enum Result {
        OK,
        BETTING_CLOSED,
        PARTICIPANT_CANNOT_BET,
        UNAVAILABLE,
        BELOW_MIN,
        ABOVE_MAX,
        INSUFFICIENT_FUNDS
    }

    private final MessageManager messages;
    private final Settings settings;

    /** Live bets, keyed by duel id. Cleared one-shot on resolution/refund. */
    private final Map<UUID, List<SpectatorBet>> betsByDuel = new ConcurrentHashMap<>();

    /** Payouts and refunds for bettors who were offline at settlement, handed over when they next join. */
    private final Map<UUID, List<Consumer<Player>>> owedByBettor = new ConcurrentHashMap<>();

    public SpectatorBetManager(MessageManager messages, Settings settings) {
        this.messages = messages;
        this.settings = settings;
    }

    /**
     * Validates and withdraws/records a new bet.
     */
    public Result placeBet(Player bettor, UUID duelId, boolean bettingOpen, boolean isDuelist, UUID pickedWinner,
                           Currency currency, double amount) {
        // The checks run in this order, so a duelist gets PARTICIPANT_CANNOT_BET only while
        // betting is enabled. A false bettingOpen flag reports the same BETTING_CLOSED as the global
        // switch.
        if (!settings.isSpectatorBettingEnabled()) return Result.BETTING_CLOSED;
        if (isDuelist) return Result.PARTICIPANT_CANNOT_BET;
        if (!bettingOpen) return Result.BETTING_CLOSED;

        // Maps each AmountValidation outcome to the Result of the same name. This is a switch
        // expression with no default, so any new outcome must be added here before the code
        // compiles.
        Result result = switch (AmountValidation.validate(currency, amount, bettor)) {
            case OK -> Result.OK;
            case UNAVAILABLE -> Result.UNAVAILABLE;
            case BELOW_MIN -> Result.BELOW_MIN;
            case ABOVE_MAX -> Result.ABOVE_MAX;
            case INSUFFICIENT_FUNDS -> Result.INSUFFICIENT_FUNDS;
        };

        if (result != Result.OK) return result;

        // Money is taken only after validation passes, and the bet is recorded right after, so
        // every stored bet matches one withdrawal.
        currency.withdraw(bettor, amount);
        betsByDuel.computeIfAbsent(duelId, id -> new ArrayList<>())
                .add(new SpectatorBet(bettor.getUniqueId(), duelId, pickedWinner, currency, amount));
        return Result.OK;
    }

    public List<SpectatorBet> getBets(UUID duelId) {
        // Returns a copy, so callers can iterate while bets are added or the duel's entry is
        // removed.
        return new ArrayList<>(betsByDuel.getOrDefault(duelId, List.of()));
    }

    /** Total bet into one side of a duel, for showing pool sizes in the UI. */
    public double getPool(UUID duelId, UUID side) {
        double pool = 0;
        for (SpectatorBet bet : getBets(duelId)) {
            if (bet.getPickedWinner().equals(side)) pool += bet.getAmount();
        }
        return pool;
    }

    public boolean hasBet(UUID duelId, UUID bettor) {
        for (SpectatorBet bet : getBets(duelId)) {
            if (bet.getBettor().equals(bettor)) return true;
        }
        return false;
    }

    /**
     * Settles every bet on {@code duelId} against the known {@code winner}.
     * Each currency in the duel's bet list is its own independent pool, so
     * this pays winners out of whatever each currency's own losers put in —
     * never crossing currencies.
     */
    public void resolve(UUID duelId, UUID winner) {
        // Removing the list first makes settlement one-shot: a later resolve or refundAll for the
        // same duel finds nothing, so nothing is paid twice.
        List<SpectatorBet> bets = betsByDuel.remove(duelId);
        if (bets == null || bets.isEmpty()) return;

        Map<Currency, List<SpectatorBet>> byCurrency = new HashMap<>();
        for (SpectatorBet bet : bets) {
            byCurrency.computeIfAbsent(bet.getCurrency(), c -> new ArrayList<>()).add(bet);
        }

        for (Map.Entry<Currency, List<SpectatorBet>> entry : byCurrency.entrySet()) {
            Currency currency = entry.getKey();
            List<SpectatorBet> pool = entry.getValue();

            double totalPool = 0;
            double winnerPool = 0;
            for (SpectatorBet bet : pool) {
                totalPool += bet.getAmount();
                if (bet.getPickedWinner().equals(winner)) winnerPool += bet.getAmount();
            }

            // Nobody bet on the real outcome — refund, don't strand the money.
            if (winnerPool <= 0) {
                for (SpectatorBet bet : pool) refundOne(bet);
                continue;
            }

            for (SpectatorBet bet : pool) {
                Player online = Bukkit.getPlayer(bet.getBettor());
                if (!bet.getPickedWinner().equals(winner)) {
                    if (online != null) {
                        online.sendMessage(messages.get("bet-lost",
                                Map.of("amount", currency.format(bet.getAmount()))));
                    }
                    continue;
                }
                // Winners take the whole pool in proportion to their stake.
                double share = bet.getAmount() / winnerPool;
                // Example in one currency: A stakes 30 and B stakes 10 on the winner, and C stakes
                // 60 on the loser. totalPool is 100 and winnerPool is 40, so A gets 75 and B gets
                // 25. With a 10% tax, A gets 67.5.
                double payout = totalPool * share;
                if (settings.isBetTaxEnabled()) {
                    payout -= payout * (settings.getBetTaxPercent() / 100.0);
                }
                double won = payout;
                payNowOrOnJoin(bet.getBettor(), p -> {
                    currency.deposit(p, won);
                    p.sendMessage(messages.get("bet-won", Map.of("amount", currency.format(won))));
                });
            }
        }
    }

    /** Refunds every bet placed on {@code duelId}. */
    public void refundAll(UUID duelId) {
        List<SpectatorBet> bets = betsByDuel.remove(duelId);
        // Only a duel with no list at all returns early; an empty list simply refunds nothing.
        if (bets == null) return;
        for (SpectatorBet bet : bets) refundOne(bet);
    }

    private void refundOne(SpectatorBet bet) {
        payNowOrOnJoin(bet.getBettor(), online -> {
            bet.getCurrency().deposit(online, bet.getAmount());
            online.sendMessage(messages.get("bet-refunded",
                    Map.of("amount", bet.getCurrency().format(bet.getAmount()))));
        });
    }

    /** Pays an online bettor now; an offline one is paid when they next join. */
    private void payNowOrOnJoin(UUID bettor, Consumer<Player> payment) {
        Player online = Bukkit.getPlayer(bettor);
        if (online != null) payment.accept(online);
        else owedByBettor.computeIfAbsent(bettor, id -> new ArrayList<>()).add(payment);
    }

    /** Hands a joining player what their bets earned while they were away. */
    public void payOwed(Player player) {
        List<Consumer<Player>> owed = owedByBettor.remove(player.getUniqueId());
        if (owed != null) owed.forEach(payment -> payment.accept(player));
    }
}
