package com.cydatro.components.generic;

import com.cydatro.components.generic.model.FlatFunctionModel;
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
 * 
 * Rate component that return a simple flat amount.
 * <p>
 * The flat amount is added to the line item as a sub line item.
 * <p>
 * This component uses a static amount if it is defined, or a rating context
 * property as driver.
 * <br><em>Note</em>: A static value defines the rate amount whatever the value
 * of the driver property.
 */
public class FlatFunctionEntity extends RateComponentEntity {

	public FlatFunctionEntity() {
		super();
	}
	
	/**
	 * Creates a FlatCharge Rate component.
	 * 
	 * @param propertyName
	 * 			The name of the property that contains the (uncurrencied) amount that enters into the calculation
	 * 			, use <code>null</code> to ignore this parameter and use only the flat amount
	 * @param amount
	 * 			The value used as flat amount exhibited during the rating process
	 * 			, use <code>null</code> to ignore this parameter and use only the property value
	 */
	public FlatFunctionEntity(String propertyName, BigDecimal amount) {
		this();
		setPropertyName(propertyName);
		setAmount(amount);
	}
	
	/**
	 * @return The AmountProperty name.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @param propertyName
	 * 			The name of the property that contains the (uncurrencied) amount that enters into the calculation
	 * 			, use <code>null</code> to ignore this parameter and use the flat amount
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		
		propertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/**
	 * @return The flat amount.
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * @param amount
	 * 			The value used as flat amount exhibited during the rating process
	 * 			, use <code>null</code> to ignore this parameter and use only the property value
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	@Override
	public void rate(RatingContext context, ILineItem lineItem) throws InvalidRatingContextException {
		// A non-null static amount takes precedence. The property is read only when no amount is
		// set.
		BigDecimal value = null;
		
		// If the static amount value is not set,
		// uses the amount form the property. 
		if(getAmount() != null) {
			value = getAmount();
		} else {
			// The value can be null here, since this property is optional.
			value = getDecimalPropertyValue(context,
					// may be null because this property is optional
					null, propertyNameId);
		}
		
		// The amount is wrapped with the context's currency, internal precision and rounding mode
		// before being recorded.
		Money flatAmount = new Money(
				value,
				context.getCurrencyCode(),
				context.getInternalAmountPrecision(),
				context.getInternalRoundingMode());
		
		// The amount is added as a sub line item named after this component.
		lineItem.addSubLineItem(getName(), flatAmount);
	}
	
	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder modelBuilder) throws InvalidInitializationException {
		FlatFunctionModel flat = (FlatFunctionModel) model;
		
		setPropertyName(flat.getPropertyName());
		setAmount(flat.getAmount());
		
		// The fields are set before super.initialize runs.
		super.initialize(flat, modelBuilder);
	}
	
	@Override
	public XMLMarshallable export() {
		FlatFunctionModel model = new FlatFunctionModel(getPropertyName(), getAmount());
		
		super.export(model);
		
		return model;
	}

	private String propertyName;
	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;

	private BigDecimal amount;
}
