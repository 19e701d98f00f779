/*
 * A rating component that compares two strings taken from the rating context and rates the line
 * with one of two children, chosen by whether the comparison holds. Operator 1 tests equality, 2
 * starts-with, 3 ends-with and 4 contains. The property-name setters also resolve and cache each
 * global property description. The constructor and initialize both go through those setters, so
 * the cached descriptions match the names before rate uses them.
 */
package com.cydatro.components.generic;

import com.cydatro.components.generic.model.StringComparisonModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

public class StringComparisonEntity extends RateComponentEntity {

	private String								firstPropertyName;
	/**
	 * The cached description for firstPropertyName. rate reads only this field, never the name
	 * string.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription	firstPropertyNameId;
	private String								secondPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription	secondPropertyNameId;

	/**
	 * The operator.
	 */
	private int									operator;

	/**
	 * The value.
	 */
	private String								value;

	public StringComparisonEntity() {
		super();
	}

	/**
	 * Calls the setters rather than assigning fields, so both property descriptions are resolved
	 * at construction.
	 */
	public StringComparisonEntity(String firstPropertyName, String secondPropertyName, int operator, String value) {
		this();
		this.setFirstPropertyName(firstPropertyName);
		this.setSecondPropertyName(secondPropertyName);
		this.setOperator(operator);
		this.setValue(value);
	}

	public String getFirstPropertyName() {
		return firstPropertyName;
	}

	public void setFirstPropertyName(String propertyName) {
		this.firstPropertyName = propertyName;
		// The lookup happens once per set, which keeps the name and its description consistent.
		this.firstPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	public String getSecondPropertyName() {
		return secondPropertyName;
	}

	public void setSecondPropertyName(String propertyName) {
		this.secondPropertyName = propertyName;
		this.secondPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/**
	 * Gets the operator.
	 * 
	 * @return the operator
	 */
	public int getOperator() {
		return operator;
	}

	/**
	 * Sets the operator.
	 * 
	 * @param operator
	 *            the operator to set
	 */
	public void setOperator(int operator) {
		this.operator = operator;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void rate(RatingContext ctx, ILineItem line) throws InvalidRatingContextException {

		boolean success = false;
		// For the first operand, the lookup gets only the property description and a null value.
		String firstValue = getStringPropertyValue(ctx, null, this.firstPropertyNameId);
		// Unlike the first operand, the lookup for the second operand also receives the configured
		// value.
		String secondValue = getStringPropertyValue(ctx, getValue(), this.secondPropertyNameId);
		RateComponentEntity rateComponent;

		// 1: equals, 2: starts with, 3: ends with, 4: contains
		switch (getOperator()) {
			case 1 :
				// For strings, compareTo returns 0 exactly when the contents are equal, so "abc"
				// against "abc" succeeds and "abc" against "abd" fails.
				success = (firstValue.compareTo(secondValue) == 0) ? true : false;
				break;
			case 2 :
				success = (firstValue.startsWith(secondValue));
				break;
			case 3 :
				success = (firstValue.endsWith(secondValue));
				break;
			case 4 :
				// A result of -1 means not found. An empty second string is found at index 0, just
				// as startsWith and endsWith accept it, so operators 2 to 4 all succeed on "".
				success = (firstValue.indexOf(secondValue) != -1);
				break;
			default :
				// initialize does not check the operator, so a code outside 1 to 4 is only
				// reported here, at rating time.
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Bad String Comparison operator");
		}

		if (success) {
			// The model's TRUE_INDEX and FALSE_INDEX constants fix which child slot is taken for
			// each outcome.
			rateComponent = getRateComponents().get(StringComparisonModel.TRUE_INDEX);
		} else {
			rateComponent = getRateComponents().get(StringComparisonModel.FALSE_INDEX);
		}

		rateComponent.rate(ctx, line);
	}

	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {

		// Uses the setters so that the cached descriptions are refreshed from the model's names.
		setFirstPropertyName(((StringComparisonModel)model).getFirstPropertyName());
		setSecondPropertyName(((StringComparisonModel)model).getSecondPropertyName());
		setOperator(((StringComparisonModel)model).getOperator());
		setValue(((StringComparisonModel)model).getValue());

		super.initialize(model, builder);
	}

	@Override
	public XMLMarshallable export() {

		StringComparisonModel model = new StringComparisonModel(getFirstPropertyName(), getSecondPropertyName(), getOperator(), getValue());
		super.export(model);

		return model;
	}

}
