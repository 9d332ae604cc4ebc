// Stand-in for ExcellentEconomy (stubs/): its economy service, by currency id.
package su.nightexpress.excellenteconomy.api;

import org.bukkit.entity.Player;

import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

/** Balances of players in named currencies. */
public interface ExcellentEconomyAPI {

    boolean hasCurrency(String currencyId);

    /** The currency, or null. */
    ExcellentCurrency getCurrency(String currencyId);

    double getBalance(Player player, String currencyId);

    /** Takes the amount; false when the currency is unknown or the balance too low. */
    boolean withdraw(Player player, String currencyId, double amount);

    boolean deposit(Player player, String currencyId, double amount);
}
