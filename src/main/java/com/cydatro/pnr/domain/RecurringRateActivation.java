/*
 * Models one activation of a recurring rate over a billed period, with an optional reference
 * period and an optional refund activation date. The period and its full-or-partial state drive
 * isProratable, and the rate's prorata settings drive isSplitRefund. updateMap pushes the periods
 * and the prorata and refund flags into a shared RatingContext, and cleanMap removes the recurring
 * keys again, so the two calls are meant to bracket one rating pass. getPricePlanForRefund uses
 * the same context-update protocol on a provider to find the price plan in force on the refund
 * date.
 */
package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.DetailCategory;

import java.util.Date;

public class RecurringRateActivation extends RateActivation {
	/**
	 * The billed period; when null, no period properties are written and the activation counts as
	 * not proratable.
	 */
	private Period period;
	private Period refPeriod;
	private Date refundActivationDate;
	
	public RecurringRateActivation(RecurringRateEntity rate, Period period, Period refPeriod) {
		super(rate);
		this.period = period;
		this.refPeriod = refPeriod;
	}
	
	public Period getPeriod() {
		return period;
	}
	public Period getRefPeriod() {
		return refPeriod;
	}
	
	public Date getRefundActivationDate() {
		return refundActivationDate;
	}

	public void setRefundActivationDate(Date refundActivationDate) {
		this.refundActivationDate = refundActivationDate;
	}

	/**
	 * Needs all three conditions: a period that exists, a period that is not full, and a rate that
	 * allows proration; a missing rate yields false rather than an exception.
	 */
	public boolean isProratable() {
		RecurringRateEntity rate = (RecurringRateEntity) getRate();
		return period != null && !period.isFull() && rate != null && rate.isProratable();
	}

	public boolean isSplitRefund() {
		RecurringRateEntity rate = (RecurringRateEntity) getRate();
		return rate != null && rate.getProrata() != null && rate.getProrata().isSplitRefund();
	}
	
	@Override
	public PricePlanEntity getPricePlanForRefund(IRatingContextProvider fixedIChargingPlanProvider) {
		PricePlanEntity pricePlan = null;
		Date refundActivationDate = getRefundActivationDate();
		if (refundActivationDate != null && fixedIChargingPlanProvider != null) {
			// never refund before the provider's effective date
			if (refundActivationDate.compareTo(fixedIChargingPlanProvider.getEffectiveDate()) <= 0)
				refundActivationDate = fixedIChargingPlanProvider.getEffectiveDate();
			// Clearing before the lookup keeps values left from an earlier date out of the plan
			// resolved here.
			fixedIChargingPlanProvider.cleanRatingContext();
			pricePlan = fixedIChargingPlanProvider.getPricePlan(refundActivationDate);
			// The null second argument is passed as is; the context is rebuilt for the chosen
			// refund date before the plan map is filled from it.
			fixedIChargingPlanProvider.updateRatingContext(refundActivationDate, null);
			pricePlan.updateMap(fixedIChargingPlanProvider.getRatingContext());
		}
		return pricePlan;
	}
	
	@Override
	public void updateMap(RatingContext ratingContext) {
		super.updateMap(ratingContext);
		if (ratingContext == null)
			return;
		
		if (getPeriod() != null) {
			ratingContext.setProperty(RECURRING_START_PROPERTY, getPeriod().getStart());
			ratingContext.setProperty(RECURRING_STOP_PROPERTY, getPeriod().getEnd());
		}
		if (getRefPeriod() != null) {
			ratingContext.setProperty(RECURRING_START_REF_PROPERTY, getRefPeriod().getStart());
			ratingContext.setProperty(RECURRING_STOP_REF_PROPERTY, getRefPeriod().getEnd());
		}
		// Unlike the period keys, the prorata and refund flags are written on every call, as the
		// text values shown, even without a period.
		ratingContext.setProperty(RECURRING_PRORATA_PROPERTY, isProratable() ? "prorated" : "not prorated");
		ratingContext.setProperty(RECURRING_REFUND_PROPERTY, isNegativeLine() ? "refunded" : "not refunded");
		if (getRefundActivationDate() != null)
			ratingContext.setProperty(ACTIVATION_DATE_PROPERTY, getRefundActivationDate());
	}
	
	@Override
	public void cleanMap(RatingContext ratingContext) {
		super.cleanMap(ratingContext);
		if (ratingContext == null)
			return;
		
		// Only the six recurring keys are removed here; the superclass cleanMap handles its own
		// keys.
		ratingContext.unsetProperty(RECURRING_START_PROPERTY);
		ratingContext.unsetProperty(RECURRING_STOP_PROPERTY);
		ratingContext.unsetProperty(RECURRING_START_REF_PROPERTY);
		ratingContext.unsetProperty(RECURRING_STOP_REF_PROPERTY);
		ratingContext.unsetProperty(RECURRING_PRORATA_PROPERTY);
		ratingContext.unsetProperty(RECURRING_REFUND_PROPERTY);
	}
	
	/**
	 * Resolved once at class load and shared by updateMap and cleanMap, so setting and unsetting
	 * always target the same descriptions.
	 */
	private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_START_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_start", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_STOP_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_stop", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_START_REF_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_start_ref", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_STOP_REF_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_stop_ref", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_PRORATA_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_prorata", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_REFUND_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_refund", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription ACTIVATION_DATE_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("activation_date", DetailCategory.DEFAULT);
}
