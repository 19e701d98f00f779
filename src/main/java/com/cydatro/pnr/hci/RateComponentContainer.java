package com.cydatro.pnr.hci;

/**
 * <code>RateComponentContainer</code> defines the methods
 * to find the {@link RateComponentModel} that should be
 * displayed, depending on the context chain it receives.
 */
public interface RateComponentContainer {
    /**
     * Returns the GUI component that should be displayed
     * in this container.
     *
     * @return a GUI rate component
     */
    public RateComponentModel getRateComponent();
}
