/*
 * Adapts the ExcellentEconomy API to EconomyBackend, translating each Currency to its configured
 * currency id. The API is looked up once, in the constructor. If the plugin or its service
 * registration is absent, api stays null and every method answers unavailable, zero, false or the
 * plain number.
 */
package com.calvato.duels.economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;
import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

/** EconomyBackend backed by ExcellentEconomy's economy access api */
public class ExcellentEconomyBackend implements EconomyBackend {
    private final JavaPlugin plugin;
    private ExcellentEconomyAPI api;

    public ExcellentEconomyBackend(JavaPlugin plugin) {
        this.plugin = plugin;
        hook();
    }

    private void hook() {
        if (plugin.getServer().getPluginManager().getPlugin("ExcellentEconomy") == null) {
            return;
        }
        RegisteredServiceProvider<ExcellentEconomyAPI> rsp =
                plugin.getServer().getServicesManager().getRegistration(ExcellentEconomyAPI.class);
        // Detection happens only here, so a provider registered later is seen only by a new
        // instance.
        api = rsp == null ? null : rsp.getProvider();
    }

    @Override
    public boolean isAvailable(Currency currency) {
        return api != null && api.hasCurrency(currency.getCurrencyId());
    }

    @Override
    public double getBalance(Player p, Currency currency) {
        if (api == null) return 0.0;
        return api.getBalance(p, currency.getCurrencyId());
    }

    @Override
    public boolean has(Player p, Currency currency, double amount) {
        // Affordability is a balance comparison that includes equality, so a balance of 50 covers
        // an amount of 50.
        return api != null && getBalance(p, currency) >= amount;
    }

    @Override
    public boolean withdraw(Player p, Currency currency, double amount) {
        return api != null && api.withdraw(p, currency.getCurrencyId(), amount);
    }

    @Override
    public boolean deposit(Player p, Currency currency, double amount) {
        return api != null && api.deposit(p, currency.getCurrencyId(), amount);
    }

    @Override
    public String format(Currency currency, double amount) {
        if (api == null) return String.valueOf(amount);
        ExcellentCurrency c = api.getCurrency(currency.getCurrencyId());
        // A currency id the API does not know falls back to the unformatted number.
        return c == null ? String.valueOf(amount) : c.format(amount);
    }
}
