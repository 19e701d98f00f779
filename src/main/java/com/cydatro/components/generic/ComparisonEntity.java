/*
 * Chooses between two sub-components by comparing the first operand, always read from a property,
 * with the second operand, read from a property or from the literal value. The chosen branch is
 * then rated with the same context and line item. Property names are resolved to global
 * descriptions when set, so rate only passes descriptions to getDecimalPropertyValue.
 */
package com.cydatro.components.generic;

import com.cydatro.components.generic.model.ComparisonModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;

/**
 * <p>Title: <code>ComparisonEntity</code></p>
 */

public class ComparisonEntity extends RateComponentEntity 
{
	public ComparisonEntity() {
	}

	public ComparisonEntity(String firstPropertyName,
							String secondPropertyName, 
							int operator,
							BigDecimal immediateValue) 
	{
		this();
		setFirstPropertyName(firstPropertyName);
		setSecondPropertyName(secondPropertyName);
		setOperator(operator);
		setValue(immediateValue);
	}
	
	public String getFirstPropertyName() 
	{
		return firstPropertyName;
	}

	public void setFirstPropertyName(String firstPropertyName) 
	{
		this.firstPropertyName = firstPropertyName;
		this.firstPropertyNameId=PropertyGlobalContext.
									getGlobalPropertyDescriptionFromFullName(firstPropertyName);
	}

	public String getSecondPropertyName() 
	{
		return secondPropertyName;
	}

	public void setSecondPropertyName(String secondPropertyName) 
	{
		this.secondPropertyName = secondPropertyName;
		this.secondPropertyNameId=PropertyGlobalContext.
									getGlobalPropertyDescriptionFromFullName(secondPropertyName);
	}

	public int getOperator() 
	{
		return operator;
	}

	public void setOperator(int operator) 
	{
		this.operator = operator;
	}

	public BigDecimal getValue() 
	{
		return value;
	}

	public void setValue(BigDecimal value) 
	{
		this.value = value;
	}

	public void rate(RatingContext context, ILineItem lineItem) 
						throws InvalidRatingContextException 
	{
		boolean comparison=false;
		// No literal is passed for the first operand, so it can only come from its property.
		BigDecimal firstValue = getDecimalPropertyValue(context, null, firstPropertyNameId);
		BigDecimal secondValue = getDecimalPropertyValue(context, getValue(), secondPropertyNameId);
		RateComponentEntity rate=null;
		// BigDecimal.compareTo ignores scale and returns exactly -1, 0 or 1, so 2.0 and 2.00 are
		// equal and the checks below cover every ordering. For example, 5 against 3 gives 1, which
		// is true for operators 2 and 4 and false for 1, 3 and 5.
		int result = firstValue.compareTo(secondValue);
		switch (getOperator()) 
		{
			case 1: // equal
				comparison= (result == 0);
				break;
			case 2: // above
				comparison=  (result == 1);
				break;
			case 3: // below
				comparison=  (result == -1);
				break;
			case 4: // above or equal
				comparison=  (result == 0 || result == 1);
				break;
			case 5: // below or equal
				comparison = (result == -1 || result == 0);
				break;
			default:
				throw new InvalidRatingContextException(
						InvalidRatingContextException.BAD_CONFIGURATION,
						"Bad Comparison operator");
		}
		// Branches are picked by the index constants of ComparisonModel, so the sub-component list
		// must fill both positions.
		if(comparison)
		{
			rate = getRateComponents().get(ComparisonModel.TRUE_INDEX);
		} else
		{
			rate = getRateComponents().get(ComparisonModel.FALSE_INDEX);
		}

		rate.rate(context, lineItem);
	}

	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder)
			throws InvalidInitializationException {
		// The fields are set before the superclass initializes.
		setFirstPropertyName(((ComparisonModel) model)
				.getFirstPropertyName());
		setSecondPropertyName(((ComparisonModel) model)
				.getSecondPropertyName());
		setOperator(((ComparisonModel) model).getOperator());
		setValue(((ComparisonModel) model).getValue());
		super.initialize(model, builder);
	}

	public XMLMarshallable export() {
		ComparisonModel model = new ComparisonModel(
				getFirstPropertyName(), 
				getSecondPropertyName(), 
				getOperator(), getValue());
		super.export(model);
		return (model);
	}


	private String firstPropertyName;
	private String secondPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription firstPropertyNameId;
	private PropertyGlobalContext.GlobalPropertyDescription secondPropertyNameId;
	private int operator;
	/**
	 * The literal second operand, passed together with the second property description to
	 * getDecimalPropertyValue.
	 */
	private BigDecimal value;
}
