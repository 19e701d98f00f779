package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.Property;
import com.cydatro.util.Utilities;

import java.util.Date;
import java.util.List;

/**
 * A usage event on a chargeable item, mapping the item and its consumption date
 * on the rating context.
 */
abstract public class BaseUsageEvent extends ChargeableEvent {

	/**
	 * public constructor of the event
	 * @param ci the chargeable item on which the event is performed
	 * @param consumptionDate the date of consum
	 */
	public BaseUsageEvent(ChargeableItem ci, Date consumptionDate) {
		// No transaction set id; getTransactionSetID returns null.
		this(ci, consumptionDate, null);
	}

	/**
	 * public constructor of the event
	 * @param ci the chargeable item on which the event is performed
	 * @param consumptionDate the date of consum
 	 * @param transactionSetID a Long giving the relation id of a pricing-rating
	 * process
	 */
	public BaseUsageEvent(ChargeableItem ci, Date consumptionDate, Long transactionSetID) {
		this.ci = ci;
		this.consumptionDate = consumptionDate;
		// Stores into the protected field inherited from ChargeableEvent.
		this.transactionSetID = transactionSetID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.pnr.domain.ChargeableEvent#getType()
	 */
	public int getType() {
		return ChargeableEvent.USAGE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.pnr.domain.ChargeableEvent#getDate()
	 */
	public Date getDate() {
		return consumptionDate;
	}

	public void setConsumptionDate(Date d) {
		consumptionDate = d;
	}

	public ChargeableItem getChargeableItem() {
		return ci;
	}

	public void setChargeableItem(ChargeableItem ci) {
		this.ci = ci;
	}

	public void setMapCiName(boolean isMapCiName) {
		this.isMapCiName = isMapCiName;
	}

	public boolean isMapCiName() {
		return this.isMapCiName;
	}

	public void setMapConsumptionDate(boolean isMapConsumptionDate) {
		this.isMapConsumptionDate = isMapConsumptionDate;
	}

	public boolean isMapConsumptionDate() {
		return this.isMapConsumptionDate;
	}

	/**
	 * Map the property bag of the chargeable item
	 * @param ratingContext
	 */
	protected void updateItem(RatingContext ratingContext) {
		if (ci == null) {
			return;
		}
		List<Property> ciProperties = ci.getPropertiesAsList();
		for (int j = 0; j < ciProperties.size(); j++) {
			Property property = ciProperties.get(j);
			ratingContext.setProperty(
					PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(property.getName(), DetailCategory.ITEM),
					property.getValue());
		}
	}

	/**
	 * Order is ci_name, then item properties, then consumption_date. Each step is skipped when its
	 * flag is off or its source is null.
	 */
	public void updateRatingContext(RatingContext ratingContext) {
		if (ratingContext==null) {
			return;
		}
		if (isMapCiName() && ci != null) {
			ratingContext.setProperty(CI_NAME_PROPERTY, ci.getName());
		}
		updateItem(ratingContext);
		if (isMapConsumptionDate() && consumptionDate != null) {
			ratingContext.setProperty(CONSUMPTION_DATE_PROPERTY, consumptionDate);
		}
	}

	/**
	 * unmap item properties from rating context
	 */
	protected void cleanItem(RatingContext ratingContext) {
		// Clears the whole ITEM category, not only this item's properties. Skipped when the item
		// is null or has no properties.
		if ((ci == null) || (Utilities.isEmpty(ci.getPropertiesAsList()))) {
			return;	
		} else {
			ratingContext.cleanCategory(DetailCategory.ITEM);	
		}
	}

	/**
	 * The map flags are ignored here: ci_name is unset whenever an item exists, even if it was
	 * never mapped.
	 */
	public void cleanRatingContext(RatingContext ratingContext) {
		if (ci != null) {
			ratingContext.unsetProperty(CI_NAME_PROPERTY);
		}
		cleanItem(ratingContext);
		if (consumptionDate != null) {
			ratingContext.unsetProperty(CONSUMPTION_DATE_PROPERTY);
		}
	}

	/**
	 * Both mappings start enabled; AllowanceEvent turns off the consumption date.
	 */
	private boolean isMapCiName = true;
	private boolean isMapConsumptionDate = true;

	private static PropertyGlobalContext.GlobalPropertyDescription CI_NAME_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("ci_name", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription CONSUMPTION_DATE_PROPERTY =
			PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("consumption_date", DetailCategory.DEFAULT);

	private ChargeableItem ci;
	private Date consumptionDate;
}
