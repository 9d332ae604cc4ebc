package com.calvato.duels.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/** EconomyBackend backed by whatever economy Vault's Economy service provides; one currency. */
public class VaultBackend implements EconomyBackend {
    private final JavaPlugin plugin;
    private Economy economy;

    public VaultBackend(JavaPlugin plugin) {
        this.plugin = plugin;
        hook();
    }

    private void hook() {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            return;
        }
        RegisteredServiceProvider<Economy> rsp =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        economy = rsp == null ? null : rsp.getProvider();
    }

    @Override
    public boolean isAvailable(Currency currency) {
        return economy != null;
    }

    @Override
    public double getBalance(Player p, Currency currency) {
        if (economy == null) return 0.0;
        return economy.getBalance(p);
    }

    @Override
    public boolean has(Player p, Currency currency, double amount) {
        return economy != null && getBalance(p, currency) >= amount;
    }

    @Override
    public boolean withdraw(Player p, Currency currency, double amount) {
        return economy != null && economy.withdrawPlayer(p, amount).transactionSuccess();
    }

    @Override
    public boolean deposit(Player p, Currency currency, double amount) {
        return economy != null && economy.depositPlayer(p, amount).transactionSuccess();
    }

    @Override
    public String format(Currency currency, double amount) {
        if (economy == null) return String.valueOf(amount);
        return economy.format(amount);
    }
}
