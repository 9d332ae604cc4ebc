/*
 * Ways a duel can finish, from knockouts and forfeits to cancellations.
 */
package com.calvato.duels.duel;

public enum EndReason {
    KNOCKOUT,
    FORFEIT_MANUAL,
    FORFEIT_DISCONNECT,
    EXPIRED_NO_CONTACT,
    DRAW_TIMEOUT,
    CANCELLED_NO_FUNDS,
    CANCELLED_ADMIN
}
