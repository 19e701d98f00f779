/*
 * A rate that fires on account events. activations accepts only ACCOUNT_EVENT events named
 * "_balance_falls_under_threshold_event_" whose amount crosses the threshold downward, and adds
 * one RateActivation for this rate. rate then publishes the event date and the threshold on the
 * rating context before delegating to the inherited rating. The threshold is either a fixed value
 * or read from the rating context through the property named in setThresholdPropertyName.
 */
package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;

import java.math.BigDecimal;
import java.util.List;

public class AccountEventRateEntity extends RateEntity {

	public AccountEventRateEntity() {
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setThreshold(BigDecimal threshold) {
		this.threshold = threshold;
	}
	
	public BigDecimal getThreshold() {
		return threshold;
	}
	
	public void setThresholdPropertyName(String thresholdPropertyName) {
		this.thresholdPropertyName = thresholdPropertyName;
		// The full name is resolved to a global property description once here, so later
		// rating-context lookups use this identifier.
		this.thresholdPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(thresholdPropertyName);
	}
	
	public String getThresholdPropertyName() {
		return thresholdPropertyName;
	}

	public String getEventName() {
		return this.eventName;
	}

	public boolean isActivable(BigDecimal amountBefore, BigDecimal amountAfter, RatingContext ratingContext) {
		// eventName must be set before this is called; any name other than the threshold event
		// never activates.
		if (eventName.equals("_balance_falls_under_threshold_event_")) {
			BigDecimal finalThreshold = threshold;
			if (finalThreshold == null) {
				finalThreshold = (BigDecimal)ratingContext.getProperty(this.thresholdPropertyNameId);
			}
			// The amount must go from above the threshold to at or below it. For a threshold of
			// 10, a move from 12 to 10 activates, since 12 > 10 and 10 <= 10. A move from 10 to 5
			// does not, because the balance was already at the threshold.
			return amountBefore.compareTo(finalThreshold) > 0 && amountAfter.compareTo(finalThreshold) <= 0;
		} else {
			return false;
		}
	}
	
	// implement rate activation
	public void activations(List<RateActivation> activations, ChargeableEvent event, RatingContext ratingContext) {
		if (event.getType() != ChargeableEvent.ACCOUNT_EVENT) {
			return;
		}
		AccountEventEvent accountEventEvent = (AccountEventEvent)event;
		String name = accountEventEvent.getEventName();
		if (name == null || (!"_balance_falls_under_threshold_event_".equals(name))) {
			return;
		}
		if (isActivable(accountEventEvent.getOldAmount(), accountEventEvent.getNewAmount(), ratingContext)) {
			activations.add(new RateActivation(this));
		}
	}

	/**
	 * account_event_date is set to the rating date before rating. For the threshold event,
	 * threshold_amount is also published; as in isActivable, the fixed threshold comes first and the
	 * named property is used when it is null.
	 */
	public void rate(RateActivation activation, RatingContext ratingContext, ILineItem lineItem) throws InvalidRatingContextException {
		ratingContext.setProperty(ACCOUNT_EVENT_DATE_PROPERTY,
				ratingContext.getDate());
		if (eventName.equals("_balance_falls_under_threshold_event_")) {
			BigDecimal value = null;
			// A fixed threshold always wins. If both the threshold and the property name are null,
			// a null threshold_amount is published.
			if (getThreshold() == null && getThresholdPropertyName() != null) {
				value = (BigDecimal)ratingContext.getProperty(thresholdPropertyNameId);
			} else {
				value = getThreshold();
			}				
			ratingContext.setProperty(THRESHOLD_AMOUNT_PROPERTY,value);
		}
		try {
			super.rate(activation, ratingContext, lineItem);
		} catch (InvalidRatingContextException irce) {
			// Failures from the inherited rating are rethrown with a charging-plan error naming
			// this rate stacked on them.
			throw irce.stackError(ChargingPlanErrors.newError00033(getName()));
		}
	}

	private static PropertyGlobalContext.GlobalPropertyDescription ACCOUNT_EVENT_DATE_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("account_event_date", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription THRESHOLD_AMOUNT_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("threshold_amount", DetailCategory.DEFAULT);

	private String eventName;
	private BigDecimal threshold;
	private String thresholdPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription thresholdPropertyNameId;
}
