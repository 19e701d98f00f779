/*
 * Models a switch component that tests a numeric property against a list of intervals, keeping one
 * child per interval plus a default child after them. Intervals are built during parsing by
 * addChild, where each "oneBound" property opens a new interval that the following bound
 * properties fill in. marshal writes every interval starting with "oneBound", so the same sequence
 * reads back. checkValidity needs the property, at least one interval, and every interval and
 * child to be valid, the default child included.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.util.Vector;

public class SwitchNumberComparisonModel extends RateComponentModel {
	private static final long serialVersionUID = 1953477183385181510L;
	private String propertyName;
	private Vector<NumericalInterval> intervals;
	/**
	 * Interval being filled while properties are parsed; it is not kept when the object is
	 * serialized.
	 */
	private transient NumericalInterval currentInterval;

	public SwitchNumberComparisonModel() {
		this.intervals = new Vector<NumericalInterval>();
	}

	/**
	 * A null interval list is replaced by an empty one. The children are then padded with null
	 * slots up to one more than the interval count: with two intervals and no children, slots 0, 1
	 * and 2 are added.
	 */
	public SwitchNumberComparisonModel(String propertyName, Vector<NumericalInterval> intervals) {
		this.propertyName = propertyName;
		if (intervals != null)
			this.intervals = intervals;
		else {
			intervals = new Vector<NumericalInterval>();
			this.intervals = intervals;
		}
		// One child per interval plus a default one
		for (int i = getChildren().size(); i <= intervals.size(); i++) {
			getChildren().addElement(null);
		}
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * Returns the live vector, to which addChild appends parsed intervals.
	 */
	public Vector<NumericalInterval> getIntervals() {
		return intervals;
	}

	public void setIntervals(Vector<NumericalInterval> intervals) {
		this.intervals = intervals;
	}

	/**
	 * One child per interval plus the default; 0 when no interval list is set.
	 */
	@Override
	public int getMaxChildCount() {
		if (intervals == null) {
			return 0;
		}
		return intervals.size() + 1;
	}

	@Override
	public boolean checkValidity() {
		if (getName() == null || getName().equals("")) {
			return false;
		}

		// Get declared- Context
		RatingContextDescription context = parent.getContext(this);

		// Test property
		if (propertyName == null || propertyName.equals("")
				|| !context.isPropertyValid(propertyName, 0)) {
			return false;
		}

		// Test intervals
		if (intervals == null || intervals.size() == 0) {
			return false;
		}

		// Child i belongs to interval i; the default child sits at index intervals.size() and is
		// checked after the loop.
		for (int i = 0; i < intervals.size(); i++) {
			if (intervals.elementAt(i) == null || !intervals.elementAt(i).isValid(context)) {
				return false;
			}
			if (getChildAt(i) == null || !getChildAt(i).checkValidity()) {
				return false;
			}
		}

		if (getChildAt(intervals.size()) == null || !getChildAt(intervals.size()).checkValidity()) {
			return false;
		}

		return true;
	}

	@Override
	public void addChild(String tagName, XMLMarshallable child) {
		if ("property".equals(tagName)) {
			ComponentProperty prop = (ComponentProperty) child;
			if ("propertyName".equals(prop.getName())) {
				propertyName = ComponentProperty.translate(prop.getStringValue());
			} else if ("oneBound".equals(prop.getName())) {
				currentInterval = new NumericalInterval();
				currentInterval.setOneBound(prop.getBooleanValue());
				getIntervals().addElement(currentInterval);
			} else if ("firstIncluded".equals(prop.getName())) {
				currentInterval.setFirstIncluded(prop.getBooleanValue());
			} else if ("secondIncluded".equals(prop.getName())) {
				currentInterval.setSecondIncluded(prop.getBooleanValue());
			} else if ("firstPropertyName".equals(prop.getName())) {
				currentInterval.setFirstPropertyName(prop.getStringValue());
			} else if ("secondPropertyName".equals(prop.getName())) {
				currentInterval.setSecondPropertyName(prop.getStringValue());
			} else if ("firstValue".equals(prop.getName())) {
				currentInterval.setFirstValue(prop.getDecimalValue());
			} else if ("secondValue".equals(prop.getName())) {
				currentInterval.setSecondValue(prop.getDecimalValue());
			}
		} else {
			super.addChild(tagName, child);
		}
	}

	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", name);
		output.addAttribute("description", description);
		output.addAttribute("type", "switchNumber");

		ComponentProperty.marshal(output, "propertyName", propertyName);

		// Property names here are the same ones addChild recognises.
		for (int i = 0; i < intervals.size(); i++) {
			NumericalInterval interval = intervals.elementAt(i);
			ComponentProperty.marshal(output, "oneBound", interval.isOneBound());
			ComponentProperty.marshal(output, "firstPropertyName", interval.getFirstPropertyName());
			ComponentProperty.marshal(output, "secondPropertyName", interval.getSecondPropertyName());
			ComponentProperty.marshal(output, "firstValue", interval.getFirstValue());
			ComponentProperty.marshal(output, "secondValue", interval.getSecondValue());
			ComponentProperty.marshal(output, "firstIncluded", interval.isFirstIncluded());
			ComponentProperty.marshal(output, "secondIncluded", interval.isSecondIncluded());
		}
		marshallChildren(output);

		output.endTag("component");
	}
}
