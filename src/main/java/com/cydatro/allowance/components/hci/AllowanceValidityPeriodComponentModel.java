/*
 * Holds three property names for an allowance validity period, reads them from XML "property"
 * children and writes them back under the same names, with at most one child whose validity
 * becomes this component's validity. Two predicates walk up past every RateComponentModel ancestor
 * to the first ancestor of another kind. They then decide from that node's allowance rate model
 * class and event name whether the component applies to active or to inactive allowances.
 */
package com.cydatro.allowance.components.hci;

import com.cydatro.allowance.allowancelogic.hci.AllowanceEventRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceOneShotRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceRecurringRateModel;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.RateComponentModel;

public class AllowanceValidityPeriodComponentModel extends RateComponentModel {

	/**
	 * The three property names are stored as text and are not checked by checkValidity.
	 */
	private String startDateProperty;
	
	private String endDateProperty;
	
	private String extendedToEndDateProperty;
	
	public static final String COMPONENT_TYPE = "allowanceValidityPeriod";

	public static final String START_DATE_PROPERTY = "startDateProperty";
	
	public static final String END_DATE_PROPERTY = "endDateProperty";
	
	public static final String EXTENDED_TO_END_DATE_PROPERTY = "extendedToEndDateProperty";
	
	public AllowanceValidityPeriodComponentModel() {
		super();
	}

	public AllowanceValidityPeriodComponentModel(String startDateProperty,
			String endDateProperty, String extendedToEndDateProperty) {
		// Calling this() runs the superclass setup before the setters assign the fields.
		this();
		this.setStartDateProperty(startDateProperty);
		this.setEndDateProperty(endDateProperty);
		this.setExtendedToEndDateProperty(extendedToEndDateProperty);
	}

	public String getStartDateProperty() {
		return startDateProperty;
	}

	public void setStartDateProperty(String startDateProperty) {
		this.startDateProperty = startDateProperty;
	}

	public String getEndDateProperty() {
		return endDateProperty;
	}

	public void setEndDateProperty(String endDateProperty) {
		this.endDateProperty = endDateProperty;
	}

	public String getExtendedToEndDateProperty() {
		return extendedToEndDateProperty;
	}

	public void setExtendedToEndDateProperty(String extendedToEndDateProperty) {
		this.extendedToEndDateProperty = extendedToEndDateProperty;
	}
	
	public boolean isEnabledForActiveAllowance() {
		ContextualNode p = findRootRateModel();
		// A root that is null or of another class fails every instanceof test and yields false.
		if (p instanceof AllowanceRecurringRateModel || p instanceof AllowanceEventRateModel) {
			return true;
		} else if (p instanceof AllowanceOneShotRateModel) {
			String eventName = ((AllowanceOneShotRateModel) p).getEventName();
			if ("_subscription_event_".equals(eventName)) { return true; }
			AllowanceOneShotRateModel oneShotRate = ((AllowanceOneShotRateModel) p);
			// A cancellation event counts only when the one-shot rate has a non-null shift
			// duration.
			if ("_cancellation_event_".equals(eventName) && oneShotRate.getShiftDuration() != null) return true;
		}
		return false;
	}
	
	public boolean isEnabledForInactiveAllowance() {
		ContextualNode p = findRootRateModel();
		// True only for a one-shot root whose event name is the allowance creation event; every
		// other root gives false.
		if (p instanceof AllowanceOneShotRateModel) {
			String eventName = ((AllowanceOneShotRateModel) p).getEventName();
			if ("_allowance_creation_event_".equals(eventName)) { return true; }
		}
		return false;
	}

	@Override
	public void addChild(String tagName, XMLMarshallable child) {
		// Unknown property names are ignored, and tags other than "property" go to the superclass.
		if ("property".equals(tagName)) {
			ComponentProperty property = (ComponentProperty) child;
			String propName = property.getName();
			if (START_DATE_PROPERTY.equals(propName)) {
				startDateProperty = property.getStringValue();
			} else if (END_DATE_PROPERTY.equals(propName)) {
				endDateProperty = property.getStringValue();
			} else if (EXTENDED_TO_END_DATE_PROPERTY.equals(propName)) {
				extendedToEndDateProperty = property.getStringValue();
			}
		} else {
			super.addChild(tagName, child);
		}
	}

	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", this.name);
		output.addAttribute("description", this.description);
		output.addAttribute("type", COMPONENT_TYPE);
		
		ComponentProperty.marshal(output, START_DATE_PROPERTY, startDateProperty);
		ComponentProperty.marshal(output, END_DATE_PROPERTY, endDateProperty);
		ComponentProperty.marshal(output, EXTENDED_TO_END_DATE_PROPERTY, extendedToEndDateProperty);
		
		marshallChildren(output);
		output.endTag("component");
	}

	@Override
	public int getMaxChildCount() {
		return 1;
	}

	@Override
	public boolean checkValidity() {
		// This component has no checks of its own, so validity depends only on having a child and
		// that child being valid.
		if (getChildAt(0) == null) return false;
		return this.getChildAt(0).checkValidity();
	}
	
	private ContextualNode findRootRateModel() {
		ContextualNode p = this.getParent();
		// The loop ends at the first parent that is not a RateComponentModel, which may be null.
		while (p instanceof RateComponentModel) {
			p = ((RateComponentModel) p).getParent();
		}
		return p;
	}
}
