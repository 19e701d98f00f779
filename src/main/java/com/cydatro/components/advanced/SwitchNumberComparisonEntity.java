package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.NumericalInterval;
import com.cydatro.components.advanced.model.SwitchNumberComparisonModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Switch Comparison Number: selects which output branch must be computed among many comparison conditions.
 * Conditions are based on comparing a numerical property against a numerical interval: check if value is included in the
 * numerical interval.
 * The selected branch component is then rated; the last branch is used when no interval matches.
 */
public class SwitchNumberComparisonEntity extends RateComponentEntity {
	/** The property to be examined. */
	private String propertyName;

	/** The unique id for the property in the cache. */
	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;

	/** The numerical interval to check the property value against.*/
	private List<NumericalInterval> intervals = new ArrayList<NumericalInterval>();

	/**
	 * @return The property to be examined.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @param propertyName The property to be examined.
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		propertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/**
	 * @return The numerical interval to check the property value against.
	 */
	public List<NumericalInterval> getIntervals() {
		// Returns the live list; initialize appends to it.
		return intervals;
	}

	/**
	 * Process rating. The numerical property value is checked against numerical intervals and the output
	 * component is rated.
	 * @param ratingContext the current rating context.
	 * @param outputLineItem the current line item.
	 * @throws InvalidRatingContextException
	 */
	public void rate(RatingContext ratingContext, ILineItem outputLineItem) throws InvalidRatingContextException {
		// Intervals are tested in list order and the first match wins. Example: with [0,10) and
		// [10,20], p = 10 fails the first because its upper bound is excluded, then matches the
		// second. The loop stops with i = 2 and child 1 is rated; p = 25 matches nothing and child
		// 2 is rated.
		boolean boolIn = false;
		int i=0;
		BigDecimal p = getDecimalPropertyValue(ratingContext, null, propertyNameId);
		for (; i < getIntervals().size()  && boolIn == false; i++) {
			BigDecimal minValue = null;
			BigDecimal maxValue = null;
			NumericalInterval currentEntry = getIntervals().get(i);
			// Bounds are resolved on every rating because they may come from properties.
			minValue = getDecimalPropertyValue(ratingContext, currentEntry.getFirstValue(), currentEntry.getFirstPropertyNameId());
			// A one-bound interval leaves maxValue null; it is only compared in the two-bound
			// branch.
			if(!currentEntry.isOneBound())
				maxValue = getDecimalPropertyValue(ratingContext, currentEntry.getSecondValue(), currentEntry.getSecondPropertyNameId());

			// BigDecimal.compareTo returns only -1, 0 or 1 and ignores scale, so 10.0 equals a
			// bound of 10.
			int compMin = p.compareTo(minValue);
			if (currentEntry.isOneBound()) {
				// The value must equal this bound
				boolIn = (compMin == 0);
			} else {
				// The value must be between the two bounds
				if (currentEntry.isFirstIncluded()) {
					boolIn = ((compMin == 0) || (compMin == 1));
				} else {
					boolIn = (compMin == 1);
				}
				int compMax = p.compareTo(maxValue);
				if (currentEntry.isSecondIncluded()) {
					boolIn = boolIn && ((compMax == -1) || (compMax == 0));
				} else {
					boolIn = boolIn && (compMax == -1);
				}
			}
		}
		RateComponentEntity rc = null;
		// The loop increments i after the matching pass, hence i-1. No match uses index
		// intervals.size(), so there must be intervals.size() + 1 children.
		if (boolIn) rc = getRateComponents().get(i-1);
		else 		rc = getRateComponents().get(getIntervals().size());
		rc.rate(ratingContext, outputLineItem);
	}

	@Override
	public void initialize(XMLMarshallable xmlElt, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		SwitchNumberComparisonModel comparisonNumberModel = (SwitchNumberComparisonModel) xmlElt;
		this.setPropertyName(comparisonNumberModel.getPropertyName());
		// Appends to the current intervals, so initializing twice duplicates them.
		this.getIntervals().addAll(comparisonNumberModel.getIntervals());
		super.initialize(xmlElt, emptyComponentBuilder);
	}

	@Override
	public XMLMarshallable export() {
		// The exported model gets its own list, though the interval objects are shared.
		Vector<NumericalInterval> expIntervals = new Vector<NumericalInterval>(this.getIntervals());
		SwitchNumberComparisonModel comparisonNumberModel = new SwitchNumberComparisonModel(this.getPropertyName(), expIntervals);
		super.export(comparisonNumberModel);
		return comparisonNumberModel;
	}
}
