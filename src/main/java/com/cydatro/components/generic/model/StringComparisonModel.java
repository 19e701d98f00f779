/*
 * A two-way branch component that compares a string property of the rating context with either a
 * literal value or a second string property, using an integer operator code (EQ, PRE, SUF, CON).
 * addChild reads the four settings from "property" elements, and marshal writes them back under
 * the same names before the children. Child 0 is the true branch and child 1 the false branch.
 * checkValidity requires a name, a first property valid as a string, an operator other than NO_OP,
 * an operand and two valid children.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

public class StringComparisonModel extends RateComponentModel {

	public StringComparisonModel() {
	}

	public StringComparisonModel(String propertyName, String propertyName2, int operator,
			String value) {
		this.firstPropertyName = propertyName;
		this.secondPropertyName = propertyName2;
		this.operator = operator;
		this.value = value;
	}

	public String getFirstPropertyName() {
		return firstPropertyName;
	}

	public void setFirstPropertyName(String firstPropertyName) {
		this.firstPropertyName = firstPropertyName;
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getMaxChildCount() {
		// 0 when node is True; 1 when node is False
		return 2;
	}

	public boolean checkValidity() {
		
		if ((getName()==null) || getName().equals("")) {
			return false;
		}
	
		// Validation uses the context the parent hands to this node, so property names are checked
		// against what is in scope at this point of the tree.
		RatingContextDescription rcd = parent.getContext(this);
		
		if ((firstPropertyName==null) || firstPropertyName.equals("") || !rcd.isPropertyValid(firstPropertyName, 1)) {
			return false;
		}
                
        if (operator==NO_OP)
            return false;
		
		// A literal value takes precedence: with value "abc" the second property name is not
		// checked at all, and an empty string still counts as a given value.
		if ((value == null) && ((secondPropertyName==null) || secondPropertyName.equals("") || !rcd.isPropertyValid(secondPropertyName, 1))) {
			return false;
		}
		
		// Both branches must exist and be valid, so a comparison with only one child is rejected.
		if ((getChildAt(FALSE_INDEX) == null) || (getChildAt(TRUE_INDEX) == null) || !getChildAt(FALSE_INDEX).checkValidity() || !getChildAt(TRUE_INDEX).checkValidity()) return false;
	
		return true;
	}

	public void addChild(java.lang.String name,
			com.cydatro.hci.XMLMarshallable child) {
		if ("property".equals(name)) {
			ComponentProperty prop = (ComponentProperty) child;
			if ("firstPropertyName".equals(prop.getName())) {
				// Property names pass through ComponentProperty.translate, whereas the literal
				// value is stored as given.
				firstPropertyName = ComponentProperty.translate(prop.getStringValue());
			} else if ("operator".equals(prop.getName())) {
				// The decimal is truncated to an int, so 1.9 becomes EQ.
				operator = prop.getDecimalValue()
						.intValue();
			} else if ("secondPropertyName".equals(prop.getName())) {
				secondPropertyName = ComponentProperty.translate(prop.getStringValue());
			} else if ("value".equals(prop.getName())) {
				value = prop.getStringValue();
			}
		} else {
			super.addChild(name, child);
		}
	}

	public void marshal(com.cydatro.hci.XMLOutputter out) {
		out.startTag("component");
		out.addAttribute("name", name);
		out.addAttribute("description", description);
		out.addAttribute("type", "stringComparison");
		ComponentProperty.marshal(out, "firstPropertyName", firstPropertyName);
		// The operator is always written, even when it is still the default NO_OP.
		ComponentProperty.marshal(out, "operator", BigDecimal.valueOf(operator));
		ComponentProperty.marshal(out, "secondPropertyName", secondPropertyName);
		ComponentProperty.marshal(out, "value", value);
		marshallChildren(out);
		out.endTag("component");
	}

    private String firstPropertyName;

    private String secondPropertyName;

    private int operator;

    private String value;


	private static final long serialVersionUID = -9101234415196236235L;
    
    public static final int TRUE_INDEX = 0;
    public static final int FALSE_INDEX = 1;
        
    /**
     * Zero is also the default value of the operator field, so a comparison with no operator set
     * fails checkValidity.
     */
    public static final int NO_OP = 0;
    public static final int EQ = 1;
    public static final int PRE = 2;
    public static final int SUF = 3;
    public static final int CON = 4;

}
