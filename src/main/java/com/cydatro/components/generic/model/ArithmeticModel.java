/*
 * An editable description of an arithmetic component. It holds two operands, each either a literal
 * decimal or a property name, an operator code, a rounding mode and decimal count used for
 * division, and the name of the computed property that receives the result. The setters keep each
 * operand in one form: a non-null decimal clears the matching name, and a non-empty name clears
 * the decimal. checkValidity checks the fields against the context description from the parent,
 * getContext adds the computed property for the single child, and addChild and marshal move every
 * field through "property" elements.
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

public class ArithmeticModel extends RateComponentModel {

	public static final int	NO_OPERATOR			= 0;
	public static final int	ADD_OPERATOR			= 1;
	public static final int	SUBTRACT_OPERATOR	= 2;
	public static final int	MULTIPLY_OPERATOR	= 3;
	public static final int	DIVIDE_OPERATOR	= 4;
	public static final int	MODULO_OPERATOR	= 5;
	public static final int	POWER_OPERATOR		= 6;

	public static final int	DEFAULT_DECIMAL_COUNT	= 6;
	public static final int MAX_DECIMAL_COUNT	= 12;

	/**
	 * The first decimal.
	 */
	private BigDecimal firstDecimal;

	/**
	 * The second decimal.
	 */
	private BigDecimal secondDecimal;

	/**
	 * The name of the first property.
	 */
	private String firstPropertyName;

	/**
	 * The name of the second property.
	 */
	private String secondPropertyName;

	/**
	 * The name of the computed property name.
	 */
	private String computedPropertyName;

	/**
	 * One of the *_OPERATOR constants. checkValidity accepts only 1 to 6.
	 */
	private int operator;

	/**
	 * One of ROUND_UP, ROUND_DOWN or ROUND_NEAREST. It is checked only when the operator is
	 * division.
	 */
	private int roundingMode;

	/**
	 * The number of decimals, from 0 to MAX_DECIMAL_COUNT. Like roundingMode, it is checked only
	 * for division.
	 */
	private int decimalCount;

	public static final int	ROUND_UP	= 0;
	public static final int	ROUND_DOWN	= 1;
	public static final int	ROUND_NEAREST	= 2;

	public ArithmeticModel() {
		// The operands, operator and computed name start as null or 0, so a new model fails
		// checkValidity until they are set.
		this.roundingMode = ROUND_NEAREST;
		this.decimalCount = DEFAULT_DECIMAL_COUNT;
	}

	public ArithmeticModel(BigDecimal firstDecimal, BigDecimal secondDecimal, String firstPropertyName, String secondPropertyName, int operator, int roundingMode, int decimalCount, String computedPropertyName) {
		// Assigns fields directly instead of using the setters, so both a decimal and a property
		// name can be kept for the same operand.
		this.firstDecimal = firstDecimal;
		this.secondDecimal = secondDecimal;
		this.firstPropertyName = firstPropertyName;
		this.secondPropertyName = secondPropertyName;
		this.operator = operator;
		this.roundingMode = roundingMode;
		this.decimalCount = decimalCount;
		this.computedPropertyName = computedPropertyName;
	}

	public BigDecimal getFirstDecimal() {
		return firstDecimal;
	}

	public void setFirstDecimal(BigDecimal firstDecimal) {
		this.firstDecimal = firstDecimal;
		// Only a non-null decimal clears the name, and setting null leaves an existing name in
		// place.
		if (this.firstDecimal != null) {
			this.firstPropertyName = null;
		}
	}

	public BigDecimal getSecondDecimal() {
		return secondDecimal;
	}

	public void setSecondDecimal(BigDecimal secondDecimal) {
		this.secondDecimal = secondDecimal;
		if (this.secondDecimal != null) {
			this.secondPropertyName = null;
		}
	}

	/**
	 * Gets the name of the first property.
	 * 
	 * @return the firstPropertyName
	 */
	public String getFirstPropertyName() {
		return firstPropertyName;
	}

	/**
	 * Sets the name of the first property.
	 * 
	 * @param firstPropertyName
	 *            the firstPropertyName to set
	 */
	public void setFirstPropertyName(String firstPropertyName) {
		this.firstPropertyName = firstPropertyName;
		// An empty name counts as no name and does not clear the decimal.
		if (this.firstPropertyName != null && !this.firstPropertyName.equals("")) {
			this.firstDecimal = null;
		}
	}

	/**
	 * Gets the name of the second property.
	 * 
	 * @return the secondPropertyName
	 */
	public String getSecondPropertyName() {
		return secondPropertyName;
	}

	/**
	 * Sets the name of the second property.
	 * 
	 * @param secondPropertyName
	 *            the secondPropertyName to set
	 */
	public void setSecondPropertyName(String secondPropertyName) {
		this.secondPropertyName = secondPropertyName;
		if (this.secondPropertyName != null && !this.secondPropertyName.equals("")) {
			this.secondDecimal = null;
		}
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public int getRoundingMode() {
		return roundingMode;
	}

	public void setRoundingMode(int roundingMode) {
		this.roundingMode = roundingMode;
	}

	public int getDecimalCount() {
		return decimalCount;
	}

	public void setDecimalCount(int decimalCount) {
		this.decimalCount = decimalCount;
	}

	/**
	 * Gets the name of the computed property.
	 * 
	 * @return computed property name
	 */
	public String getComputedPropertyName() {
		return computedPropertyName;
	}

	/**
	 * Sets the computed property name.
	 * 
	 */
	public void setComputedPropertyName(String computedPropertyName) {
		this.computedPropertyName = computedPropertyName;
	}

	/**
	 * Gets the maximum child count of this component.
	 * 
	 * @return the maximum child count
	 */
	@Override
	public int getMaxChildCount() {
		// An arithmetic component always has exactly one child, which receives the computed
		// property.
		return 1;
	}

	/**
	 * Checks whether the component is valid or not (operator, valid properties
	 * name (if they exist).
	 * 
	 * @return true, if the component is valid
	 */
	@Override
	public boolean checkValidity() {
		RatingContextDescription ctxDescr;
		if (this.getName() == null || this.getName().equals(""))
			return false;
		// Operand names are checked against the context as seen from this node, which the parent
		// provides.
		ctxDescr = parent.getContext(this);
		// check first input
		if (this.firstDecimal == null && (this.firstPropertyName == null || this.firstPropertyName.equals("") || !ctxDescr.isPropertyValid(this.firstPropertyName, 0))) {
			return false;
		}
		// check second input
		if (this.secondDecimal == null && (this.secondPropertyName == null || this.secondPropertyName.equals("") || !ctxDescr.isPropertyValid(this.secondPropertyName, 0))) {
			return false;
		}
		// check computed property
		if (this.computedPropertyName == null || this.computedPropertyName.equals(""))
			return false;

		// check operator
		if (!(this.operator == ArithmeticModel.ADD_OPERATOR) && !(this.operator == ArithmeticModel.SUBTRACT_OPERATOR) && !(this.operator == ArithmeticModel.MULTIPLY_OPERATOR) && !(this.operator == ArithmeticModel.DIVIDE_OPERATOR) && !(this.operator == ArithmeticModel.MODULO_OPERATOR) && !(this.operator == ArithmeticModel.POWER_OPERATOR)) {
			return false;
		} else if (this.operator == ArithmeticModel.DIVIDE_OPERATOR && this.secondDecimal != null && this.secondDecimal.compareTo(BigDecimal.valueOf(0)) == 0) {
			return false;
		} else if (this.operator == ArithmeticModel.MODULO_OPERATOR && this.secondDecimal != null && this.secondDecimal.compareTo(BigDecimal.valueOf(0)) == 0) {
			return false;
		} else if (this.operator == ArithmeticModel.POWER_OPERATOR && this.secondDecimal != null) {
			try {
				this.secondDecimal.intValueExact();
			} catch (ArithmeticException e) {
				Double exp = this.secondDecimal.doubleValue();
				// exponent is not an int: reject it if it does not fit in a double
				if (exp.doubleValue() == Double.NEGATIVE_INFINITY || exp.doubleValue() == Double.POSITIVE_INFINITY || exp.doubleValue() == Double.NaN) {
					return false;
				}
			}
		}
		// The rounding mode and decimal count matter only for division, so other operators skip
		// these checks.
		if (this.operator == ArithmeticModel.DIVIDE_OPERATOR) {
			if (!(this.roundingMode == ArithmeticModel.ROUND_UP) && !(this.roundingMode == ArithmeticModel.ROUND_DOWN) && !(this.roundingMode == ArithmeticModel.ROUND_NEAREST)) {
				return false;
			} else if (this.decimalCount < 0 || this.decimalCount > ArithmeticModel.MAX_DECIMAL_COUNT) {
				return false;
			}

		}
		// The single child must exist and must itself be valid.
		if (this.getChildAt(0) == null)
			return false;
		if (!this.getChildAt(0).checkValidity())
			return false;
		return true;
	}

	/* Context management */
	@Override
	public RatingContextDescription getContext(ContextualNode source) {
		// Starts from the context the parent gives this node, so the child sees everything
		// available here plus the computed result.
		RatingContextDescription ctxt = super.parent.getContext(this);
		PropertyDescriptionModel pd;

		// add output property if required
		if (this.computedPropertyName != null) {
			pd = new PropertyDescriptionModel(this.computedPropertyName, null, 0);
			ctxt.setPropertyDescription(pd, DetailCategory.COMPUTED);
		}
		return ctxt;
	}

	/* Export/Import management */
	@Override
	public void addChild(String tagName, XMLMarshallable elem) {
		if ("property".equals(tagName)) {
			ComponentProperty prop = (ComponentProperty)elem;
			if ("firstPropertyName".equals(prop.getName())) {
				// Names pass through ComponentProperty.translate on import, while decimals are
				// taken unchanged.
				this.firstPropertyName = ComponentProperty.translate(prop.getStringValue());
			} else if ("firstDecimal".equals(prop.getName())) {
				this.firstDecimal = prop.getDecimalValue();
			} else if ("secondPropertyName".equals(prop.getName())) {
				this.secondPropertyName = ComponentProperty.translate(prop.getStringValue());
			} else if ("secondDecimal".equals(prop.getName())) {
				this.secondDecimal = prop.getDecimalValue();
			} else if ("computedPropertyName".equals(prop.getName())) {
				this.computedPropertyName = ComponentProperty.translate(prop.getStringValue());
			} else if ("operator".equals(prop.getName())) {
				this.operator = prop.getDecimalValue().intValue();
			} else if ("roundingMode".equals(prop.getName())) {
				this.roundingMode = prop.getDecimalValue().intValue();
			} else if ("decimalCount".equals(prop.getName())) {
				// An out-of-range count falls back to the default instead of failing: 15 or -1
				// becomes 6. intValue also truncates, so 4.9 becomes 4.
				int value = prop.getDecimalValue().intValue();
				if (value >= 0 && value <= MAX_DECIMAL_COUNT) {
					this.decimalCount = prop.getDecimalValue().intValue();
				} else {
					this.decimalCount = DEFAULT_DECIMAL_COUNT;
				}
			}
		} else {
			super.addChild(tagName, elem);
		}
	}

	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", this.name);
		output.addAttribute("description", this.description);
		output.addAttribute("type", "arithmetic");
		// Every field is written even when null, and addChild matches fields by name, so the order
		// written here does not matter on import.
		ComponentProperty.marshal(output, "firstPropertyName", this.firstPropertyName);
		ComponentProperty.marshal(output, "secondPropertyName", this.secondPropertyName);
		ComponentProperty.marshal(output, "operator", BigDecimal.valueOf(this.operator));
		ComponentProperty.marshal(output, "roundingMode", BigDecimal.valueOf(this.roundingMode));
		ComponentProperty.marshal(output, "firstDecimal", this.firstDecimal);
		ComponentProperty.marshal(output, "secondDecimal", this.secondDecimal);
		ComponentProperty.marshal(output, "computedPropertyName", this.computedPropertyName);
		ComponentProperty.marshal(output, "decimalCount", BigDecimal.valueOf(this.decimalCount));
		this.marshallChildren(output);
		output.endTag("component");
	}
}
