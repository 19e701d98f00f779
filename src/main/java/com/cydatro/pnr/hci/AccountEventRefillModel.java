/*
 * A rate-model node for an account-event refill that holds an event name, a decimal threshold and
 * a threshold property name. It reads these from XML attributes and writes them back inside an
 * accountEventRefill tag that wraps the superclass output. It also widens the inherited rating
 * context with extra property descriptions, and which ones it adds depends on the event name.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;

import java.math.BigDecimal;

public class AccountEventRefillModel extends RateModel {

	private String accountEventName;
	private BigDecimal threshold;
	private String thresholdPropertyName;

	public static final String TAG_NAME = "accountEventRefill";

	public static final String ATTRIBUTE_ACCOUNT_EVENT_NAME = "accountEventName";
	public static final String ATTRIBUTE_THRESHOLD = "threshold";
	public static final String ATTRIBUTE_THRESHOLD_PROPERTY_NAME = "thresholdPropertyName";

	public static final String BALANCE_FALLS_UNDER_THRESHOLD_EVENT = "_balance_falls_under_threshold_event_";

	public AccountEventRefillModel() {
		super();
	}

	public String getAccountEventName() {
		return accountEventName;
	}

	public BigDecimal getThreshold() {
		return threshold;
	}

	public String getThresholdPropertyName() {
		return thresholdPropertyName;
	}

	public void setAccountEventName(String name) {
		accountEventName = name;
	}

	public void setThreshold(BigDecimal t) {
		threshold = t;
	}

	public void setThresholdPropertyName(String tPropertyName) {
		thresholdPropertyName = tPropertyName;
	}

	/**
	 * Starts from the inherited context and always adds account_event_date; the category values
	 * passed here are kept as they stand.
	 */
	public RatingContextDescription getContext(ContextualNode child) {
		RatingContextDescription context = inheritedContext();
		context.setPropertyDescription(
			"account_event_date", 
			2, 
			DetailCategory.DEFAULT);
		// threshold_amount is added only for the balance-falls-under-threshold event; any other
		// name, or null, leaves it out.
		if (accountEventName != null
				&& accountEventName.equals(BALANCE_FALLS_UNDER_THRESHOLD_EVENT)) {
			context.setPropertyDescription(
				"threshold_amount", 
				0, 
				DetailCategory.DEFAULT);
		}
		return context;
	}

	public void setAttributes(XMLAttributes atts) {
		// The superclass attributes are read first, and then the three fields of this class are
		// filled from their own attributes.
		super.setAttributes(atts);
		accountEventName = atts.getValue(ATTRIBUTE_ACCOUNT_EVENT_NAME);
		threshold = atts.getDecimalValue(ATTRIBUTE_THRESHOLD);
		thresholdPropertyName = atts.getValue(ATTRIBUTE_THRESHOLD_PROPERTY_NAME);
	}

	public void marshal(XMLOutputter output) {
		output.startTag(TAG_NAME);
		output.addAttribute(ATTRIBUTE_ACCOUNT_EVENT_NAME, accountEventName);
		output.addDecimalAttribute(ATTRIBUTE_THRESHOLD, threshold);
		output.addAttribute(ATTRIBUTE_THRESHOLD_PROPERTY_NAME, thresholdPropertyName);
		// The superclass output is written between this tag's own attributes and its end tag, so
		// it nests inside accountEventRefill.
		super.marshal(output);
		output.endTag(TAG_NAME);
	}

}
