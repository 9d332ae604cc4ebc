/*
 * Holds one configured currency's settings and forwards balance, transfer and formatting calls to
 * the EconomyBackend attached after construction. Until setBackend is called, each operation falls
 * back to a neutral answer: zero balance, false for has, withdraw and deposit, and the plain
 * number for format.
 */
package com.calvato.duels.economy;

import com.calvato.duels.util.Text;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** A configured, enabled currency backed by an EconomyBackend (Vault or ExcellentEconomy). */
public class Currency {
    private final String id;
    private final String displayName;
    private final ProviderType providerType;
    private final String currencyId;
    private final Material icon;
    private final double minStake;
    private final double maxStake;
    private final List<Double> quickAmounts;
    /**
     * Not final because CurrencyManager builds the currency first and attaches a backend
     * afterwards; null means no backend yet.
     */
    private EconomyBackend backend;

    public Currency(String id, String displayName, ProviderType providerType, String currencyId,
                    Material icon, double minStake, double maxStake, List<Double> quickAmounts) {
        this.id = id;
        this.displayName = displayName;
        this.providerType = providerType;
        this.currencyId = currencyId;
        this.icon = icon;
        this.minStake = minStake;
        this.maxStake = maxStake;
        this.quickAmounts = quickAmounts;
    }

    /** Wires this currency to a backend. */
    public void setBackend(EconomyBackend backend) {
        this.backend = backend;
    }

    /** True only if a backend is set and it reports this currency as usable. */
    public boolean isAvailable() {
        return backend != null && backend.isAvailable(this);
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public ProviderType getProviderType() { return providerType; }
    public String getCurrencyId() { return currencyId; }
    public Material getIcon() { return icon; }
    public double getMinStake() { return minStake; }
    /**
     * AmountValidation treats a value of zero or less here as no upper limit.
     */
    public double getMaxStake() { return maxStake; }
    public List<Double> getQuickAmounts() { return quickAmounts; }

    public double getBalance(Player p) {
        return backend == null ? 0.0 : backend.getBalance(p, this);
    }

    /**
     * Returns false instead of calling anything when no backend is attached.
     */
    public boolean has(Player p, double amount) {
        return backend != null && backend.has(p, this, amount);
    }

    public boolean withdraw(Player p, double amount) {
        return backend != null && backend.withdraw(p, this, amount);
    }

    public boolean deposit(Player p, double amount) {
        return backend != null && backend.deposit(p, this, amount);
    }

    /** gets the formatted amount and strips any legacy codes, returning a clean plaintext string. */
    public String format(double amount) {
        // Backend output may carry legacy colour codes, and they are removed so callers get plain
        // text; without a backend, 1500 comes back as "1500.0".
        String raw = backend == null ? String.valueOf(amount) : backend.format(this, amount);
        return Text.stripLegacyCodes(raw);
    }
}
