// Stand-in for Vault's EconomyResponse (stubs/).
package net.milkbowl.vault.economy;

/**
 * Holds only a success flag, unlike Vault's, which also carries amount, balance, response type and
 * error message.
 */
public final class EconomyResponse {

    private final boolean success;

    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() {
        return success;
    }
}
