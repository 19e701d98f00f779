package com.cydatro.pnr.hci;

import com.cydatro.util.Utilities;

/**
 * The type of account of a charging plan.
 * 
 */
public enum ChargingPlanAccountType {

    /**
     * Ids and pretty names must stay unique, because both lookups return the first match.
     */
    POSTPAID("postpaid", 0),
    PREPAID("prepaid", 1);

    private final String prettyName;
    private final int id;

    private ChargingPlanAccountType(String prettyName, int id) {
        this.prettyName = prettyName;
        this.id = id;
    }

    /**
     * @return a pretty String representation.
     */
    public String getPrettyName() {
        return prettyName;
    }

    /**
     * @return the integer identifier of the account type.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the account type.
     * 
     * @param prettyName a pretty string representation of account type.
     * @return the {@link ChargingPlanAccountType}, or {@code null} if <em>prettyName</em> is
     *         empty or invalid.
     */
    public static final ChargingPlanAccountType getAccountTypeFromPrettyName(String prettyName) {
        // Check for null or empty.
        if (!Utilities.isEmpty(prettyName)) {
            // Map between pretty name and types.
            for (final ChargingPlanAccountType item : values()) {
                // The match is case-sensitive, so "Prepaid" returns null.
                if (item.getPrettyName().equals(prettyName)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Gets the account type.
     * 
     * @param accountTypeId the integer identifier of the account type (0 or 1).
     * @return the {@link ChargingPlanAccountType}, or {@code null} if <em>accountTypeId</em> is
     *         invalid.
     */
    public static final ChargingPlanAccountType getAccountTypeFromId(int accountTypeId) {
        // Any id other than 0 or 1, for example 2, returns null.
        for (final ChargingPlanAccountType item : values()) {
            if (item.getId() == accountTypeId) {
                return item;
            }
        }
        return null;
    }
}
