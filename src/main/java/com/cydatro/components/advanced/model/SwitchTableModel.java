/*
 * Models a table switch over a property, where each case gives a value or a property to assign,
 * whose type must agree with the computed property's type. Case 0 has no condition; every later
 * case carries an operator and a comparison against either another property or a literal.
 * getContext adds the computed property to the context handed to the single child. Parsing relies
 * on setAttributes clearing the cases and on "casesNumber" arriving before any indexed property,
 * which is the order marshal writes.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;
import java.util.Vector;

public class SwitchTableModel extends RateComponentModel {
	private String propertyName;
	private String computedPropertyName;
	/**
	 * Type code of the computed property; addChild and marshal map 0 to "number" and 1 to
	 * "string".
	 */
	private int computedPropertyType;
	private Vector<TableCase> cases; // vector of TableCase
	private static final long serialVersionUID = -1463476456507925574L;

	public SwitchTableModel() {
		cases = new Vector<TableCase>();
	}

	public SwitchTableModel(String propertyName, String computedPropertyName, int computedPropertyType) {
		this();
		this.propertyName = propertyName;
		this.computedPropertyName = computedPropertyName;
		this.computedPropertyType = computedPropertyType;
	}

	public void setPropertyName(String name) {
		propertyName = name;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setComputedPropertyName(String name) {
		computedPropertyName = name;
	}

	public String getComputedPropertyName() {
		return computedPropertyName;
	}

	public void setComputedPropertyType(int type) {
		computedPropertyType = type;
	}

	public int getComputedPropertyType() {
		return computedPropertyType;
	}

	/**
	 * A null argument becomes a list holding one blank case.
	 */
	public void setCases(Vector<TableCase> cases) {
		if (cases != null) {
			this.cases = cases;
		} else {
			cases = new Vector<TableCase>();
			cases.addElement(new TableCase());
			this.cases = cases;
		}
	}

	public Vector<TableCase> getCases() {
		return this.cases;
	}

	/**
	 * The single child sits at index 0.
	 */
	@Override
	public int getMaxChildCount() {
		return 1;
	}

	@Override
	public boolean checkValidity() {
		if (getName() == null || getName().equals("")) {
			return false;
		}

		// Get declared- Context
		RatingContextDescription context = parent.getContext(this);

		// Test propertyName
		if (propertyName == null || propertyName.equals("")
				|| !(context.isPropertyValid(propertyName, 0) || context
				.isPropertyValid(propertyName, 1))) {
			return false;
		}

		// Test computedPropertyName
		if (computedPropertyName == null || computedPropertyName.equals("")) {
			return false;
		}

		// Test at least a case
		if (cases == null || cases.size() < 1) {
			return false;
		}
		// The type becomes 0 when the property is valid as type 0, and 1 otherwise; the check
		// above guarantees one of the two holds.
		int propertyType = 1;
		if (context.isPropertyValid(propertyName, 0)) {
			propertyType = 0;
		}

		for (int i = 0; i < cases.size(); i++) {
			TableCase tableCase = cases.elementAt(i);
			// Case 0 skips the operator and comparison checks.
			if (i != 0) {
				// Operator 0 is rejected after case 0. Type 0 also rejects operators 6 to 8, and
				// type 1 rejects operators 2 to 5.
				if (tableCase.getOperator() == 0) {
					return false;
				}
				if (propertyType == 0
						&& (tableCase.getOperator() == 6 || tableCase.getOperator() == 7 || tableCase.getOperator() == 8)) {
					return false;
				}
				if ((propertyType == 1)
						&& (tableCase.getOperator() == 2 || tableCase.getOperator() == 3
								|| tableCase.getOperator() == 4 || tableCase.getOperator() == 5)) {
					return false;
				}
				// Without a literal, the comparison needs a property that is valid for the
				// switched property's type. With a literal, type 1 needs a String and type 0 a
				// BigDecimal.
				if (tableCase.getComparisonPropertyValue() == null) {
					if (tableCase.getComparisonPropertyName() == null || tableCase.getComparisonPropertyName().equals("")
							|| !context.isPropertyValid(tableCase.getComparisonPropertyName(), propertyType)) {
						return false;
					}
				} else {
					if (propertyType == 1) {
						if (!(tableCase.getComparisonPropertyValue() instanceof String)) {
							return false;
						}
					} else {
						if (!(tableCase.getComparisonPropertyValue() instanceof BigDecimal)) {
							return false;
						}
					}
				}
			}
			// The same rule applies to the value to set, checked against computedPropertyType.
			if (tableCase.getValueToSet() == null) {
				if (tableCase.getPropertyToSet() == null || tableCase.getPropertyToSet().equals("")
						|| !context.isPropertyValid(tableCase.getPropertyToSet(), computedPropertyType)) {
					return false;
				}
			} else {
				if (computedPropertyType == 1) {
					if (!(tableCase.getValueToSet() instanceof String)) {
						return false;
					}
				} else {
					if (!(tableCase.getValueToSet() instanceof BigDecimal)) {
						return false;
					}
				}
			}
		}

		if (getChildAt(0) == null) {
			return false;
		}
		return getChildAt(0).checkValidity();
	}

	/**
	 * Takes the parent's context for this node and, when a computed name is set, registers that
	 * name with computedPropertyType under the COMPUTED category before returning it.
	 */
	@Override
	public RatingContextDescription getContext(ContextualNode child) {
		RatingContextDescription context = this.parent.getContext(this);
		if (getComputedPropertyName() != null) {
			PropertyDescriptionModel pd = new PropertyDescriptionModel(getComputedPropertyName(), null,
					getComputedPropertyType());
			context.setPropertyDescription(pd, DetailCategory.COMPUTED);
		}
		return context;
	}

	/**
	 * Clears the cases when a new element starts, so the properties parsed after it fill an empty
	 * table.
	 */
	@Override
	public void setAttributes(XMLAttributes atts) {
		super.setAttributes(atts);
		cases.removeAllElements();
	}

	@Override
	public void addChild(String tagName, XMLMarshallable child) {
		if ("property".equals(tagName)) {
			ComponentProperty prop = (ComponentProperty) child;
			// Replaces the table with that many blank cases; indexed properties parsed earlier are
			// lost, and later ones index into this table.
			if ("casesNumber".equals(prop.getName())) {
				int casesNumber = prop.getDecimalValue().intValue();
				cases = new Vector<TableCase>();
				for (int i = 0; i < casesNumber; i++) {
					cases.addElement(new TableCase());
				}
			} else if ("propertyName".equals(prop.getName())) {
				setPropertyName(ComponentProperty.translate(prop.getStringValue()));
			} else if ("computedProperty".equals(prop.getName())) {
				setComputedPropertyName(ComponentProperty.translate(prop.getStringValue()));
			} else if ("computedType".equals(prop.getName())) {
				// Only "number" gives type 0; any other text gives 1.
				if ("number".equals(prop.getStringValue())) {
					setComputedPropertyType(0);
				} else {
					setComputedPropertyType(1);
				}
			} else if (prop.getName().startsWith("pSet")) { // propertySetX
				// The case index is the text after the prefix, so "pSet3" gives case 3. An index
				// past the table size throws from elementAt, and a non-numeric suffix throws from
				// parseInt.
				int index = Integer.parseInt(prop.getName().substring(4));
				TableCase tableCase = cases.elementAt(index);
				tableCase.setPropertyToSet(ComponentProperty.translate(prop.getStringValue()));
			} else if (prop.getName().startsWith("vSet")) { // valueSetX
				int index = Integer.parseInt(prop.getName().substring(4));
				TableCase tableCase = cases.elementAt(index);
				// Property type 0 is stored as a string and 1 as a decimal; other types leave the
				// case unchanged.
				switch (prop.getType()) {
				case 0:
					tableCase.setValueToSet(prop.getStringValue());
					break;
				case 1:
					tableCase.setValueToSet(prop.getDecimalValue());
					break;
				default:
					break;
				}
			} else if (prop.getName().startsWith("pComparison")) { // propertyComparisonX
				// Both comparison prefixes are 11 characters long, so "pComparison12" gives case
				// 12.
				int index = Integer.parseInt(prop.getName().substring(11));
				TableCase tableCase = cases.elementAt(index);
				tableCase.setComparisonPropertyName(ComponentProperty.translate(prop.getStringValue()));
			} else if (prop.getName().startsWith("vComparison")) { // valueComparisonX
				int index = Integer.parseInt(prop.getName().substring(11));
				TableCase tableCase = cases.elementAt(index);
				switch (prop.getType()) {
				case 0:
					tableCase.setComparisonPropertyValue(prop.getStringValue());
					break;
				case 1:
					tableCase.setComparisonPropertyValue(prop.getDecimalValue());
					break;
				default:
					break;
				}
			} else if (prop.getName().startsWith("operator")) { // operatorX
				// "operator" is 8 characters long; the stored operator is the decimal value
				// truncated to an int.
				int index = Integer.parseInt(prop.getName().substring(8));
				TableCase tableCase = cases.elementAt(index);
				tableCase.setOperator(prop.getDecimalValue().intValue());
			}
		} else {
			super.addChild(tagName, child);
		}
	}

	/**
	 * Writes casesNumber before any indexed property so that addChild sizes the table first. A
	 * computedType other than 0 or 1 writes no computedType property.
	 */
	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", name);
		output.addAttribute("description", description);
		output.addAttribute("type", "switchTable");

		ComponentProperty.marshal(output, "propertyName", propertyName);
		ComponentProperty.marshal(output, "computedProperty", computedPropertyName);
		switch (computedPropertyType) {
		case 0:
			ComponentProperty.marshal(output, "computedType", "number");
			break;
		case 1:
			ComponentProperty.marshal(output, "computedType", "string");
			break;
		default:
			break;
		}
		ComponentProperty.marshal(output, "casesNumber", BigDecimal.valueOf(cases.size()));

		for (int i = 0; i < cases.size(); i++) {
			TableCase tableCase = cases.elementAt(i);
			ComponentProperty.marshal(output, "pSet" + i, tableCase.getPropertyToSet());
			if (tableCase.getValueToSet() != null) {
				// For type 0 the literal is cast to BigDecimal; type 1 writes its string form.
				switch (computedPropertyType) {
				case 0:
					ComponentProperty.marshal(output, "vSet" + i, (BigDecimal) tableCase.getValueToSet());
					break;
				case 1:
					ComponentProperty.marshal(output, "vSet" + i, tableCase.getValueToSet().toString());
					break;
				default:
					break;
				}
			}
			// Only cases after 0 carry an operator and a comparison. A BigDecimal literal is
			// written as a decimal, any other non-null literal by its string form, and a null
			// literal is not written.
			if (i != 0) {
				ComponentProperty.marshal(output, "operator" + i, BigDecimal.valueOf(tableCase.getOperator()));
				ComponentProperty.marshal(output, "pComparison" + i, tableCase.getComparisonPropertyName());
				if (tableCase.getComparisonPropertyValue() instanceof BigDecimal) {
					ComponentProperty.marshal(output, "vComparison" + i, (BigDecimal) tableCase.getComparisonPropertyValue());
				} else {
					if (tableCase.getComparisonPropertyValue() != null) {
						ComponentProperty.marshal(output, "vComparison" + i, tableCase.getComparisonPropertyValue().toString());
					}
				}
			}
		}

		marshallChildren(output);
		output.endTag("component");
	}
}
