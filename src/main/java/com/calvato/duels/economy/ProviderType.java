package com.calvato.duels.economy;

/** The economy plugin providing a currency's balances and transaction handling. */
public enum ProviderType {
    VAULT,
    EXCELLENTECONOMY
}
