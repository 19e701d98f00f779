package com.cydatro.components.advanced.model;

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
 * A specific model element of components for units adaptation.
 */
public class TimeAdapterModel extends RateComponentModel {

    /**
     * Constant for seconds units.
     */
    public static final int SECONDS = 0;

    /**
     * Constant for minutes units.
     */
    public static final int MINUTES = 1;

    /**
     * Constant for hours units.
     */
    public static final int HOURS = 2;

    /**
     * Constant for days units.
     */
    public static final int DAYS = 3;


    /**
     * Constant for up rounding mode.
     */
    public static final int ROUND_UP = 0;

    /**
     * Constant for down rounding mode.
     */
    public static final int ROUND_DOWN = 1;

    /**
     * Constant for rounding to the nearest value mode.
     */
    public static final int ROUND_NEAREST = 2;


    // Model properties
    private String sourceDurationName;
    /**
     * Unit codes rise with unit size, from SECONDS (0) to DAYS (3). checkValidity relies on this
     * order when it compares the rounding unit with the target unit.
     */
    private int sourceDurationUnit;
    private String targetDurationName;
    private int targetDurationUnit;

    /**
     * One of ROUND_UP, ROUND_DOWN or ROUND_NEAREST. No setter or reader checks the range.
     */
    private int roundingMode;
    private int roundingUnit;
    /**
     * When non-null this constant is used, and roundingStepName is then not required.
     * checkValidity requires it to be at least 1.
     */
    private BigDecimal roundingStep;
    /**
     * Required only when roundingStep is null. It must then be non-empty.
     */
    private String roundingStepName;

    /**
     * When non-null this constant is used, and thresholdName is then not required. It may be 0 but
     * not negative.
     */
    private BigDecimal threshold;
    private String thresholdName;

    /**
     * Keep this unchanged so that instances serialized earlier can still be read.
     */
    private static final long serialVersionUID = 6851200272582719206L;


    /**
     * Default constructor.
     */
    public TimeAdapterModel() {
        super();
    }


    /**
     * Full constructor.
     *
     * @param sourceDurationName The name of the property giving access to
     * the source duration.
     * @param sourceDurationUnit The unit for the source duration.
     * @param targetDurationName The name of the property giving access to
     * the exported target duration.
     * @param targetDurationUnit The unit for the target duration.
     * @param roundingMode The kind of unit adaptation.
     * @param roundingUnit The unit used for the rounding computation.
     * @param roundingStep The constant rounding step used to adapt the
     * source duration to the target duration.
     * @param roundingStepName The name of the property giving access to the
     * rounding step used to adapt the source duration to the target duration.
     * @param threshold The constant threshold used to adapt the source
     * duration to the target duration.
     * @param thresholdName The name of the property giving access to the
     * threshold used to adapt the source duration to the target duration.
     */
    public TimeAdapterModel(String sourceDurationName,
            int sourceDurationUnit,
            String targetDurationName,
            int targetDurationUnit,
            int roundingMode,
            int roundingUnit,
            BigDecimal roundingStep,
            String roundingStepName,
            BigDecimal threshold,
            String thresholdName) {
        super();
        this.sourceDurationName = sourceDurationName;
        this.sourceDurationUnit = sourceDurationUnit;
        this.targetDurationName = targetDurationName;
        this.targetDurationUnit = targetDurationUnit;
        this.roundingMode = roundingMode;
        this.roundingUnit = roundingUnit;
        this.roundingStep = roundingStep;
        this.roundingStepName = roundingStepName;
        this.threshold = threshold;
        this.thresholdName = thresholdName;
    }


    /**
     * Records the name of the property giving access to the source
     * duration that will be adapted.
     *
     * @param sourceDurationName The name of the property giving access to the
     * source duration.
     */
    public void setSourceDurationName(String sourceDurationName) {
        this.sourceDurationName = sourceDurationName;
    }


