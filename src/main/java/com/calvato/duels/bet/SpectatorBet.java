/*
 * Immutable holder for one spectator wager, built by SpectatorBetManager.placeBet only after the
 * stake is withdrawn, and read back when pools are summed, split by currency and paid out.
 */
package com.calvato.duels.bet;

import com.calvato.duels.economy.Currency;

import java.util.UUID;

/** A single wager placed by a spectator on a predicted duel winner. */
public class SpectatorBet {

    private final UUID bettor;
    private final UUID duelId;
    private final UUID pickedWinner;
    private final Currency currency;
    /**
     * Already taken from the bettor when this object exists; resolve and refundAll pay from these
     * values.
     */
    private final double amount;

    public SpectatorBet(UUID bettor, UUID duelId, UUID pickedWinner, Currency currency, double amount) {
        this.bettor = bettor;
        this.duelId = duelId;
        this.pickedWinner = pickedWinner;
        this.currency = currency;
        this.amount = amount;
    }

    public UUID getBettor() { return bettor; }
    public UUID getDuelId() { return duelId; }
    public UUID getPickedWinner() { return pickedWinner; }
    public Currency getCurrency() { return currency; }
    public double getAmount() { return amount; }
}
