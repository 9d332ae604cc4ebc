// Stand-in for ExcellentEconomy (stubs/): a currency.
package su.nightexpress.excellenteconomy.api.currency;

/** A currency. */
public interface ExcellentCurrency {

    /** The amount as players read it. */
    String format(double amount);
}