    /**
     * Gets the name of the property giving access to the source
     * duration to adapt.
     *
     * @return Returns the name of the property giving access to the
     * source duration.
     */
    public String getSourceDurationName() {
        return sourceDurationName;
    }


    /**
     * Records the unit used for the source duration value.
     * It is used possibly to adapt
     * the source duration to the required target duration unit.
     *
     * @param sourceDurationUnit The unit used for the source duration.
     * @see #getSourceDurationUnit
     */
    public void setSourceDurationUnit(int sourceDurationUnit) {
        this.sourceDurationUnit = sourceDurationUnit;
    }


    /**
     * Gets the unit used for the source duration value.
     *
     * @return Returns the unit used for the source duration.
     */
    public int getSourceDurationUnit() {
        return sourceDurationUnit;
    }


    /**
     * Records the name of the property exported out of the component with
     * the value of the source duration adapted with the target
     * duration unit.
     *
     * @param targetDurationName The name of the property giving access to the
     * exported target duration.
     */
    public void setTargetDurationName(String targetDurationName) {
        this.targetDurationName = targetDurationName;
        return;
    }


    /**
     * Gets the name of the property exported out of the component with
     * the value of the source duration adapted with the target
     * duration unit.
     *
     * @return Returns the name of the property giving access to the
     * exported target duration.
     */
    public String getTargetDurationName() {
        return targetDurationName;
    }


    /**
     * Records the unit used for the exported target duration value.
     * It is used possibly to adapt
     * the source duration to the required value and the target duration unit.
     *
     * @param targetDurationUnit The unit used for the target duration.
     * @see #getTargetDurationUnit
     */
    public void setTargetDurationUnit(int targetDurationUnit) {
        this.targetDurationUnit = targetDurationUnit;
        return;
    }


    /**
     * Gets the unit used for the exported target duration value.
     *
     * @return Returns the unit used for the exported target duration.
     */
    public int getTargetDurationUnit() {
        return targetDurationUnit;
    }


    /**
     * Sets the kind of rounding used to adapt the source duration the
     * target duration. Possible values are the static constants defined
     * in this class.
     *
     * @param roundingMode The kind of rounding used to adapt the source
     * duration the target duration.
     */
    public void setRoundingMode(int roundingMode) {
        this.roundingMode = roundingMode;
    }


    /**
     * Gets the kind of rounding used to adapt the source duration the
     * target duration. Possible values are the static constants defined
     * in this class.
     *
     * @return Returns The kind of rounding used to adapt the source
     * duration the target duration.
     */
    public int getRoundingMode() {
        return roundingMode;
    }


    /**
     * Sets the time unit used for rounding the source duration units.
     *
     * @param roundingUnit The time unit used for rounding the source duration
     * units.
     */
    public void setRoundingUnit(int roundingUnit) {
        this.roundingUnit = roundingUnit;
        return;
    }


    /**
     * Gets the time unit used for rounding the source duration units.
     *
     * @return Returns the time unit used for rounding the source duration
     * units.
     */
    public int getRoundingUnit() {
        return roundingUnit;
    }


    /**
     * Sets the constant rounding step used to adapt the source duration
     * to the target duration.
     *
     * @param roundingStep The constant rounding step used to adapt the
     * source duration to the target duration.
     * @see #getRoundingStep
     */
    public void setRoundingStep(BigDecimal roundingStep) {
        this.roundingStep = roundingStep;
    }


    /**
     * Gets the constant rounding step used to adapt the source duration
     * to the target duration.
     *
     * @return The constant rounding step used to adapt the source duration
     * to the target duration.
     */
    public BigDecimal getRoundingStep() {
        return roundingStep;
    }


    /**
     * Sets the name of the property used at each evaluation to read the
     * rounding step from a context property.
     *
     * @param roundingStepName The default name to use to get the value
     * of the rounding step unit at rating time.
     */
    public void setRoundingStepName(String roundingStepName) {
        this.roundingStepName = roundingStepName;
    }


