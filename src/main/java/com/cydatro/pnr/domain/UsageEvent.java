/*
 * A chargeable usage event that adds a user identifier and a service identifier to the base event.
 * updateRatingContext writes them into the rating context under the access_login and
 * service_identifier descriptions and then lets BaseUsageEvent add its own properties.
 * cleanRatingContext unsets the same keys and then delegates in the same order.
 */
package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.DetailCategory;

import java.util.Date;

public class UsageEvent extends BaseUsageEvent {
	private String userID;
	private String serviceID;
	
	public UsageEvent(String userID, String serviceID, ChargeableItem ci, Date consumptionDate) {
		// Delegates with a null transaction set ID.
		this(userID, serviceID, ci, consumptionDate, null);
	}
	
	public UsageEvent(String userID, String serviceID, ChargeableItem ci, Date consumptionDate, Long transactionSetID) {
		super(ci, consumptionDate, transactionSetID);
		this.userID = userID;
		this.serviceID = serviceID;
	}

	public String getUserID() {
		return userID;
	}
	public String getServiceID() {
		return serviceID;
	}

	
	@Override
	public void updateRatingContext(RatingContext ratingContext) {
		if (ratingContext == null)
			return;
	
		// Null identifiers are skipped, so an event without a user or service leaves those context
		// keys untouched.
		if (userID != null) 
			ratingContext.setProperty(USER_SERVICE_ID_PROPERTY, userID);
		if (serviceID != null) {
			ratingContext.setProperty(SERVICE_ID_PROPERTY, serviceID);
		}

		super.updateRatingContext(ratingContext);
	}

	@Override
	public void cleanRatingContext(RatingContext ratingContext) {
		// The same null checks as in updateRatingContext keep the cleanup symmetric, since the
		// fields cannot be changed after construction.
		if (userID != null)
			ratingContext.unsetProperty(USER_SERVICE_ID_PROPERTY);
		if (serviceID != null)
			ratingContext.unsetProperty(SERVICE_ID_PROPERTY);

		super.cleanRatingContext(ratingContext);
	}
	
	private static PropertyGlobalContext.GlobalPropertyDescription USER_SERVICE_ID_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("access_login", DetailCategory.DEFAULT);
	private static PropertyGlobalContext.GlobalPropertyDescription SERVICE_ID_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("service_identifier", DetailCategory.DEFAULT);
}
