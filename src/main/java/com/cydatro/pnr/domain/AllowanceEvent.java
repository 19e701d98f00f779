package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.DetailCategory;

import java.util.Date;
import java.util.Iterator;

/**
 * This event is used by allowance/bucket/pool plugins to allow
 * the pricing and rating engine to stack allowance mapping on rating context
 * in order to charge.
 * It maintains a copy of the original item to paste into the property map.
 */
public class AllowanceEvent extends UsageEvent {

	/**
	 * public constructor of the event
	 * @param allowanceEventItem the allowance chargeable item that the
	 * allowance plugin maintains in a simulated way
	 * @param chargeableItem the original chargeable item that generated this
	 * allowance event and that chargeable items has all properties that can
	 * be asked during pricing and rating phases. The chargeable item is used
	 * as a properties holder, values are used as they are.
	 * @param eventDate the Date description of the allowance event
	 */
	public AllowanceEvent(ChargeableItem allowanceEventItem, RatingContextData chargeableItem, Date eventDate) {
		// The allowance item becomes this event's item. The consumption date is not mapped;
		// activation_date is mapped instead.
		super(null, null, allowanceEventItem, eventDate);
		setMapConsumptionDate(false);
		this.chargeableItem = chargeableItem;
	}

	/**
	 * maps the activation date and the item properties on the rating context
	 * @param ratingContext output structure of the method
	 */
	public void updateRatingContext(RatingContext ratingContext) {
		// A null context is a no-op. activation_date is set only when a date exists, then the
		// inherited mapping runs.
		if (ratingContext == null) {
			return;
		}
		else if (getDate() != null) {
			ratingContext.setProperty(ACTIVATION_DATE_PROPERTY, getDate());
		}
		super.updateRatingContext(ratingContext);
	}

	/**
	 * unmaps the activation date and the item properties from the rating context
	 * @param ratingContext output structure of the method
	 */
	public void cleanRatingContext(RatingContext ratingContext) {
		if (ratingContext == null) {
			return;
		}
		else if (getDate() != null) {
			// Mirrors updateRatingContext: activation_date is removed only when a date exists.
			ratingContext.unsetProperty(ACTIVATION_DATE_PROPERTY);
		}
		super.cleanRatingContext(ratingContext);
	}

	public RatingContextData getRatingContextData(){
		return this.chargeableItem;
	}

	/**
	 * The original item data, used only as a source of property values.
	 */
	private final RatingContextData chargeableItem;

	/**
	 * Copies the original item's properties, not the allowance item's, into the ITEM category as
	 * they are. The early return tests the allowance item, not this data.
	 */
	@Override
	protected void updateItem(RatingContext ratingContext) {
		if (getChargeableItem() == null) {
			return;
		}
		Iterator<Integer> it = chargeableItem.getElements(true);
		while (it.hasNext()) {
			Integer e = it.next();
			ratingContext.setProperty(e.intValue(), DetailCategory.ITEM, chargeableItem.get(e.intValue()));
		}
	}

	private static PropertyGlobalContext.GlobalPropertyDescription ACTIVATION_DATE_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("activation_date", DetailCategory.DEFAULT);

}