    /**
     * Gets the name of the property used at each evaluation to read the
     * rounding step from a value get in the global context.
     *
     * @return roundingStepName The default name to use to get the value
     * of the rounding step unit at rating time.
     */
    public String getRoundingStepName() {
        return roundingStepName;
    }


    /**
     * Sets the constant value of the threshold used to adapt the source duration to
     * the target duration.
     *
     * @param threshold The constant value of the threshold used to adapt the
     * source duration to the target duration.
     * @see #getThreshold
     */
    public void setThreshold(BigDecimal threshold) {
        this.threshold = threshold;
    }


    /**
     * Gets the constant value of the threshold used to adapt the source
     * duration to the target duration.
     *
     * @return Returns the constant threshold used to adapt the source duration
     * to the target duration.
     */
    public BigDecimal getThreshold() {
        return threshold;
    }


    /**
     * Sets the name of the property that will be used at rating time to get
     * the value of the threshold used to adapt the source duration to
     * the target duration.
     *
     * @param thresholdName The name of the property that will be used at
     * rating time to get the value of the threshold used to adapt the
     * source duration to the target duration.
     * @see #getThresholdName
     */
    public void setThresholdName(String thresholdName) {
        this.thresholdName = thresholdName;
    }


    /**
     * Gets the name of the property that will be used at rating time to get
     * the value of the threshold used to adapt the source duration to
     * the target duration.
     *
     * @return Returns The name of the property that will be used at
     * rating time to get the value of the threshold used to adapt the
     * source duration to the target duration.
     */
    public String getThresholdName() {
        return thresholdName;
    }


    /**
     * Gets the maximum children of this model.
     *
     * @return Returns 1
     */
    @Override
    public int getMaxChildCount() {
        // The single child is the branch that follows the adaptation. checkValidity requires it to
        // be present.
        return 1;
    }


    /**
     * Checks the validity of this component: all required informations and
     * properties must be not null and valid.
     *
     * @return Returns <code>true</code> if valid else <code>false</code>
     */
    @Override
    public boolean checkValidity() {
        // The parent's context for this node is used, not this model's own getContext. The source
        // must therefore exist upstream, and the target declared here is not visible.
        RatingContextDescription context = parent.getContext(this);

        // Uses the same type code 0 that getContext gives to the declared target property.
        if (sourceDurationName == null || sourceDurationName.equals("") ||
                !context.isPropertyValid(sourceDurationName, 0)) {
            return false;
        }
        // The target name only needs to be non-empty. It is declared by this component, so it is
        // not looked up in the context.
        if (targetDurationName == null || targetDurationName.equals("")) {
            return false;
        }
        // With the ordered unit codes the rounding unit may not be coarser than the target unit.
        // Example: target MINUTES (1) with rounding SECONDS (0) passes, but rounding HOURS (2)
        // fails.
        if (getRoundingUnit() > getTargetDurationUnit()) {
            return false;
        }
        // Either a constant step or a non-empty property name is needed. The name is not checked
        // against the context.
        if (getRoundingStep() == null) {
            if (getRoundingStepName() == null || getRoundingStepName().equals(
                    "")) {
                return false;
            }
        } else {
            // A constant step below 1 is rejected. Example: 0.5 fails, while 1 and 15 pass.
            if (getRoundingStep().compareTo(BigDecimal.valueOf(1)) < 0) {
                return false;
            }
        }
        if (getThreshold() == null) {
            if (getThresholdName() == null ||
                    getThresholdName().equals("")) {
            	return false;
            }
        }
        else {
            // A zero threshold passes, and only negative values are rejected. Example: -1 fails.
            if (getThreshold().compareTo(BigDecimal.valueOf(0)) < 0) {
                return false;
            }
        }

        // The child must exist. Its own validity then decides the result.
        if (getChildAt(0) == null) {
            return false;
        }
        return getChildAt(0).checkValidity();
    }


