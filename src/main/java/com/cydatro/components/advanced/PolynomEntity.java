/*
 * Rates a sum of terms, each an amount multiplied by up to two property values, and adds the total
 * as one sub line item under the component's name. initialize fills the terms list from a
 * PolynomModel, and export copies it back.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.PolynomModel;
import com.cydatro.components.advanced.model.PolynomTerm;
import com.cydatro.currency.IncompatibleCurrenciesException;
import com.cydatro.currency.Money;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PolynomEntity extends RateComponentEntity {

	/**
	 * Kept in model order and holding the same term objects as the model that supplied them;
	 * getTerms returns this live list.
	 */
	private List<PolynomTerm> terms;

	public PolynomEntity() {
		this.terms = new ArrayList<PolynomTerm>();
	}

	public List<PolynomTerm> getTerms() {
		return this.terms;
	}
	
	/*
	 * Calculate a polynomial expression.
	 */
	public void rate(RatingContext context, ILineItem lineItem) throws
	InvalidRatingContextException {

		Money totalAmount = null;
		Money subAmount = null;
		PolynomTerm term = null;
		// Example: a term with amount 2 and property values 3 and 5 gives 30, and a term with
		// amount 4 and no properties gives 4, so the total is 34.
		for(int i = 0; i < this.getTerms().size(); i++) {
			BigDecimal firstValue = null, secondValue = null;
			term = this.getTerms().get(i);
			// A term without an amount stops rating at once, before any sub line item is added.
			if (term.getAmount() == null) {
				throw new InvalidRatingContextException (
						0,
						"Bad Polynom Amount");
			}
			if(term.getFirstPropertyNameId() != null) {
				//First property
				firstValue = getDecimalPropertyValue(context, null, term.getFirstPropertyNameId());
			}
			else {
				//No first property, set 1
				firstValue = BigDecimal.valueOf(1);
			}
			//Second property
			if(term.getSecondPropertyNameId() != null) {
				secondValue = getDecimalPropertyValue(context, null, term.getSecondPropertyNameId());
			}

			// Each term is rounded to the context precision after every multiplication, not only
			// at the end.
			subAmount = new Money(term.getAmount(), context.getCurrencyCode(),
				context.getInternalAmountPrecision(), context.getInternalRoundingMode());
			//Amount * firstValue * secondValue
			subAmount = subAmount.multiply(firstValue,
					context.getInternalAmountPrecision(), context.getInternalRoundingMode());
			if(secondValue != null) {
				subAmount = subAmount.multiply(secondValue,
					context.getInternalAmountPrecision(), context.getInternalRoundingMode());
			}
			try {
				// The first term seeds the total; with no terms the loop never runs and the amount
				// passed on is null.
				if (totalAmount == null) {
					totalAmount = subAmount;
				}
				else {
					totalAmount = totalAmount.add(subAmount);
				}
			}
			catch (IncompatibleCurrenciesException icce) {
				// A currency mismatch while summing is reported with code 5.
				throw new InvalidRatingContextException (
						5,
						"Incompatible currencies.");
			}
		}
		lineItem.addSubLineItem(this.getName(), totalAmount);
	}

	public void initialize(XMLMarshallable model,
			IEmptyComponentBuilder builder) throws InvalidInitializationException {
		PolynomModel pModel = (PolynomModel) model;
		List<PolynomTerm> terms = pModel.getTerms();
		// Appends to any terms already held, so calling this twice repeats them.
		for(int i = 0; i < terms.size(); i++) {
			this.getTerms().add(terms.get(i));
		}
		super.initialize(model, builder);
	}

	public XMLMarshallable export() {
		PolynomModel model = new PolynomModel();
		// The superclass settings are written before the terms are copied in.
		super.export(model);
		for(int i = 0; i < this.getTerms().size(); i++) {
			model.getTerms().add(this.getTerms().get(i));
		}
		return model;
	}

}
