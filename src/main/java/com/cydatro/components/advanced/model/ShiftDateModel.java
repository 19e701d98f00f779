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
 * This class is used to represent the Shift Date component. It is independent
 * from the HCI module. It provides an unmarshalling method and a marshalling
 * one.
 * Shift Date component description:
 * Default values and datatype restrictions for the different properties :
 * - dateName is mandatory. It is stored as a String. There is no default value.
 *    Forbidden values : null, ''
 * - duration is optional. It is stored as a Big Decimal. There is no default value.
 * - durationName is optional. It is stored as a String. There is no default value.
 *    Either duration or durationName must be set.
 * - durationUnit is stored as an Integer. The default value is SECONDS.
 * - forward is stored as a Boolean. The default value is false.
 * - computed name is mandatory. It is stored as a String. There is no default value.
 * - contextual components : one.
 */
public class ShiftDateModel extends RateComponentModel {

    /**
     * Enumeration constants to be used as the duration unit
     */
    public static final int SECONDS = 0;
    /**
     * The duration units share their first four codes with ProrataModel's rounding units and add
     * MONTHS and YEARS.
     */
    public static final int MINUTES = 1;
    public static final int HOURS = 2;
    public static final int DAYS = 3;
    public static final int MONTHS = 4;
    public static final int YEARS = 5;

    /**
     * The name of the date property on which the shift will be computed.
     */
    private String dateName;
    /**
     * The name of property that will be given the computed value
     */
    private String computedName;
    /**
     * the duration of the shift
     */
    private BigDecimal duration;
    /**
     * if the duration is defined not as a constant, it can be one property.
     */
    private String durationName;
    /**
     * one of the enumeration constants, to set the unit of the duration
     */
    private int durationUnit;
    /**
     * True if it is to go forward.
     */
    private boolean forward;


    /**
     * Default constructor.
     */
    public ShiftDateModel() {
    }

    /**
     * Values are stored without checks; checkValidity applies the documented restrictions.
     */
    public ShiftDateModel(String dateName, String computedName, BigDecimal duration, String durationName, int durationUnit, boolean forward) {
        this.dateName = dateName;
        this.computedName = computedName;
        this.duration = duration;
        this.durationName = durationName;
        this.durationUnit = durationUnit;
        this.forward = forward;
    }

    public String getDateName() {
        return dateName;
    }
    public void setDateName(String name) {
        this.dateName = name;
    }

    public String getComputedName() {
        return computedName;
    }
    public void setComputedName(String name) {
        this.computedName = name;
    }

    public BigDecimal getDuration() {
        return duration;
    }
    public void setDuration(BigDecimal duration) {
        this.duration = duration;
    }

    public String getDurationName() {
        return durationName;
    }
    public void setDurationName(String name) {
        this.durationName = name;
    }

    public int getDurationUnit() {
        return durationUnit;
    }
    public void setDurationUnit(int unit) {
        this.durationUnit = unit;
    }

    public boolean isForward() {
        return forward;
    }
    public void setForward(boolean forward) {
        this.forward = forward;
    }

    /** {@inheritDoc} */
    @Override
    public int getMaxChildCount() {
        return 1;
    }

    /**
     * Checks the validity of the internal datas and of the child node.
     *
     * @return true if the internal data of this node are valid.
     */
    @Override
    public boolean checkValidity() {
        // Requires a parent, because the date property is checked against the parent's context.
        RatingContextDescription context = parent.getContext(this);

        // Check the source date name
        if ((dateName == null) || dateName.equals("")) {
            return false;
        }
        // The source date must be valid for code 2, the same code getContext declares for this
        // component's computed property.
        if (!context.isPropertyValid(dateName, 2)) {
            return false;
        }
        if ((computedName == null) || computedName.equals("")) {
            return false;
        }
        // At least one of duration and durationName is required, and both may be set. The sign and
        // size of duration are not checked, so 0 or a negative value passes.
        if (duration == null && (durationName == null || durationName.equals(""))) {
            return false;
        }
        // The single child is mandatory, and its validity is part of this node's validity.
        if (this.getChildAt(0) != null) {
            if (!this.getChildAt(0).checkValidity()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the deep rating context for a child. Overriden implementations of this method should always return a new
     * object (for example a copy of a deep cloned object). The returned object must provide the proper contextual
     * datas.
     *
     * @param child
     *            A children of the calling node.
     * @return the rating context description for this child.
     */
    @Override
    public RatingContextDescription getContext(ContextualNode child) {
        RatingContextDescription context =  parent.getContext(this);
        if ((computedName != null) && !computedName.equals("")) {
            // The computed property is exposed to the child under COMPUTED with code 2. When
            // computedName is null or empty, the child sees the parent's context unchanged.
            PropertyDescriptionModel pd = new PropertyDescriptionModel(computedName, null, 2);
                context.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        return context;
    }

    /** {@inheritDoc} */
    @Override
    public void addChild(String tagName, XMLMarshallable child) {
        // Property values are stored as read, without ComponentProperty.translate. Unknown
        // property names are ignored, and other tags go to the superclass.
        if ("property".equals(tagName)) {
            ComponentProperty prop = (ComponentProperty) child;
            if ("dateName".equals(prop.getName())) {
                this.dateName = prop.getStringValue();
            } else if ("computedName".equals(prop.getName())) {
                this.computedName = prop.getStringValue();
            } else if ("duration".equals(prop.getName())) {
                this.duration = prop.getDecimalValue();
            } else if ("durationName".equals(prop.getName())) {
                this.durationName = prop.getStringValue();
            } else if ("durationUnit".equals(prop.getName())) {
                // intValue truncates the decimal, and codes outside SECONDS..YEARS are not
                // rejected here or in checkValidity.
                this.durationUnit = prop.getDecimalValue().intValue();
            } else if ("forward".equals(prop.getName())) {
                this.forward = prop.getBooleanValue();
            }
        } else {
            super.addChild(tagName, child);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void marshal(XMLOutputter output) {
        // Open the component tag
        output.startTag("component");
        // Attributes
        output.addAttribute("name", this.name);
        output.addAttribute("description", this.description);
        output.addAttribute("type", "shiftDate");
        // Properties
        ComponentProperty.marshal(output, "dateName", this.dateName);
        ComponentProperty.marshal(output, "computedName", this.computedName);
        ComponentProperty.marshal(output, "duration", this.duration);
        ComponentProperty.marshal(output, "durationName", this.durationName);
        // The unit is written as a decimal so that addChild can read it back with getDecimalValue.
        ComponentProperty.marshal(output, "durationUnit", BigDecimal.valueOf(this.durationUnit));
        ComponentProperty.marshal(output, "forward", this.forward);
        // Children
        marshallChildren(output);
        // Close the rating component tag
        output.endTag("component");
    }
}
