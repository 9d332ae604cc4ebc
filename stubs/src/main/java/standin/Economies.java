// Stand-in for Vault and ExcellentEconomy (stubs/): in-memory balances.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;
import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

/** The economies beside the plugin. */
public final class Economies {

    private Economies() {}

    /** Vault's economy: dollars. */
    public static final class Vault implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        public void set(UUID player, double amount) { balances.put(player, amount); }

        @Override public String format(double amount) { return String.format(Locale.ROOT, "$%,.2f", amount); }
        @Override public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
            if (balance < amount) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            balances.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
            balances.put(player.getUniqueId(), balance + amount);
            return new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }

    /** ExcellentEconomy: currencies by id, each with its balances. */
    public static final class Excellent implements ExcellentEconomyAPI {
        private final Map<String, Currency> currencies = new LinkedHashMap<>();

        /** Sets a balance, making the currency if it doesn't exist yet. */
        public void set(String currencyId, UUID player, double amount) {
            currencies.computeIfAbsent(currencyId, Currency::new).balances.put(player, amount);
        }

        @Override public boolean hasCurrency(String id) { return currencies.containsKey(id); }
        @Override public ExcellentCurrency getCurrency(String id) { return currencies.get(id); }

        @Override
        public double getBalance(Player player, String id) {
            Currency c = currencies.get(id);
            return c == null ? 0 : c.balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public boolean withdraw(Player player, String id, double amount) {
            double balance = getBalance(player, id);
            if (!hasCurrency(id) || amount < 0 || balance < amount) return false;
            currencies.get(id).balances.put(player.getUniqueId(), balance - amount);
            return true;
        }

        @Override
        public boolean deposit(Player player, String id, double amount) {
            if (!hasCurrency(id) || amount < 0) return false;
            currencies.get(id).balances.put(player.getUniqueId(), getBalance(player, id) + amount);
            return true;
        }

        private static final class Currency implements ExcellentCurrency {
            private final String id;
            private final Map<UUID, Double> balances = new HashMap<>();

            Currency(String id) { this.id = id; }

            /** "1,250.00 Gems" for the currency "gems". */
            @Override
            public String format(double amount) {
                return String.format(Locale.ROOT, "%,.2f %s", amount, id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1));
            }
        }
    }
}
