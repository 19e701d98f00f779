package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowanceAllowComponentModel;
import com.cydatro.currency.Money;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;

/**
 * The implementation of the AllowanceAllowComponent pricing component domain
 * entity.
 * 
 */
public class AllowanceAllowComponentEntity extends RateComponentEntity {

	/**
	 * Adds a zero amount sub line item when the charged item generation is enabled.
	 */
	@Override
	public void rate(RatingContext context, ILineItem lineItem)
			throws InvalidRatingContextException {
		// Only when the flag is set is a sub line item added. The zero amount takes currency,
		// internal precision and rounding mode from the context, so it matches the other amounts
		// of the line item.
		if (isGenerateChargedItem) {
			// build a money with value zero and the currency code defined in the context
			Money zeroMoney = new Money(BigDecimal.ZERO, context.getCurrencyCode()
					,context.getInternalAmountPrecision()
					,context.getInternalRoundingMode());
			// The sub line item carries the component name.
			lineItem.addSubLineItem(getName(), zeroMoney);
		}
	}

	@Override
	public void initialize(XMLMarshallable model,
			IEmptyComponentBuilder componentBuilder)
			throws InvalidInitializationException {
		// A model of any other type fails here with a ClassCastException.
		AllowanceAllowComponentModel allowance = (AllowanceAllowComponentModel) model;
		super.initialize(allowance, componentBuilder);
		
		isGenerateChargedItem = allowance.isGenerateChargedItem();
	}

	@Override
	public XMLMarshallable export() {
		AllowanceAllowComponentModel result = new AllowanceAllowComponentModel();
		result.setIsGenerateChargedItem(isGenerateChargedItem);
		
		// The shared component fields are written into the same model, after the flag.
		super.export(result);
		return result;
	}


	/**
	 * The property isReport. It indicates whether the component rating 
	 * generates a charged item.
	 */
	private boolean isGenerateChargedItem;
	
	/**
	 * Set the value of the property isReport.
	 * 
	 * @param isReport
	 *            the value of the property
	 */
	public void setIsReport(boolean isReport) {
		// The isReport accessors read and write the same field as the model flag
		// isGenerateChargedItem.
		this.isGenerateChargedItem = isReport;
	}

	/**
	 * Get the value of the isReport.
	 * 
	 * @return the value of the property
	 */
	public boolean isReport() {
		return this.isGenerateChargedItem;
	}
}
