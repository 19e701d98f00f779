/*
 * Rates every sub-component into its own scratch line item labelled with this component's name. It
 * collects each scratch item's total and folds the totals by the configured operation into one
 * amount, which is added to the caller's line item as a sub-line item under the same name. For sum
 * and average, each sub-component rates against the shared context and its scratch item is merged
 * at once. For minimum and maximum, each one first rates against a duplicated context, and then
 * only the chosen component is rated again against the real context and merged, so only its
 * property changes survive.
 */
package com.cydatro.components.generic;

import com.cydatro.components.generic.model.AggregateModel;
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
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Title: <code>AggregateEntity</code>
 * </p>
 * 
 * <p>
 * Description: Aggregates the results of all its sub-components with respect to
 * given operation
 * </p>
 */

public class AggregateEntity extends RateComponentEntity {

	public AggregateEntity() {
		super();
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public void rate(RatingContext ctxt, ILineItem lineItem)
			throws InvalidRatingContextException {
		Money resultAmount = null; 	// the aggregate amount
		int propagationIndex = 0;
		Money lineItemAmount = null;
		// Holds one entry per sub-component in list order, so an index here is also an index into
		// getRateComponents(); whatever getTotalAmount returns, null included, is added so that
		// the indexes stay aligned.
		List<Money> amounts = new ArrayList(); // components computed amounts
		int count = getRateComponents().size();
		if (count != 0) {
			// rate sub components
			Iterator rateIter = getRateComponents().iterator();
			RatingContext ctxtDup = null;
			RateComponentEntity rate = null;
			while (rateIter.hasNext()) {
				rate = (RateComponentEntity) rateIter.next();
				// image of this aggregate lineItem (in memory)
				ILineItem lItem = ctxt.getNewLineItem();
				lItem.setLabel(getName());
				// 1: minimum, 2: maximum
				if (getOperation() == 1
						|| getOperation() == 2) {
					// tried components will be rated later with duplicated
					// context
					ctxtDup = ctxt.duplicate();
					rate.rate(ctxtDup, lItem);
				} else {
					// properties changes are acceptable
					rate.rate(ctxt, lItem);
					// image of this aggregate lineItem (in memory)
					lineItem.mergeExceptSubLineItems(lItem);
				}
				lineItemAmount = lItem.getTotalAmount();
				amounts.add(lineItemAmount);
			}
			// aggregate amounts with respect to operation
			if (!amounts.isEmpty()) {
				Money tmp;
				try {
					// Folding starts from the first total; with a single sub-component the loop
					// below never runs, so that total is the result whatever the operation is.
					resultAmount = amounts.get(0);
					for (int i = 1; i < amounts.size(); i++) {
						Money amount = amounts.get(i);
						switch (getOperation()) {
						case 1: // minimum
							tmp = resultAmount;
							resultAmount = min(resultAmount, amount);
							// This compares identity, not value: the index moves to i whenever the
							// helper hands back a different object than the running result, so it
							// follows the component whose total was last picked.
							if (resultAmount != tmp) {
								propagationIndex = i;
							}
							break;
						case 2: // maximum
							tmp = resultAmount;
							resultAmount = max(resultAmount, amount);
							if (resultAmount != tmp) {
								propagationIndex = i;
							}
							break;
						case 3: // average
							resultAmount = sum(resultAmount, amount);
							// Average sums as it goes and divides once, on the last pass, by the
							// number of totals including null ones: 10, 20, 30 gives 60 / 3 = 20,
							// while 10, null, 20 gives 30 / 3 = 10.
							if (i == (amounts.size() - 1) && (resultAmount != null)) {
								resultAmount = resultAmount.divide(
										BigDecimal.valueOf(amounts.size()),
										ctxt.getInternalAmountPrecision(),
										ctxt.getInternalRoundingMode());
							}
							break;
						case 4: // sum
							resultAmount = sum(resultAmount, amount);
							break;
						default:
							throw new InvalidRatingContextException(
									InvalidRatingContextException.BAD_CONFIGURATION,
									"Bad Aggregate operation.");
						}
					}
				} catch (IncompatibleCurrenciesException ici) {
					// Mixing currencies in min, max or add is reported as a rating error.
					throw new InvalidRatingContextException(
							InvalidRatingContextException.INCOMPATIBLE_CURRENCIES,
							"Incompatible currencies.");
				}
				// propagation mechanism
				if ((getOperation() == 1)
						|| (getOperation() == 2)) {
					// The chosen component is re-rated against the real context so that its
					// property changes persist, and its line item is merged as sum and average do.
					rate = getRateComponents().get(propagationIndex);
					// image of this aggregate lineItem (in memory)
					ILineItem lItem = ctxt.getNewLineItem();
					lItem.setLabel(getName());
					// components' lineItems will be merged to this aggregate
					// lineItem
					rate.rate(ctxt, lItem);
					// image of this aggregate lineItem (in memory)
					lineItem.mergeExceptSubLineItems(lItem);
				}
				// if no amounts to be aggregated (should not happen)
				if (resultAmount != null) {
					// The result is null after min has met a null total; the sub-line item is then
					// skipped.
					lineItem.addSubLineItem(getName(),
							resultAmount);
				}
			} else {
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
						"no amounts to aggregate.");
			}
		} else
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
					"Aggregate component must have components.");
	}

	public void initialize(XMLMarshallable c, IEmptyComponentBuilder builder)
			throws InvalidInitializationException {
		setOperation(((AggregateModel) c).getOperation());
		super.initialize(c, builder);
	}

	public XMLMarshallable export() {
		// The component count is 0 when the list is null, so export still works on a component
		// that has no sub-component list.
		AggregateModel c = null;
		if (getRateComponents() != null)
			c = new AggregateModel(this.getOperation(), getRateComponents()
					.size());
		else
			c = new AggregateModel(this.getOperation(), 0);
		super.export(c);
		return c;
	}

	private Money min(Money a, Money b) throws IncompatibleCurrenciesException {
		// Null dominates: any null operand makes the minimum null, and it stays null for the rest
		// of the fold.
		if (a == null || b == null)
			return (null);
		return (a.min(b));
	}

	private Money max(Money a, Money b) throws IncompatibleCurrenciesException {
		// Unlike min, a null operand is ignored and the other one is returned.
		if (a == null)
			return (b);
		if (b == null)
			return (a);
		return (a.max(b));
	}

	private Money sum(Money a, Money b) throws IncompatibleCurrenciesException {
		// Null operands are skipped, so summing null with 4 gives 4.
		if (a == null)
			return (b);
		if (b == null)
			return (a);
		return (a.add(b));
	}

	/**
	 * Selects the fold in rate: 1 minimum, 2 maximum, 3 average, 4 sum; any other value throws
	 * BAD_CONFIGURATION, but only when there are two or more sub-components.
	 */
	private int operation;
}
