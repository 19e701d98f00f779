/*
 * Holds the settings of a component that measures the time between a start date property and an
 * end date property, and passes the result to its single child under a duration property name. The
 * duration unit, rounding mode and rounding unit are int codes, and the rounding step and
 * threshold are each given either as a fixed BigDecimal or as a property name. addChild reads
 * these from named property elements, and marshal writes them back under the type duration.
 * getContext adds the duration property to the context for the child. The models in this package
 * get their context through parent.getContext(this), so a child here sees that property when it is
 * validated.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

/**
 * Derived class for describing the duration between two date properties
 */
public class DurationModel extends RateComponentModel  {

    /**
     * Unit codes, from SECONDS at 0 up to DAYS at 3.
     */
    public final static int SECONDS = 0;

    public final static int MINUTES = 1;

    public final static int HOURS = 2;

    public final static int DAYS = 3;

    public final static int ROUND_UP = 0;

    public final static int ROUND_DOWN = 1;

    public final static int ROUND_NEAREST = 2;

    private int durationUnit;

    /**
     * Fixed rounding step. When it is null, roundingStepPropertyName must name a valid property
     * instead.
     */
    private BigDecimal roundingStep;

    private String roundingStepPropertyName;

    private int roundingUnit;

    private int rounding;

    /**
     * Fixed threshold. When it is null, thresholdPropertyName must name a valid property instead.
     */
    private BigDecimal threshold;

    private String thresholdPropertyName;

    private String startProperty;

    private String endProperty;

    /**
     * Name under which getContext registers the computed duration for the child.
     */
    private String durationProperty;

    public DurationModel() {
    }

    /**
     * The roundingMode argument is stored in the field rounding, which addChild and marshal handle
     * under the property name rounding.
     */
    public DurationModel(int durationUnit, int roundingMode, int roundingUnit,
            BigDecimal roundingStep, String roundingStepPropertyName,
            BigDecimal threshold, String thresholdPropertyName,
            String startPropertyName, String endPropertyName,
            String durationPropertyName) {
        this.durationUnit = durationUnit;
        this.rounding = roundingMode;
        this.roundingUnit = roundingUnit;
        this.roundingStep = roundingStep;
        this.roundingStepPropertyName = roundingStepPropertyName;
        this.threshold = threshold;
        this.thresholdPropertyName = thresholdPropertyName;
        this.startProperty = startPropertyName;
        this.endProperty = endPropertyName;
        this.durationProperty = durationPropertyName;
    }

    public int getDurationUnit() {
        return durationUnit;
    }

    public void setDurationUnit(int unit) {
        this.durationUnit = unit;
    }

    public int getRoundingMode() {
        return rounding;
    }

    public void setRoundingMode(int mode) {
        this.rounding = mode;
    }

    public int getRoundingUnit() {
        return roundingUnit;
    }

    public void setRoundingUnit(int unit) {
        this.roundingUnit = unit;
    }

    public BigDecimal getRoundingStep() {
        return roundingStep;
    }

    public void setRoundingStep(BigDecimal step) {
        this.roundingStep = step;
    }

    public String getRoundingStepPropertyName() {
        return roundingStepPropertyName;
    }

    public void setRoundingStepPropertyName(String propertyName) {
        this.roundingStepPropertyName = propertyName;
    }

    public BigDecimal getThreshold() {
        return threshold;
    }

    public void setThreshold(BigDecimal threshold) {
        this.threshold = threshold;
    }

    public String getThresholdPropertyName() {
        return thresholdPropertyName;
    }

    public void setThresholdPropertyName(String propertyName) {
        this.thresholdPropertyName = propertyName;
    }

    public String getStartDatePropertyName() {
        return startProperty;
    }

    public void setStartDatePropertyName(String property) {
        this.startProperty = property;
    }

    public String getEndDatePropertyName() {
        return endProperty;
    }

    public void setEndDatePropertyName(String property) {
        this.endProperty = property;
    }

    public String getDurationPropertyName() {
        return durationProperty;
    }

    public void setDurationPropertyName(String property) {
        this.durationProperty = property;
    }

    public int getMaxChildCount() {
        return 1;
    }