    /**
     * Gets the context described by this model.
     *
     * @param child The child node to describe.
     *
     * @return context
     */
    @Override
    public RatingContextDescription getContext(ContextualNode child) {
        // The child argument is ignored. Every child sees the parent's context plus the target
        // duration.
        RatingContextDescription context = parent.getContext(this);
        if (targetDurationName != null && !targetDurationName.equals("")) {
            PropertyDescriptionModel pd = new PropertyDescriptionModel(
                    targetDurationName, null, 0);
            // The target is declared as COMPUTED with type code 0, the same code checkValidity
            // uses for the source.
            context.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        return context;
    }


    /**
     * Adds a new object in the children member field.
     *
     * @param elementName The name of attribute to add to.
     * @param subElement The object to add to child.
     */
    @Override
    public void addChild(String elementName, XMLMarshallable subElement) {
        // Each 'property' element sets one field by its name, and unknown names are ignored. Any
        // other element, such as a child component, goes to the superclass.
        if ("property".equals(elementName)) {
            ComponentProperty prop = (ComponentProperty) subElement;
            if ("sourceDuration".equals(prop.getName())) {
                // Property names are passed through ComponentProperty.translate. Numeric values
                // are not.
                sourceDurationName = ComponentProperty.translate(prop.getStringValue());
            } else if ("sourceUnit".equals(prop.getName())) {
                // intValue drops any fraction, so 1.9 is read as unit code 1.
                sourceDurationUnit = prop.getDecimalValue().intValue();
            } else if ("targetDuration".equals(prop.getName())) {
                targetDurationName = ComponentProperty.translate(prop.getStringValue());
            } else if ("targetUnit".equals(prop.getName())) {
                targetDurationUnit = prop.getDecimalValue().intValue();
            } else if ("rounding".equals(prop.getName())) {
                roundingMode = prop.getDecimalValue().intValue();
            } else if ("roundingUnit".equals(prop.getName())) {
                roundingUnit = prop.getDecimalValue().intValue();
            } else if ("roundingStep".equals(prop.getName())) {
                roundingStep = prop.getDecimalValue();
            } else if ("roundingStepPropertyName".equals(prop.getName())) {
                roundingStepName = ComponentProperty.translate(prop.getStringValue());
            } else if ("threshold".equals(prop.getName())) {
                threshold = prop.getDecimalValue();
            } else if ("thresholdPropertyName".equals(prop.getName())) {
                thresholdName = ComponentProperty.translate(prop.getStringValue());
            }
        } else {
            super.addChild(elementName, subElement);
        }
    }


    /**
     * Dumps the model in XML
     *
     * @param output The writer where to write the XML output
     */
    @Override
    public void marshal(XMLOutputter output) {
        // The property names written here must stay identical to those matched in addChild, or a
        // marshalled model will not read back.
        output.startTag("component");

        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "timeAdapter");

        ComponentProperty.marshal(output, "sourceDuration", sourceDurationName);
        // Int codes are written as BigDecimal so that addChild can read them back through
        // getDecimalValue.
        ComponentProperty.marshal(output, "sourceUnit",
                BigDecimal.valueOf(sourceDurationUnit));
        ComponentProperty.marshal(output, "targetDuration", targetDurationName);
        ComponentProperty.marshal(output, "targetUnit",
                BigDecimal.valueOf(targetDurationUnit));

        ComponentProperty.marshal(output, "rounding",
                BigDecimal.valueOf(roundingMode));
        ComponentProperty.marshal(output, "roundingUnit",
                BigDecimal.valueOf(roundingUnit));
        ComponentProperty.marshal(output, "roundingStep", roundingStep);
        ComponentProperty.marshal(output, "roundingStepPropertyName",
                roundingStepName);
        ComponentProperty.marshal(output, "threshold", threshold);
        ComponentProperty.marshal(output, "thresholdPropertyName", thresholdName);

        // Children are written after all properties.
        marshallChildren(output);

        output.endTag("component");
    }
}
