package com.calvato.duels.economy;

import org.bukkit.entity.Player;

/** A common currency system access layer */
public interface EconomyBackend {

    /** True when the backend is currently usable (plugin present, currency exists, etc.). */
    boolean isAvailable(Currency currency);

    double getBalance(Player p, Currency currency);

    boolean has(Player p, Currency currency, double amount);

    boolean withdraw(Player p, Currency currency, double amount);

    boolean deposit(Player p, Currency currency, double amount);

    /** Human-readable amount. */
    String format(Currency currency, double amount);
}