    public boolean checkValidity() {
        if (getName() == null || getName().equals("")) {
            return false;
        }
        // Start and end are checked with code 2, the same code DateComparisonModel uses for its
        // date properties.
        RatingContextDescription context = parent.getContext(this);
        if (startProperty == null || startProperty.equals("")
                || !context.isPropertyValid(startProperty, 2)) {
            return false;
        }
        if (endProperty == null || endProperty.equals("")
                || !context.isPropertyValid(endProperty, 2)) {
            return false;
        }
        // The duration property only needs to be non-empty. It is not checked against the parent
        // context, because this model adds it in getContext.
        if (durationProperty == null || durationProperty.equals("")) {
            return false;
        }
        // A fixed step wins when present, and the step property name is checked only when
        // roundingStep is null.
        if (getRoundingStep() == null) {
            if (getRoundingStepPropertyName() == null
                    || getRoundingStepPropertyName().equals("")
                    || !context.isPropertyValid(getRoundingStepPropertyName(), 0)) {
                return false;
            }
        } else if (getRoundingStep().compareTo(BigDecimal.valueOf(1)) < 0) {
            return false;
        }
        if (getThreshold() == null) {
            if (getThresholdPropertyName() == null
                    || getThresholdPropertyName().equals("")
                    || !context.isPropertyValid(getThresholdPropertyName(), 0)) {
                return false;
            }
        } else if (getThreshold().compareTo(BigDecimal.valueOf(0)) < 0) {
            return false;
        }
        // The one child slot is index 0, matching getMaxChildCount of 1.
        if (getChildAt(0) == null) {
            return false;
        }
        return getChildAt(0).checkValidity();
    }

    /**
     * Starts from the parent's context and adds a PropertyDescriptionModel for the duration
     * property, filed under DetailCategory.COMPUTED. When the duration name is null, the parent's
     * context is returned without that addition.
     */
    public RatingContextDescription getContext(ContextualNode child) {
        RatingContextDescription context = parent.getContext(this);
        if (durationProperty != null) {
            PropertyDescriptionModel pd = new PropertyDescriptionModel(
                    durationProperty, null, 0);
            // setPropertyDescription is called on the object the parent returned. Whether the
            // parent's own context also gains the entry therefore depends on whether the parent
            // hands out a fresh object.
            context.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        return context;
    }

    public void addChild(String tagName, XMLMarshallable child) {
        if ("property".equals(tagName)) {
            ComponentProperty prop = (ComponentProperty) child;
            if ("startProperty".equals(prop.getName())) {
                startProperty = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("endProperty".equals(prop.getName())) {
                endProperty = ComponentProperty.translate(prop.getStringValue());
            } else if ("unit".equals(prop.getName())) {
                // The duration unit is read under the property name unit rather than durationUnit,
                // and marshal writes it under the same name.
                durationUnit = prop.getDecimalValue().intValue();
            } else if ("rounding".equals(prop.getName())) {
                rounding = prop.getDecimalValue().intValue();
            } else if ("roundingStep".equals(prop.getName())) {
                roundingStep = prop.getDecimalValue();
            } else if ("roundingStepPropertyName".equals(prop.getName())) {
                roundingStepPropertyName = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("threshold".equals(prop.getName())) {
                threshold = prop.getDecimalValue();
            } else if ("thresholdPropertyName".equals(prop.getName())) {
                thresholdPropertyName = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("roundingUnit".equals(prop.getName())) {
                roundingUnit = prop.getDecimalValue().intValue();
            } else if ("durationProperty".equals(prop.getName())) {
                durationProperty = ComponentProperty.translate(prop
                        .getStringValue());
            }
        } else {
            // Any tag other than property is passed to the base class.
            super.addChild(tagName, child);
        }
    }

    public void marshal(XMLOutputter output) {
        output.startTag("component");
        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "duration");
        ComponentProperty.marshal(output, "startProperty", startProperty);
        ComponentProperty.marshal(output, "endProperty", endProperty);
        // The int codes are written as BigDecimal and read back by intValue in addChild, so whole
        // codes round-trip exactly.
        ComponentProperty.marshal(output, "unit", BigDecimal
                .valueOf(durationUnit));
        ComponentProperty.marshal(output, "rounding", BigDecimal
                .valueOf(rounding));
        ComponentProperty.marshal(output, "roundingStep", roundingStep);
        ComponentProperty.marshal(output, "roundingStepPropertyName",
                roundingStepPropertyName);
        ComponentProperty.marshal(output, "threshold", threshold);
        ComponentProperty.marshal(output, "thresholdPropertyName",
                thresholdPropertyName);
        ComponentProperty.marshal(output, "roundingUnit", BigDecimal
                .valueOf(roundingUnit));
        // The duration name is written last among the properties, and addChild reads it back
        // through ComponentProperty.translate like the start and end names.
        ComponentProperty.marshal(output, "durationProperty", durationProperty);

        marshallChildren(output);
        output.endTag("component");
    }

    private static final long serialVersionUID = -4399077730086080113L;

}
