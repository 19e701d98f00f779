/*
 * A rate component bound to a chargeable item name. rate delegates to the first child component
 * and wraps any InvalidRatingContextException with an error naming this component. export and
 * initialize carry the item name to and from a UsageChargeModel, with the shared fields handled by
 * the superclass.
 */
package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.UsageChargeModel;
import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;

public class UsageChargeEntity extends RateComponentEntity {
	private String chargeableItemName;

	public void setChargeableItemName(String chargeableItemName) {
		this.chargeableItemName = chargeableItemName;
	}
	public String getChargeableItemName() {
		return chargeableItemName;
	}

	@Override
	public void rate(RatingContext ratingContext, ILineItem bill) throws InvalidRatingContextException {
		try {
			// A missing context or bill makes rating a silent no-op.
			if (ratingContext == null || bill == null)
				return;
			
			// Only the child at index 0 is rated; any further children are not used here, and a
			// null or empty list rates nothing.
			if (getRateComponents() != null && getRateComponents().size() > 0)
				getRateComponents().get(0).rate(ratingContext, bill);
		}
		catch(InvalidRatingContextException irce) {
			throw irce.stackError(ChargingPlanErrors.newError00004(getName()));
		}
	}

	@Override
	public UsageChargeModel export() {
		UsageChargeModel uch = new UsageChargeModel();
		uch.setChargeableItemName(getChargeableItemName());
		export(uch);
		return uch;
	}

	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		// A model of another type or a null builder throws; the name is set before the superclass
		// initializes the shared fields.
		if (model instanceof UsageChargeModel && emptyComponentBuilder != null) {
			UsageChargeModel ucrm = (UsageChargeModel) model;
			setChargeableItemName(ucrm.getChargeableItemName());
			super.initialize(model, emptyComponentBuilder);
		}
		else
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "empty parameter");
	}
}
