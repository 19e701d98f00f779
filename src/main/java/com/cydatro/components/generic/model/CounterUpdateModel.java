/*
 * Holds the settings of a counter update component with a single child. The settings are the
 * counter property to change, an action code, an operand given either as a fixed value or as a
 * property name, and a flag for whether the update applies on reservation. addChild reads them
 * from named property elements, and marshal writes them back under the type counterUpdate.
 * checkValidity uses the parent's rating context to confirm that the counter and operand
 * properties exist, then validates the child at index 0.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

public class CounterUpdateModel extends RateComponentModel {

    private String propertyName;

    private String counterPropertyName;

    private BigDecimal value;

    private int action;

    /**
     * Starts as true, so a model built with the no-argument constructor, or read from XML that has
     * no updateOnReservation property, keeps updates on reservation.
     */
    private boolean updateOnReservation = true;

    /**
     * Action codes. RESET needs no operand, while SET, INC and DEC each need a value or an operand
     * property name.
     */
    public static final int RESET = 0;

    public static final int SET = 1;

    public static final int INC = 2;

    public static final int DEC = 3;

    public CounterUpdateModel() {
    }

    public CounterUpdateModel(String propertyName, String counterPropertyName,
            BigDecimal value, int action, boolean updateOnReservation) {
        this.propertyName = propertyName;
        this.counterPropertyName = counterPropertyName;
        this.value = value;
        this.action = action;
        this.updateOnReservation = updateOnReservation;
    }

    public String getCounterPropertyName() {
        return counterPropertyName;
    }

    public void setCounterPropertyName(String name) {
        this.counterPropertyName = name;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String name) {
        this.propertyName = name;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public boolean isUpdatedOnReservation() {
        return updateOnReservation;
    }

    public void setUpdateOnReservation(boolean state) {
        this.updateOnReservation = state;
    }

    public int getMaxChildCount() {
        return 1;
    }

    public boolean checkValidity() {

        if (getName() == null || getName().equals("")) {
            return false;
        }
        // Without a parent there is no context to check property names against, so the model
        // counts as invalid.
        if (parent == null) {
            return false;
        }
        RatingContextDescription context = parent.getContext(this);
        if (counterPropertyName == null || counterPropertyName.equals("")
                || !context.isPropertyValid(counterPropertyName, 0)) {
            return false;
        }

        // Any action code outside 0 to 3, such as 4, reaches the default case and makes the model
        // invalid.
        switch (action) {
        case RESET:
            break;
        case SET:
        case INC:
        case DEC:
            // A non-null value is enough on its own, and the property name is checked only when
            // value is null, so SET with value 5 and no property name passes.
            if (value == null) {
                if (propertyName == null || propertyName.equals("")
                            || !context.isPropertyValid(propertyName, 0)) {
                    return false;
                }
            }
            break;
        default:
            return false;
        }

        // The single child slot is index 0, matching getMaxChildCount of 1.
        if (getChildAt(0) == null) {
            return false;
        }
        return getChildAt(0).checkValidity();
    }

    public void addChild(String tagName, XMLMarshallable child) {
        if ("property".equals(tagName)) {
            ComponentProperty prop = (ComponentProperty) child;
            if ("counterPropertyName".equals(prop.getName())) {
                counterPropertyName = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("action".equals(prop.getName())) {
                // intValue drops any fraction, so the action always reads back as a whole code.
                action = prop.getDecimalValue().intValue();
            } else if ("propertyName".equals(prop.getName())) {
                propertyName = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("value".equals(prop.getName())) {
                value = prop.getDecimalValue();
            } else if ("updateOnReservation".equals(prop.getName())) {
                updateOnReservation = prop.getBooleanValue();
            }
        } else {
            super.addChild(tagName, child);
        }
    }

    public void marshal(XMLOutputter output) {
        output.startTag("component");
        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "counterUpdate");
        ComponentProperty.marshal(output, "counterPropertyName",
                counterPropertyName);
        ComponentProperty.marshal(output, "action", BigDecimal.valueOf(action));
        ComponentProperty.marshal(output, "propertyName", propertyName);
        ComponentProperty.marshal(output, "value", value);
        // The flag is written so that a false setting survives a read-back through addChild
        // instead of returning to the starting value of true.
        ComponentProperty.marshal(output, "updateOnReservation", updateOnReservation);

        marshallChildren(output);
        output.endTag("component");
    }
    
    /**
     * Returns true only when the counter property name starts with counter_transient; a null name
     * gives false.
     */
    public boolean isCounterTransient() {
        if (counterPropertyName != null && counterPropertyName.startsWith("counter_transient")) {
            return true;
        } else {
            return false;
        }
    }

    private static final long serialVersionUID = 2241669801929116759L;

}
