package com.cydatro.components.generic;

import com.cydatro.components.generic.model.LinearFunctionModel;
import com.cydatro.currency.Money;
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
 * This implementation of RateComponentEntity charges the linear function
 * scaledAmount * property + fixedAmount.
 */
public class LinearFunctionEntity extends RateComponentEntity {

	/**
	 * The name of the property the function 
	 * has to be applied on
	 */
	private String propertyName;
	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;

	/**
	 * a BigDecimal amount
	 */
	private BigDecimal fixedAmount;

	/**
	 * The name of the property or variable from which
	 * the fixedAmount must be taken
	 */
	private String fixedAmountName;
	private PropertyGlobalContext.GlobalPropertyDescription fixedAmountNameId;

	/**
	 * a BigDecimal scale 
	 */
	private BigDecimal scaledAmount;

	/**
	 * The name of the property or variable from which
	 * the scaledAmount must be taken
	 */
	private String scaledAmountName;
	private PropertyGlobalContext.GlobalPropertyDescription scaledAmountNameId;

	/**
	 * Default constructor
	 */
	public LinearFunctionEntity() {
		super();
	}

	/**
	 * Create a rate component computing a linear function
	 */
	public LinearFunctionEntity(String propertyName,BigDecimal fixedAmount, String fixedAmountName, BigDecimal scaledAmount, String scaledAmountName) {
		this();
		setPropertyName(propertyName);
		setFixedAmount(fixedAmount);
		setFixedAmountName(fixedAmountName);
		setScaledAmount(scaledAmount);
		setScaledAmountName(scaledAmountName);
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		// The description is resolved here, so the name must always be changed through this
		// setter; assigning the field directly would leave rate() reading a stale id.
		propertyNameId= PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	public BigDecimal getFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(BigDecimal amount) {
		fixedAmount= amount;
	}
	
	public String getFixedAmountName() {
		return fixedAmountName;
	}

	public void setFixedAmountName(String name) {
		fixedAmountName = name;
		fixedAmountNameId= PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}
	
	public BigDecimal getScaledAmount() {
		return scaledAmount;
	}

	public void setScaledAmount(BigDecimal amount) {
		scaledAmount= amount;
	}
	
	public String getScaledAmountName() {
		return scaledAmountName;
	}

	public void setScaledAmountName(String name) {
		scaledAmountName = name;
		scaledAmountNameId= PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}

//	Méthode d'application du calcul
	@Override
	public void rate(RatingContext context, ILineItem lineItem)
		throws InvalidRatingContextException {
		BigDecimal propertyValue=getDecimalPropertyValue(context, null, propertyNameId);
		BigDecimal fixedValue=null;
		// A non-null literal wins even when fixedAmountName is also set; the name is read only
		// when the literal is null.
		if(getFixedAmount()!=null)fixedValue = getFixedAmount();
		else fixedValue=getDecimalPropertyValue(context, null, fixedAmountNameId);
		
		BigDecimal scaledValue=null;
		if(getScaledAmount()!=null)scaledValue = getScaledAmount();
		else scaledValue=getDecimalPropertyValue(context, null, scaledAmountNameId);
		
		// Example: scaled 0.5, property 120, fixed 2 gives 0.5 * 120 + 2 = 62. No rounding happens
		// until the Money is built.
		BigDecimal totalValue=scaledValue.multiply(propertyValue).add(fixedValue);
		// create a money instance from amount
		Money totalAmount = new Money(totalValue, context.getCurrencyCode(), context.getInternalAmountPrecision(), context.getInternalRoundingMode());
		// prepare the resulting charge
		lineItem.addSubLineItem(getName(),totalAmount);
	}

	/**
	 * Initializes a rate component entity upon a specification model.
	 *
	 * @param model     XMLMarshallable model acting has a specification for the current rate component.
	 * @param builder	Rating model builder.
	 * 
	 * @exception  InvalidInitializationException  In case an error occurs during initialization.
	 */
	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		// Throws ClassCastException for any model that is not a LinearFunctionModel. Fields are
		// set before super.initialize here.
		LinearFunctionModel linear = (LinearFunctionModel) model;
		this.setPropertyName(linear.getPropertyName());
		this.setFixedAmount(linear.getFixedAmount());
		this.setFixedAmountName(linear.getFixedAmountName());
		this.setScaledAmount(linear.getScaledAmount());
		this.setScaledAmountName(linear.getScaledAmountName());
		super.initialize(model, builder);
	}
	
	@Override
	public XMLMarshallable export() {
		// Both the literal and the name of each coefficient are exported, so the literal keeps its
		// precedence after a round trip.
		LinearFunctionModel linear = new LinearFunctionModel(
				this.getPropertyName(), this.getFixedAmount(), this.getFixedAmountName(),this.getScaledAmount(), this.getScaledAmountName());
		super.export(linear);
		return linear;
	}
}
