package com.calvato.duels.economy;

import org.bukkit.entity.Player;

/**
 * Central check for a stake amount.
 */
public final class AmountValidation {

    public enum Result {
        OK,
        UNAVAILABLE,
        BELOW_MIN,
        ABOVE_MAX,
        INSUFFICIENT_FUNDS
    }

    private AmountValidation() {
    }

    /** Validates a stake amount for this player against availability, stake limits, and funds. */
    public static Result validate(Currency currency, double amount, Player player) {
        if (!currency.isAvailable()) return Result.UNAVAILABLE;
        if (amount < currency.getMinStake()) return Result.BELOW_MIN;
        if (currency.getMaxStake() > 0 && amount > currency.getMaxStake()) return Result.ABOVE_MAX;
        if (!currency.has(player, amount)) return Result.INSUFFICIENT_FUNDS;
        return Result.OK;
    }

    /**
     * Same as validate(), but permits an amount of zero before checking stake limits/funds, so
     * "no stake" is a valid answer rather than an error.
     */
    public static Result validateAllowZero(Currency currency, double amount, Player player) {
        if (amount == 0) {
            return currency.isAvailable() ? Result.OK : Result.UNAVAILABLE;
        }
        return validate(currency, amount, player);
    }
}
