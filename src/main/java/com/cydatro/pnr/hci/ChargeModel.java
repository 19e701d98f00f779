/*
 * Abstract rate component with at most one child, kept at index 0 as its rate component. It is
 * valid only when it has a non-empty name and RateComponentType finds no invalid component for the
 * charge-component charging-plan location.
 */
package com.cydatro.pnr.hci;

public abstract class ChargeModel extends RateComponentModel {

    public RateComponentModel getRateComponent() {
        return this.getChildAt(0);
    }

    public void setRateComponent(RateComponentModel rcModel) {
        setChild(0, rcModel);
    }

    @Override
    public int getMaxChildCount() {
        return 1;
    }

    @Override
    public boolean checkValidity() {
        return (getName() != null && getName().length() > 0) &&
            RateComponentType.getInvalidRateComponent(this, null,
                    RateComponentType.RateComponentLocation.chargeComponentChargingPlan) == null;
    }
}
