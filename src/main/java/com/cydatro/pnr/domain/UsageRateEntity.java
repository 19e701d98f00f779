/*
 * Decides whether a usage rate applies to a chargeable event by matching the event's chargeable
 * item name against this rate's configured name. On a match it records a RateActivation and
 * adjusts the event. During a reactivation it matches the old name and renames the item to the
 * current one. rate wraps failures with an error naming this rate.
 */
package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;

import java.util.List;

public class UsageRateEntity extends RateEntity implements IActivableRate {
	private String itemName;
	private String oldItemName;
	private String guidingName;
	
	public String getChargeableItemName() {
		return itemName;
	}

	public void setChargeableItemName(String name) {
		this.itemName = name;
	}

	public String getOldChargeableItemName() {
		return oldItemName;
	}

	public void setOldChargeableItemName(String oldItemName) {
		this.oldItemName = oldItemName;
	}

	public String getGuidingName() {
		return guidingName;
	}

	public void setGuidingName(String guidingName) {
		this.guidingName = guidingName;
	}

	@Override
	public void activations(List<RateActivation> rateActivations, ChargeableEvent chargeableEvent, RatingContext ratingContext) {
		activations(rateActivations, chargeableEvent, ratingContext, false);
	}
	
	public void activations(List<RateActivation> rateActivations, ChargeableEvent chargeableEvent, RatingContext ratingContext, boolean reactivation) {
		// Refill events count as renewals, and renewals change both the match test and how the
		// event is updated.
		boolean renewal = chargeableEvent instanceof RefillUsageEvent;
		
		if (rateActivations != null && activations(chargeableEvent, renewal, reactivation)) {
			rateActivations.add(new RateActivation(this));
			// The cast holds because activations returned true only for a BaseUsageEvent.
			updateUsageEvent((BaseUsageEvent) chargeableEvent, renewal, reactivation);
		}
	}	
	
	public boolean activations(ChargeableEvent chargeableEvent, boolean renewal, boolean reactivation) {
		// Only base usage events whose type is 0 can match; any other event is rejected before
		// names are checked.
		if (! (chargeableEvent instanceof BaseUsageEvent && chargeableEvent.getType() == 0))
			return false;
		
		BaseUsageEvent baseUsageEvent = (BaseUsageEvent) chargeableEvent;	
	
		//do not reactivate a refill event
		if(reactivation && renewal)
			return false;
		
		if (baseUsageEvent.getChargeableItem() == null)
			return false;
		
		String ciName = baseUsageEvent.getChargeableItem().getName();
		if (ciName == null)
			return false;
		
		// Picks the name to compare: oldItemName on reactivation, otherwise guidingName if set,
		// else itemName. For example, with itemName "voice" and no guiding name, an item named
		// "voice" matches.
		String nameToCheck = reactivation ? oldItemName :
				             guidingName == null ? itemName : guidingName;

		if (nameToCheck == null)
			return false;

		// "_any_ci_name_" acts as a wildcard matching any non-null item name.
		return (nameToCheck.equals("_any_ci_name_") ||
				nameToCheck.equals(ciName));
	}
	
	public void updateUsageEvent(BaseUsageEvent baseUsageEvent, boolean renewal, boolean reactivation) {
		if (baseUsageEvent != null) {
			// Name mapping is turned off for refill events and on for all others.
			baseUsageEvent.setMapCiName(!renewal);
			// On reactivation the item matched by its old name is renamed to the current itemName.
			if (reactivation)
				baseUsageEvent.getChargeableItem().setName(itemName);
		}
	}
	
	@Override
	public void rate(RateActivation rateActivation, RatingContext ratingContext, ILineItem bill) throws InvalidRatingContextException {
		try {
			super.rate(rateActivation, ratingContext, bill);
		}
		catch(InvalidRatingContextException irce) {
			throw irce.stackError(ChargingPlanErrors.newError00001(getName()));
		}
	}
}
