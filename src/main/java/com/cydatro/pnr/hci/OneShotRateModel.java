package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;

import java.util.Iterator;
import java.util.Vector;

public class OneShotRateModel extends RateModel {

	public OneShotRateModel() {
		super();
	}

	/**
	 * Gets the event name of the one shot rate.
	 * 
	 * @return a {@link String} equals to the event name of the one shot rate
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * Sets the event name of the one shot rate.
	 * 
	 * @param name a valid event name
	 */
	public void setEventName(String name) {
		eventName = name;
	}

	/**
	 * Gives the correctness of the RatingNode.
	 * 
	 * @return <code>true</code> if and only if the RatingNode is well formed.
	 */
	@Override
	public boolean checkValidity() {
		// The event checks run only after the inherited checks pass.
		if (!super.checkValidity())
			return false;

		if ((eventName == null) || eventName.equals("")) {
			return false;
		} else {
			// This is a side effect. An event that is not valid in the inherited context is
			// cleared here, so a later check fails on the null name.
			RatingContextDescription context = inheritedContext();
			if (!context.isEventValid(eventName)) {
				eventName = null;
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Gets the context available to the oneshot. The context is built from the inherited context, plus
	 * the properties relative to the event chosen in the one shot rate, all with the DEFAULT detail category.
	 * If the event is not valid in the inherited context, the event name is reset.
	 * 
	 * @return the context.
	 */
	@Override
	public RatingContextDescription getContext(ContextualNode child) {
		// Like checkValidity, building the context clears an event that is invalid in the
		// inherited context, so reading the context can change this model.
		RatingContextDescription context = inheritedContext();
		if (context.isEventValid(eventName)) {
			Vector<PropertyDescriptionModel> defaultDescs = getDefaultPropertyDescriptions(eventName);
			for (Iterator<PropertyDescriptionModel> it = defaultDescs.iterator(); it.hasNext();) {
				PropertyDescriptionModel pd = it.next();
				context.setPropertyDescription(pd, DetailCategory.DEFAULT);
			}
			// provides the activation_date for state variables
			context.setPropertyDescription("activation_date", PropertyType.DATE, DetailCategory.DEFAULT);
			// Only the propagated event exposes the base amount and currency properties.
			if (eventName.equals(ANY_PROPAGATED_EVENT)) {
				context.setPropertyDescription("base_amount", PropertyType.NUMERIC, DetailCategory.DEFAULT);
				context.setPropertyDescription("base_currency_code", PropertyType.STRING, DetailCategory.DEFAULT);
				context.setPropertyDescription("base_iso_currency_code", PropertyType.STRING, DetailCategory.DEFAULT);
			}
		} else
			eventName = null;
		return context;
	}

	/**
	 * Used to retrieve the list of event names associated with the hierarchy to build the event name list of a one shot rate or a
	 * perpetual one shot, it is used to get a description in the event name list Model.
	 * 
	 * @return the list of available event names.
	 */
	public Vector<String> getAvailableEventNames() {
		RatingContextDescription context = inheritedContext();
		// Clears a stale event before listing, so the caller's selection matches the returned
		// names.
		if (!context.isEventValid(eventName))
			eventName = null;
		// The names are copied into a new Vector, so callers may change it without touching the
		// context.
		return new Vector<String>(context.getAvailableEventNames());
	}

	/*
	 * methods related to xml
	 */

	/**
	 * Fills the object with data from the XML stream.
	 * 
	 * @see com.cydatro.hci.XMLMarshallable#setAttributes(XMLAttributes)
	 */
	@Override
	public void setAttributes(XMLAttributes atts) {
		super.setAttributes(atts);
		// The current attribute name takes precedence; the lowercase one is only read when it is
		// absent.
		eventName = atts.getValue("eventName");
		if (eventName == null) {
			// Old format attribute name
			eventName = atts.getValue("eventname");
		}
		if (eventName != null) {
			// Legacy creation names map to SUBSCRIPTION_EVENT and legacy cancellation names to
			// CANCELLATION_EVENT. Any other name goes through getEventNameFromAttributeName, which
			// subclasses can override.
			if (eventName.equals("_agreement_creation_") || eventName.equals("_agreement_option_creation_") || eventName.equals("_creation_event_")) {
				eventName = SUBSCRIPTION_EVENT;
			} else if (eventName.equals("_agreement_cancelation_") || eventName.equals("_agreement_option_cancelation_")) {
				eventName = CANCELLATION_EVENT;
			} else {
				eventName = getEventNameFromAttributeName(eventName);
			}
		}
	}

	/**
	 * Writes the content of the object in the XML stream.
	 * 
	 * @see com.cydatro.hci.XMLMarshallable#marshal(XMLOutputter)
	 */
	@Override
	public void marshal(XMLOutputter output) {
		output.startTag(getTagName());
		super.marshalAttributes(output);
		// Only the current attribute name is written, with the already-mapped event name.
		output.addAttribute("eventName", eventName);
		marshalChildren(output);
		output.endTag(getTagName());
	}

	/**
	 * Subclasses may override the tag name; marshal uses it for both the start and the end tag.
	 */
	protected String getTagName() {
		return TAG_NAME;
	}

	protected String getEventNameFromAttributeName(String eventName) {
		return eventName;
	}

	@Override
	public void marshalChildren(XMLOutputter output) {
		super.marshalChildren(output);
	}

	/**
	 * Gets the default property descriptions for an event.
	 * 
	 * @param eventName a String event.
	 * @return Vector of property descriptions.
	 */
	public static Vector<PropertyDescriptionModel> getDefaultPropertyDescriptions(String eventName) {
		Vector<PropertyDescriptionModel> descriptions = new Vector<PropertyDescriptionModel>();
		// eventName must not be null, because equals is called on it. Events other than the four
		// below give an empty Vector, and early cancellation gets both dates.
		if (eventName.equals(CANCELLATION_EVENT)) {
			descriptions.add(getDescription("agreement_cancellation_date", PropertyType.DATE));
		}
		if (eventName.equals(EARLY_CANCELLATION_EVENT)) {
			descriptions.add(getDescription("agreement_cancellation_date", PropertyType.DATE));
			descriptions.add(getDescription("agreement_end_commitment_date", PropertyType.DATE));
		}
		if (eventName.equals(SUSPENSION_EVENT)) {
			descriptions.add(getDescription("agreement_suspension_date", PropertyType.DATE));
		}
		if (eventName.equals(RESUMPTION_EVENT)) {
			descriptions.add(getDescription("agreement_resumption_date", PropertyType.DATE));
		}
		return descriptions;
	}

	private static PropertyDescriptionModel getDescription(String name, int type) {
		// Descriptions built here carry a null second argument and only a name and a type.
		return new PropertyDescriptionModel(name, null, type);
	}

	public final static String SUBSCRIPTION_EVENT = "_subscription_event_";
	public final static String CANCELLATION_EVENT = "_cancellation_event_";
	public final static String EARLY_CANCELLATION_EVENT = "_early_cancellation_event_";
	public final static String SUSPENSION_EVENT = "_suspension_event_";
	public final static String RESUMPTION_EVENT = "_resumption_event_";
	public static final String ANY_PROPAGATED_EVENT = "_any_propagated_event_";

	public static final String TAG_NAME = "oneShot";

	/** The event name. */
	private String eventName;

}
