package link.systemlukas.streakrewards.service;

import link.systemlukas.streakrewards.logic.PlayerData;

/** Result of a claim attempt, reported back to the GUI. */
public record ClaimOutcome(ClaimOutcome.Type type, int day, PlayerData data) {

    public enum Type {SUCCESS, ALREADY_CLAIMED, BUSY, NO_DATA, ERROR}

    /**
     * Non-success outcomes always carry day 0 and no data.
     */
    static ClaimOutcome of(Type type) {
        return new ClaimOutcome(type, 0, null);
    }
}
