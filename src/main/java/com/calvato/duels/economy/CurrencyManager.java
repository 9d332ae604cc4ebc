/*
 * Reads the currencies section of the plugin config into Currency objects, attaches each one to a
 * Vault or ExcellentEconomy backend, and serves them by case-insensitive id. load must run before
 * any lookup, and each call replaces both backends and every stored currency, so availability is
 * detected again on reload. Enabled currencies are kept even when their economy is missing, so
 * getAll and getAvailable differ exactly by current backend availability.
 */
package com.calvato.duels.economy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads enabled currencies from config.yml and provides lookup, including each currency's
 * minimum/maximum stake limits.
 */
public class CurrencyManager {
    private final JavaPlugin plugin;
    /**
     * Insertion order follows the config keys and sets the order both list methods return; keys
     * are stored lowercased.
     */
    private final Map<String, Currency> currencies = new LinkedHashMap<>();

    private VaultBackend vaultBackend;
    private ExcellentEconomyBackend excellentEconomyBackend;

    public CurrencyManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Clearing first means that a reload with a missing or emptied section leaves no
        // currencies.
        currencies.clear();

        // Instantiate backends at load.
        this.vaultBackend = new VaultBackend(plugin);
        this.excellentEconomyBackend = new ExcellentEconomyBackend(plugin);

        ConfigurationSection root = plugin.getConfig().getConfigurationSection("currencies");
        if (root == null) {
            plugin.getLogger().warning("No 'currencies' section found in config.yml - no currencies loaded.");
            return;
        }

        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            if (section == null) continue;
            // Entries that are not sections, or that lack enabled: true, are skipped without a
            // warning.
            if (!section.getBoolean("enabled", false)) continue;

            String displayName = section.getString("display-name", id);
            // Case and surrounding spaces are ignored, so " vault " becomes VAULT; anything that
            // does not name a ProviderType logs a warning and skips the entry.
            String providerRaw = section.getString("provider", "VAULT").trim().toUpperCase();
            ProviderType providerType;
            try {
                providerType = ProviderType.valueOf(providerRaw);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Currency '" + id + "' has invalid provider '" + providerRaw + "' - skipping.");
                continue;
            }
            String currencyId = section.getString("currency-id", id);
            // An unknown material name falls back to a gold nugget icon.
            Material icon = Material.matchMaterial(section.getString("icon", "GOLD_NUGGET"));
            if (icon == null) icon = Material.GOLD_NUGGET;
            double minStake = section.getDouble("min-stake", 1);
            double maxStake = section.getDouble("max-stake", 1_000_000);
            List<Double> quickAmounts = new ArrayList<>();
            // Non-numeric list entries are dropped, so [10, "abc", 2.5] gives [10.0, 2.5]; a
            // missing list uses 10, 100, 1000 and 10000.
            for (Object o : section.getList("quick-amounts", List.of(10, 100, 1000, 10000))) {
                if (o instanceof Number n) quickAmounts.add(n.doubleValue());
            }

            Currency currency = new Currency(id, displayName, providerType, currencyId,
                    icon, minStake, maxStake, quickAmounts);
            // EXCELLENTECONOMY is the only other ProviderType, so every non-Vault currency gets
            // the ExcellentEconomy backend.
            currency.setBackend(providerType == ProviderType.VAULT ? vaultBackend : excellentEconomyBackend);

            // warn if enabled in config but its plugin isnt available yet.
            if (!currency.isAvailable()) {
                plugin.getLogger().warning("Currency '" + id + "' (" + providerType
                        + ") is enabled in config.yml but its economy plugin/currency isn't available yet. "
                        + "It will be hidden from menus until it is.");
            }
            // Ids that differ only in case share one key, so a later entry replaces an earlier
            // one.
            currencies.put(id.toLowerCase(), currency);
        }

        plugin.getLogger().info("Loaded " + currencies.size() + " currency(ies): "
                + String.join(", ", currencies.keySet()));
    }

    public Optional<Currency> get(String id) {
        // Lowercasing the argument matches how load stored the keys, so "Gold" finds "gold".
        return Optional.ofNullable(currencies.get(id.toLowerCase()));
    }

    /** Only currencies whose backend currently reports them as available. */
    public List<Currency> getAvailable() {
        List<Currency> result = new ArrayList<>();
        for (Currency c : currencies.values()) {
            if (c.isAvailable()) result.add(c);
        }
        return result;
    }

    /** All enabled currencies regardless of backend availability */
    public List<Currency> getAll() {
        return new ArrayList<>(currencies.values());
    }
}
