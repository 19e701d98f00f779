/*
 * Holds the settings of a numeric comparison component with two children, one at TRUE_INDEX and
 * one at FALSE_INDEX. It compares a first property against either a fixed BigDecimal value or a
 * second property, using an integer operator code. addChild reads the settings from named property
 * elements, and marshal writes them back under the type numberComparison, so the property names in
 * both methods must stay in step. checkValidity takes the rating context from the parent node to
 * confirm that the named properties exist, then validates both children.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

public class ComparisonModel extends RateComponentModel {

    private String firstPropertyName;

    private String secondPropertyName;

    /**
     * Operator code, one of NO_OP, EQ, GR, LE, GEQ or LEQ. NO_OP is also the int default, and
     * checkValidity rejects it.
     */
    private int operator;

    private BigDecimal value;

    /**
     * Child slot for the branch used when the comparison holds; FALSE_INDEX is the other slot, and
     * both must be filled for the model to be valid.
     */
    public static final int TRUE_INDEX = 0;

    public static final int FALSE_INDEX = 1;

    public static final int NO_OP = 0;

    public static final int EQ = 1;

    public static final int GR = 2;

    public static final int LE = 3;

    public static final int GEQ = 4;

    public static final int LEQ = 5;

    public ComparisonModel() {
    }

    public ComparisonModel(String firstPropertyName, String secondPropertyName,
            int operator, BigDecimal value) {
        this.firstPropertyName = firstPropertyName;
        this.secondPropertyName = secondPropertyName;
        this.operator = operator;
        this.value = value;
    }

    public String getFirstPropertyName() {
        return firstPropertyName;
    }

    public void setFirstPropertyName(String propertyName) {
        this.firstPropertyName = propertyName;
    }

    public String getSecondPropertyName() {
        return secondPropertyName;
    }

    public void setSecondPropertyName(String propertyName) {
        this.secondPropertyName = propertyName;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public int getMaxChildCount() {
        return 2;
    }

    public boolean checkValidity() {

        if (getName() == null || getName().equals("")) {
            return false;
        }
        // The context comes from the parent, so the model has to be attached to a parent before it
        // is validated.
        RatingContextDescription context = parent.getContext(this);
        if (firstPropertyName == null || firstPropertyName.equals("")
                || !context.isPropertyValid(firstPropertyName, 0)) {
            return false;
        }
        // A fixed value takes precedence: the second property name is checked only when value is
        // null, so value 10 with an empty second name still passes.
        if (operator == NO_OP) {
            return false;

        } else if (value == null) {
            if (secondPropertyName == null || secondPropertyName.equals("")
                    || !context.isPropertyValid(secondPropertyName, 0)) {
                return false;
            }
            
        }
        // Both branches must be present before either is validated recursively.
        if (getChildAt(FALSE_INDEX) == null || getChildAt(TRUE_INDEX) == null) {
            return false;
        }
        return getChildAt(FALSE_INDEX).checkValidity()
                && getChildAt(TRUE_INDEX).checkValidity();
    }

    public void addChild(String tagName, XMLMarshallable child) {
        if ("property".equals(tagName)) {
            // Property names not matched below are ignored, and the fields keep their earlier
            // values.
            ComponentProperty prop = (ComponentProperty) child;
            if ("firstPropertyName".equals(prop.getName())) {
                firstPropertyName = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("operator".equals(prop.getName())) {
                // The operator arrives as a decimal and is cut to an int, which matches marshal
                // writing it with BigDecimal.valueOf.
                operator = prop.getDecimalValue().intValue();
            } else if ("secondPropertyName".equals(prop.getName())) {
                secondPropertyName = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("value".equals(prop.getName())) {
                value = prop.getDecimalValue();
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
        output.addAttribute("type", "numberComparison");
        ComponentProperty.marshal(output, "firstPropertyName",
                firstPropertyName);
        ComponentProperty.marshal(output, "operator", BigDecimal
                .valueOf(operator));
        ComponentProperty.marshal(output, "secondPropertyName",
                secondPropertyName);
        // Both the fixed value and the second property name are always written; addChild reads
        // each back into its own field.
        ComponentProperty.marshal(output, "value", value);
        marshallChildren(output);
        output.endTag("component");
    }

    private static final long serialVersionUID = -5506921606262620393L;

}
