/*
 * Extends the refill recurring rate with prepaid and prorata settings. setAttributes reads them
 * from XML, accepting camel-case or lower-case names for most of them. marshallAttributes writes
 * them back under the camel-case names, before the parent's attributes. checkValidity requires a
 * complete prorata description whenever proratable is set. getContext adds the recurring refund
 * and prorata keys to the inherited context.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.refilllogic.hci.RefillRecurringRateModel;

import java.math.BigDecimal;

/**
 * This class is given a technical description of a price depending on a
 * periodicity.
 */
public class RecurringRateModel extends RefillRecurringRateModel {

    public RecurringRateModel() {
        super();
    }

    /** @hci.property */
    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    /** @hci.property */
    public boolean isPrepaid() {
        return this.prepaid;
    }

    /** @hci.property */
    public int getPrepaidPeriods() {
        return prepaidPeriods;
    }

    /** @hci.property */
    public void setPrepaidPeriods(int periods) {
        prepaidPeriods = periods;
    }

    /** @hci.property */
    public void setProratable(boolean proratable) {
        this.proratable = proratable;
    }

    /** @hci.property */
    public boolean isProratable() {
        return this.proratable;
    }

    /** @hci.property */
    public void setProrata(ProrataModel p) {
        prorata = p;
    }

    /** @hci.property */
    public ProrataModel getProrata() {
        return prorata;
    }

    /**
     * The parent's validity is checked first. A proratable rate then needs a ProrataModel with a
     * rounding step, and also a fraction when the fraction is marked as defined.
     */
    public boolean checkValidity() {
        if(!super.checkValidity())
            return false;
        if(proratable) {
            if(prorata == null)
                return false;
            if(prorata.getRoundingStep() == null)
                return false;
            if(prorata.isFractionDefined() && prorata.getFraction() == null)
                return false;
        }
        return true;
    }

    /**
     * Takes the parent's context and registers RECURRING_REFUND and RECURRING_PRORATA with value
     * type 1 under DetailCategory.DEFAULT.
     */
    @Override
    public RatingContextDescription getContext(ContextualNode child) {
      RatingContextDescription context = super.getContext(child);
      context.setPropertyDescription(RatingContextDescription.RECURRING_REFUND, 1, DetailCategory.DEFAULT);
      context.setPropertyDescription(RatingContextDescription.RECURRING_PRORATA, 1, DetailCategory.DEFAULT);
      return context;
    }


    public void setAttributes(XMLAttributes attributes) {
        super.setAttributes(attributes);
        prepaid = attributes.getBooleanValue("prepaid");
        // The count is reset before reading, so a non-prepaid rate always ends with zero periods.
        // A decimal value is truncated by intValue, so 2.9 gives 2.
        prepaidPeriods = 0;
        if(prepaid) {
            // attribute names are accepted in both camel case and lower case
            BigDecimal prepaidPeriodsDecimal = attributes.getDecimalValue("prepaidPeriods");
            if (prepaidPeriodsDecimal == null) prepaidPeriodsDecimal = attributes.getDecimalValue("prepaidperiods");

            if (prepaidPeriodsDecimal != null) {
                prepaidPeriods = prepaidPeriodsDecimal.intValue();
            }
        }
        proratable = attributes.getBooleanValue("prorata");
        BigDecimal roundingMode = attributes.getDecimalValue("roundingMode");
        if (roundingMode == null) roundingMode = attributes.getDecimalValue("roundingmode");
        // A ProrataModel is created only when prorata is true and a rounding mode is present.
        // Otherwise the existing prorata object is left unchanged. On a new instance it stays
        // null, which makes checkValidity fail for a proratable rate.
        if(proratable && roundingMode != null) {
            prorata = new ProrataModel();
            BigDecimal timeUnit= attributes.getDecimalValue("timeUnit");
            if (timeUnit == null) timeUnit = attributes.getDecimalValue("timeunit");
            // Without a timeUnit attribute, the ProrataModel keeps the time unit its constructor
            // set.
            if(timeUnit != null) {
                prorata.setTimeUnit(timeUnit.intValue());
            }
            prorata.setRoundingMode(roundingMode.intValue());
            BigDecimal roundingStep= attributes.getDecimalValue("roundingStep");
            if (roundingStep == null) roundingStep = attributes.getDecimalValue("roundingstep");
            // The rounding step is stored even when it is null, so a missing rounding step also
            // makes checkValidity fail.
            prorata.setRoundingStep(roundingStep);
            BigDecimal fraction = attributes.getDecimalValue("fraction");
            if(fraction != null) {
                prorata.setFraction(fraction);
                prorata.setFractionDefined(true);
            }
            // Only the camel-case spelling is read here, with no lower-case fallback.
            prorata.setSplitRefund(attributes.getBooleanValue("splitRefund"));
        }
    }

    protected void marshallAttributes(XMLOutputter outputter) {
        outputter.addBooleanAttribute("prepaid", prepaid);
        // prepaidPeriods is written only when it is positive. setAttributes reads a missing value
        // as 0, so a zero count still survives a round trip.
        if(prepaid && prepaidPeriods > 0) {
            outputter.addDecimalAttribute("prepaidPeriods", BigDecimal.valueOf(prepaidPeriods));
        }
        outputter.addBooleanAttribute("prorata", proratable);
        // The prorata attributes are written only when a ProrataModel exists, which matches the
        // condition under which setAttributes creates one.
        if(proratable && prorata != null) {
            outputter.addDecimalAttribute("timeUnit", BigDecimal.valueOf(prorata.getTimeUnit()));
            outputter.addDecimalAttribute("roundingMode", BigDecimal.valueOf(prorata.getRoundingMode()));
            outputter.addDecimalAttribute("roundingStep", prorata.getRoundingStep());
            outputter.addDecimalAttribute("fraction", prorata.getFraction());
            outputter.addBooleanAttribute("splitRefund", prorata.isSplitRefund());
        }
        super.marshallAttributes(outputter);
    }

    protected String getTagName() {
        return TAG_NAME;
    }

    private boolean prepaid = false;
    private int prepaidPeriods;
    private boolean proratable = false;
    private ProrataModel prorata;

    public static final String TAG_NAME = "recurring";
}
