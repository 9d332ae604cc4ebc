// Stand-in for Vault (stubs/): the economy service.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** Balances of players in one currency. */
public interface Economy {

    String format(double amount);

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
