/*
 * Carries a refill as a usage event with no user or service identifier. The constructor moves the
 * refill amount and currency off the chargeable item and into fields. updateRatingContext then
 * republishes them, with an ISO currency code and the event date, into the rating context, and
 * cleanRatingContext removes them under the same conditions.
 */
package com.cydatro.pnr.domain;

import com.cydatro.currency.CurrencyHelper;
import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.Property;

import java.math.BigDecimal;
import java.util.Date;

public class RefillUsageEvent extends UsageEvent {
	private BigDecimal refillAmount;
	private String refillCurrency;
	
	public RefillUsageEvent(ChargeableItem ci, Date consumptionDate) {
		// The user and service identifiers are passed as null, so the UsageEvent properties for
		// them are never set for a refill.
		super(null, null, ci, consumptionDate);	
		if (ci != null) {
			// refill properties are moved out of the chargeable item
			Property p = ci.getProperty("_refill_amount_");
			// Removing the property after reading it keeps the refill values off the item's own
			// property list; the value must already be a BigDecimal, or the cast fails.
			if (p != null) {
				refillAmount = (BigDecimal) p.getValue();
				ci.getPropertiesAsList().remove(p);
			}
			p = ci.getProperty("_refill_currency_");
			if (p != null) {
				refillCurrency = (String) p.getValue();
				ci.getPropertiesAsList().remove(p);
			}
		}
	}

	@Override
	public void updateRatingContext(RatingContext ratingContext) {
		if (ratingContext == null)
			return;
	
		if (refillAmount != null)
			ratingContext.setProperty(REFILL_AMOUNT_PROPERTY_NAME_PROPERTY, refillAmount);
		if (refillCurrency != null) {
			ratingContext.setProperty(REFILL_CURRENCY_PROPERTY_NAME_PROPERTY, refillCurrency);
			// The currency is stored twice: once as given and once as converted by CurrencyHelper
			// into an ISO code or the code itself.
			ratingContext.setProperty(REFILL_ISO_CURRENCY_PROPERTY_NAME_PROPERTY, CurrencyHelper.getCurrencyISOCodeOrCode(refillCurrency));
		}
		if (getDate() != null)
			ratingContext.setProperty(REFILL_DATE_PROPERTY, getDate());

		// Calls the item-level update rather than UsageEvent.updateRatingContext, which skips the
		// user and service keys.
		super.updateItem(ratingContext);
	}

	@Override
	public void cleanRatingContext(RatingContext ratingContext) {
		// Each unset mirrors the matching null check in updateRatingContext, so only keys that
		// were set are removed.
		if (refillAmount != null)
			ratingContext.unsetProperty(REFILL_AMOUNT_PROPERTY_NAME_PROPERTY);
		if (refillCurrency != null) {
			ratingContext.unsetProperty(REFILL_CURRENCY_PROPERTY_NAME_PROPERTY);
			ratingContext.unsetProperty(REFILL_ISO_CURRENCY_PROPERTY_NAME_PROPERTY);
		}
		if (getDate() != null)
			ratingContext.unsetProperty(REFILL_DATE_PROPERTY);

		super.cleanItem(ratingContext);
	}
	
	/**
	 * The amount and currency descriptions reuse the short names that the constructor read from
	 * the chargeable item.
	 */
	private static PropertyGlobalContext.GlobalPropertyDescription REFILL_AMOUNT_PROPERTY_NAME_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("_refill_amount_", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription REFILL_CURRENCY_PROPERTY_NAME_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("_refill_currency_", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription REFILL_ISO_CURRENCY_PROPERTY_NAME_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("_refill_iso_currency_", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription REFILL_DATE_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("refill_date", DetailCategory.DEFAULT);
}
