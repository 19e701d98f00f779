package com.cydatro.components.generic;

import com.cydatro.components.generic.model.NumberSplitterModel;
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

/**
 * This implementation of RateComponentEntity allows to split automatically a property amount into two lines.
 */
public class NumberSplitterEntity extends RateComponentEntity {

	/**
	 * The property whose value is split
	 */
	private String firstPropertyName;

	/**
	 * The id of the first property
	 */
	private PropertyGlobalContext.GlobalPropertyDescription firstPropertyNameId;

	/**
	 * The property providing the split value
	 */
	private String secondPropertyName;

	/**
	 * The id of the second property
	 */
	private PropertyGlobalContext.GlobalPropertyDescription secondPropertyNameId;

	/**
	 * a BigDecimal value
	 */
	private BigDecimal splitValue;

	/**
	 * the computed property that receives the value up to the split value
	 */
	private String computedPropertyName;

	/**
	 * the id of the computed property that receives the value up to the split value
	 */
	private PropertyGlobalContext.GlobalPropertyDescription computedPropertyNameId;

	/**
	 * the optional computed property that receives the value above the split value
	 */
	private String overComputedPropertyName;

	/**
	 * the id of the computed property that receives the value above the split value
	 */
	private PropertyGlobalContext.GlobalPropertyDescription overComputedPropertyNameId;

	/**
	 * Default constructor
	 */
	public NumberSplitterEntity() {
		super();
	}

	/**
	 * @param firstPropertyName
	 * @param secondPropertyName
	 * @param splitValue
	 * @param computedPropertyName
	 * @param overComputedPropertyName
	 */
	public NumberSplitterEntity(String firstPropertyName, String secondPropertyName, BigDecimal splitValue,
			String computedPropertyName, String overComputedPropertyName) {
		this();
		setFirstPropertyName(firstPropertyName);
		setSecondPropertyName(secondPropertyName);
		setSplitValue(splitValue);
		setComputedPropertyName(computedPropertyName);
		setOverComputedPropertyName(overComputedPropertyName);
	}

	/**
	 * @return the firstPropertyName
	 */
	public String getFirstPropertyName() {
		return firstPropertyName;
	}

	/**
	 * @param propertyName the firstPropertyName to set
	 */
	public void setFirstPropertyName(String propertyName) {
		this.firstPropertyName = propertyName;
		firstPropertyNameId= PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/**
	 * @return the secondPropertyName
	 */
	public String getSecondPropertyName() {
		return secondPropertyName;
	}

	/**
	 * @param propertyName the secondPropertyName to set
	 */
	public void setSecondPropertyName(String propertyName) {
		this.secondPropertyName = propertyName;
		secondPropertyNameId= PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/**
	 * @return the splitValue
	 */
	public BigDecimal getSplitValue() {
		return splitValue;
	}

	/**
	 * @param value the splitValue to set
	 */
	public void setSplitValue(BigDecimal value) {
		this.splitValue = value;
	}

	/**
	 * @return the computedPropertyName
	 */
	public String getComputedPropertyName() {
		return computedPropertyName;
	}

	/**
	 * @param name the computedPropertyName to set
	 */
	public void setComputedPropertyName(String name) {
		this.computedPropertyName = name;
		// Computed targets are resolved by short name in the COMPUTED category, while the first
		// and second properties are resolved by full name.
		computedPropertyNameId= PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(computedPropertyName, DetailCategory.COMPUTED);
	}

	/**
	 * @return the overComputedPropertyName
	 */
	public String getOverComputedPropertyName() {
		return overComputedPropertyName;
	}

	/**
	 * @param name the overComputedPropertyName to set
	 */
	public void setOverComputedPropertyName(String name) {
		this.overComputedPropertyName = name;
		// With a null name this still runs, resolving a description for null.
		overComputedPropertyNameId= PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(overComputedPropertyName, DetailCategory.COMPUTED);
	}

	//	Method to apply the computation
	@Override
	public void rate(RatingContext context, ILineItem lineItem)	throws InvalidRatingContextException {
		BigDecimal propertyValue=null;
		BigDecimal splitValue=null;
		BigDecimal firstValue=null;
		// Starts at 0 so a value at or below the split leaves no excess and the second child is
		// skipped.
		BigDecimal secondValue=new BigDecimal(0);

		propertyValue=getDecimalPropertyValue(context, null, firstPropertyNameId);
		// The literal split value is passed alongside secondPropertyNameId, where the first
		// property passes null.
		splitValue=getDecimalPropertyValue(context,  getSplitValue(), secondPropertyNameId);
		// A value equal to the split goes entirely to the first part. A negative value also goes
		// entirely to the first part, with excess 0.
		if (propertyValue.compareTo(splitValue)<=0) {
			firstValue=propertyValue;
		} else {
			firstValue=splitValue;
			secondValue=propertyValue.subtract(splitValue);
		}

		if (firstValue != null) {
			context.setProperty(computedPropertyNameId, firstValue);
			if (getOverComputedPropertyName() != null) {
				// The over property is set before the first child, so that child can already read
				// the excess.
				context.setProperty(overComputedPropertyNameId, secondValue);
			}
			// Requires a child at FIRST_INDEX; the child at SECOND_INDEX is read only when there
			// is an excess.
			RateComponentEntity rate = getRateComponents().get(NumberSplitterModel.FIRST_INDEX);
			rate.rate(context, lineItem);
			if (secondValue.compareTo(new BigDecimal(0))>0) {
				if (getOverComputedPropertyName() != null) context.setProperty(overComputedPropertyNameId, secondValue);
				else {
					// Without an over property, the computed property is overwritten with the
					// excess, so the second child reads it under the same name. After rating, the
					// context holds the excess, not the first part.
					context.setProperty(computedPropertyNameId, secondValue);
				}
				rate = getRateComponents().get(NumberSplitterModel.SECOND_INDEX);
				rate.rate(context, lineItem);
			}
		}
	}

	/**
	 * Initializes a rate component entity upon a specification model.
	 *
	 * @param model     XMLMarshallable model acting has a specification for the current rate component.
	 * @param builder	Rating model builder.
	 * 
	 * @exception  InvalidInitializationException  In case an error occurs during initialization.
	 */
	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		this.setFirstPropertyName(((NumberSplitterModel) model).getFirstPropertyName());
		this.setSecondPropertyName(((NumberSplitterModel) model).getSecondPropertyName());
		this.setSplitValue(((NumberSplitterModel) model).getSplitValue());
		this.setComputedPropertyName(((NumberSplitterModel) model).getComputedPropertyName());
		// A null over name leaves the current field untouched, so a re-initialized entity keeps
		// any earlier over name.
		if (((NumberSplitterModel) model).getOverComputedPropertyName() != null) this.setOverComputedPropertyName
				(((NumberSplitterModel) model).getOverComputedPropertyName());
		super.initialize(model, builder);
	}

	@Override
	public XMLMarshallable export() {
		NumberSplitterModel model = new NumberSplitterModel(this.getFirstPropertyName(),this.getSecondPropertyName(), 
				this.getSplitValue(), this.getComputedPropertyName(), this.getOverComputedPropertyName());
		super.export(model);
		return model;
	}
}
