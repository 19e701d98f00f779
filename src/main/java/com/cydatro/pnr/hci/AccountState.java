package com.cydatro.pnr.hci;

/**
 * The current state of an {@link AccountModel}.
 * 
 */
public enum AccountState {

    /**
     * Account is active, index {@code 0}.
     */
    ACTIVE("active", (short) 0),

    /**
     * Account is blocked, index {@code 1}.
     */
    BLOCKED("blocked", (short) 1),

    /**
     * Account is locked, index {@code 2}.
     */
    LOCKED("locked", (short) 2),

    /**
     * Account is closed, index {@code 3}.
     */
    CLOSED("closed", (short) 3);

    private final String prettyName;
    private final short index;

    /**
     * Index and pretty name must each stay unique, because getFromIndex and parse return the first
     * match.
     */
    AccountState(String prettyName, short index) {
        this.prettyName = prettyName;
        this.index = index;
    }

    public String getPrettyName() {
        return prettyName;
    }

    /**
     * @return the {@link Short} index identifying this {@link AccountState}.
     */
    public short getIndex() {
        return index;
    }

    /**
     * Gets the corresponding {@link AccountState} based on a given {@link String}
     * representation. Returns {@code null} if no corresponding state is found.
     * 
     * @param prettyName
     * @return the parsed {@link AccountState}, or {@code null}.
     */
    public static final AccountState parse(String prettyName) {
        for (final AccountState accountState : AccountState.values()) {
            // The match is exact and case-sensitive. A null or unknown name returns null, since
            // equals(null) is false.
            if (accountState.getPrettyName().equals(prettyName)) {
                return accountState;
            }
        }
        return null;
    }

    /**
     * Gets the corresponding {@link AccountState} based on an index. Returns {@code null} if no
     * corresponding state is found.
     * 
     * @param index
     * @return the parsed {@link AccountState}, or {@code null}.
     */
    public static final AccountState getFromIndex(short index) {
        for (final AccountState accountState : AccountState.values()) {
            // An index outside 0 to 3, for example 4, yields null rather than an exception.
            if (accountState.getIndex() == index) {
                return accountState;
            }
        }
        return null;
    }
}
