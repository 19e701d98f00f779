/*
 * Derives figures from one multi-valued input property, stores them as computed properties in the
 * RatingContext, then hands rating to the first child component. The input is resolved by its full
 * name, and each output by its short name in the COMPUTED category, when the name is set. rate has
 * two modes. When no sum, min, max or average name is set, it only counts the values of a string
 * or number array. Otherwise it needs a number array and fills each named output, falling back to
 * the configured defaults when the array is empty. initialize and export copy the same ten
 * settings to and from a MultiValuedEvaluatorModel.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.MultiValuedEvaluatorModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;

import java.math.BigDecimal;

/*
Evaluates a multi-valued property: sets computed properties with its number of occurrences
and, for numbers, its sum, minimum, maximum and average, then rates the first child component.
*/
public class MultiValuedEvaluatorEntity extends RateComponentEntity {

	private String propertyName;
	/**
	 * Resolved from the input's full name in setPropertyName.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;
	private String countPropertyName;
	/**
	 * Output descriptions like this one are resolved from short names in the COMPUTED category, so
	 * they refer to computed properties.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription countPropertyNameId;
	private String sumPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription sumPropertyNameId;
	/**
	 * Written to the sum output when the input array is empty.
	 */
	private BigDecimal defaultSum;
	private String minPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription minPropertyNameId;
	private BigDecimal defaultMin;
	private String maxPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription maxPropertyNameId;
	private BigDecimal defaultMax;
	private String avgPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription avgPropertyNameId;
	private BigDecimal defaultAvg;
	
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		propertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}
	
	public String getPropertyName() {
		return propertyName;
	}
	
	public void setCountPropertyName(String countPropertyName) {
		this.countPropertyName = countPropertyName;
		countPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(countPropertyName, DetailCategory.COMPUTED);
	}
	
	public String getCountPropertyName() {
		return countPropertyName;
	}
	
	public void setSumPropertyName(String sumPropertyName) {
		this.sumPropertyName = sumPropertyName;
		sumPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(sumPropertyName, DetailCategory.COMPUTED);
	}
	
	public String getSumPropertyName() {
		return sumPropertyName;
	}

	public void setDefaultSum(BigDecimal defaultSum) {
		this.defaultSum = defaultSum;
	}
	
	public BigDecimal getDefaultSum() {
		return defaultSum;
	}
	
	public void setMinPropertyName(String minPropertyName) {
		this.minPropertyName = minPropertyName;
		minPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(minPropertyName, DetailCategory.COMPUTED);
	}
	
	public String getMinPropertyName() {
		return minPropertyName;
	}

	public void setDefaultMin(BigDecimal defaultMin) {
		this.defaultMin = defaultMin;
	}
	
	public BigDecimal getDefaultMin() {
		return defaultMin;
	}
	
	public void setMaxPropertyName(String maxPropertyName) {
		this.maxPropertyName = maxPropertyName;
		maxPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(maxPropertyName, DetailCategory.COMPUTED);
	}
	
	public String getMaxPropertyName() {
		return maxPropertyName;
	}

	public void setDefaultMax(BigDecimal defaultMax) {
		this.defaultMax = defaultMax;
	}
	
	public BigDecimal getDefaultMax() {
		return defaultMax;
	}
	
	public void setAvgPropertyName(String avgPropertyName) {
		this.avgPropertyName = avgPropertyName;
		avgPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(avgPropertyName, DetailCategory.COMPUTED);
	}
	
	public String getAvgPropertyName() {
		return avgPropertyName;
	}

	public void setDefaultAvg(BigDecimal defaultAvg) {
		this.defaultAvg = defaultAvg;
	}
	
	public BigDecimal getDefaultAvg() {
		return defaultAvg;
	}
	
	public void rate(RatingContext context, ILineItem lineItem) throws InvalidRatingContextException {
		// Read once; its runtime type decides which branch runs.
		Object obj = getPropertyValue(context, null, propertyNameId);
		// Count-only mode: when no statistic is requested, the count is the only result, so its
		// name is required.
		if(getSumPropertyName() == null && getMinPropertyName() == null && getMaxPropertyName() == null && getAvgPropertyName() == null) {
			if(obj instanceof String[]) {
				if(getCountPropertyName() == null || getCountPropertyName().equals("")) {
					String message = "No out Property Name is defined";
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, message );
				}
				// Example: an input of three strings sets the count property to 3.
				context.setProperty(this.countPropertyNameId, new BigDecimal(((String[]) obj).length));
			}
			else if(obj instanceof BigDecimal[]) {
				if(getCountPropertyName() == null || getCountPropertyName().equals("")) {
					String message = "No out Property Name is defined";
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, message );
				}
				context.setProperty(this.countPropertyNameId, new BigDecimal(((BigDecimal[]) obj).length));
			}
			else {
				// Any value that is not an array, including null, is rejected here.
				String message = "Expected property <" + getPropertyName() + "> type was Multi-Valued";
				throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, message );
			}
		}
		else if(obj instanceof BigDecimal[]) {
			BigDecimal[] values = (BigDecimal[])obj;
			BigDecimal sum = null;
			BigDecimal min = null;
			BigDecimal max = null;
			BigDecimal avg = null;

			if(getSumPropertyName() != null) {
				// Each statistic starts from the first element, or from its default when the array
				// is empty, so the loop below can start at index 1.
				if(values.length > 0)
					sum = values[0];
				else
					sum = getDefaultSum();
			}

			if(getMinPropertyName() != null) {
				if(values.length > 0)
					min = values[0];
				else
					min = getDefaultMin();
			}

			if(getMaxPropertyName() != null) {
				if(values.length > 0)
					max = values[0];
				else
					max = getDefaultMax();
			}

			// The average is computed from the running sum
			if(getAvgPropertyName() != null) {
				// When an average is wanted, the running sum is seeded here even if no sum output
				// is named, so the average has a total to divide.
				if(values.length > 0)
					sum = values[0];
				else
					avg = getDefaultAvg();
			}

			// One pass updates every seeded statistic and skips the null ones. Example: values 4,
			// 1 and 7 give a sum of 12, a min of 1 and a max of 7.
			for(int i = 1;i < values.length;i++) {
				if(sum != null)
					sum = sum.add(values[i]);
				if(min != null && min.compareTo(values[i]) > 0)
					min = values[i];
				if(max != null && max.compareTo(values[i]) < 0)
					max = values[i];
			}

			// In this mode the count is optional and is written only if it is named.
			if(getCountPropertyName() != null)
				context.setProperty(this.countPropertyNameId, new BigDecimal(values.length));

			if(getSumPropertyName() != null)
				context.setProperty(this.sumPropertyNameId, sum);

			if(getMinPropertyName() != null)
				context.setProperty(this.minPropertyNameId, min);

			if(getMaxPropertyName() != null)
				context.setProperty(this.maxPropertyNameId, max);

			if(getAvgPropertyName() != null) {
				// The default average is used only for an empty array. Otherwise the sum is
				// divided by the count to 12 decimals, truncated, so 12 over 3 gives
				// 4.000000000000. With an empty array and no default average, the average property
				// is left unset.
				if(avg != null)
					context.setProperty(this.avgPropertyNameId, avg);
				else if(sum != null && values.length > 0)
					context.setProperty(this.avgPropertyNameId, sum.divide(BigDecimal.valueOf(values.length), 12, BigDecimal.ROUND_DOWN));
			}
		}
		else {
			String message = "Expected property <" + getPropertyName() + "> type was Multi-Valued Number";
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, message );
		}
		// Runs after every output is set, so the first child can read them from the context.
		getRateComponents().get(0).rate(context, lineItem);
	}
	
	/**
	 * Copies the settings first and calls the superclass last; the model must be a
	 * MultiValuedEvaluatorModel.
	 */
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		MultiValuedEvaluatorModel mve = (MultiValuedEvaluatorModel)model;
		setPropertyName(mve.getPropertyName());
		setCountPropertyName(mve.getCountPropertyName());
		setSumPropertyName(mve.getSumPropertyName());
		setDefaultSum(mve.getDefaultSum());
		setMinPropertyName(mve.getMinPropertyName());
		setDefaultMin(mve.getDefaultMin());
		setMaxPropertyName(mve.getMaxPropertyName());
		setDefaultMax(mve.getDefaultMax());
		setAvgPropertyName(mve.getAvgPropertyName());
		setDefaultAvg(mve.getDefaultAvg());
		super.initialize(model, builder);
	}

	public XMLMarshallable export() {
		// Every setting, defaults included, is copied so that initialize can rebuild this
		// component from the model.
		MultiValuedEvaluatorModel model = new MultiValuedEvaluatorModel();
		model.setPropertyName(getPropertyName());
		model.setCountPropertyName(getCountPropertyName());
		model.setSumPropertyName(getSumPropertyName());
		model.setDefaultSum(getDefaultSum());
		model.setMinPropertyName(getMinPropertyName());
		model.setDefaultMin(getDefaultMin());
		model.setMaxPropertyName(getMaxPropertyName());
		model.setDefaultMax(getDefaultMax());
		model.setAvgPropertyName(getAvgPropertyName());
		model.setDefaultAvg(getDefaultAvg());
		super.export(model);
		return model;
	}
	
}
