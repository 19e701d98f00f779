/*
 * A rate component for a recurring charge that rates through its first child component only and
 * does nothing when it has no children. If that child throws InvalidRatingContextException, the
 * exception is rethrown with an error added that names the child. Export and initialize convert to
 * and from RecurringChargeModel and leave the shared fields to the parent class; initialize casts
 * its input, so it must be given a RecurringChargeModel.
 */
package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.RecurringChargeModel;
import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;

public class RecurringChargeEntity extends RateComponentEntity {
	@Override
	public void rate(RatingContext ratingContext, ILineItem lineItem)
			throws InvalidRatingContextException {
		if(getRateComponents() != null && getRateComponents().size() > 0) {
			try {
				getRateComponents().get(0).rate(ratingContext, lineItem);			
			}catch(InvalidRatingContextException irce) {
				throw irce.stackError(ChargingPlanErrors.newError00005(getRateComponents().get(0).getName()));
			}
		}
	}

	@Override
	public RecurringChargeModel export() {
		RecurringChargeModel recurringChargeModel = new RecurringChargeModel();
		this.export(recurringChargeModel);
		return recurringChargeModel;
	}

	@Override
	public void initialize(XMLMarshallable xm, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		RecurringChargeModel recurringChargeModel = (RecurringChargeModel)xm;
		super.initialize(recurringChargeModel, emptyComponentBuilder);	
	}
}
