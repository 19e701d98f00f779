package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.SwitchTableModel;
import com.cydatro.components.advanced.model.TableCase;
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
import java.util.ArrayList;
import java.util.List;

/**
 * SwitchTable: computes a single output property among many possible property values according to given condition.
 */
public class SwitchTableEntity extends RateComponentEntity {
	
	/** The property whose value must checked. */
	private String propertyName;

	/** Unique id of the property to be checked in the cache. */
	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;

	/** The name of the property to be computed. */
	private String computedPropertyName;

	/** Unique id of the property to be computed in the cache. */
	private PropertyGlobalContext.GlobalPropertyDescription computedPropertyNameId;

	/** The type of the property to be computed. */
	private int computedPropertyType;

	/** This list all condition cases. */
	private List<TableCase> cases = new ArrayList<TableCase>();	

	/**
	 * Sets the name of the property to be checked.
	 * @param s The name of the property to be checked.
	 */
	public void setPropertyName(String s) {
		propertyName = s;
		propertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(s);
	}

	/**
	 * @return The name of the property to be checked.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Sets the name of the property to be computed.
	 * @param s The name of the property to be computed.
	 */
	public void setComputedPropertyName(String s) {
		computedPropertyName = s;
		// The computed property is looked up by short name in the COMPUTED category, unlike the
		// checked property, which uses its full name.
		computedPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(s,DetailCategory.COMPUTED);
	}

	/**
	 * Gets the name of the property to be computed.
	 * @return The name of the property to be computed.
	 */
	public String getComputedPropertyName() {
		return computedPropertyName;
	}

	/**
	 * Sets the type of the property to be computed.
	 * @param i The type of the property to be computed.
	 */
	public void setComputedPropertyType(int i) {
		computedPropertyType = i;
	}

	/**
	 * Gets the type of the property to be computed.
	 * @return The type of the property to be computed.
	 */
	public int getComputedPropertyType() {
		return computedPropertyType;
	}

	/**
	 * Gets the list of cases.
	 * @return The list of all condition cases.
	 */
	public List<TableCase> getCases() {
		return cases;
	}

	/**
	 * Case 0 is the default: its condition is never tested, only its value is used. An empty case
	 * list throws IndexOutOfBoundsException.
	 */
	@Override
	public void rate(RatingContext ratingContext, ILineItem outputLineItem) throws InvalidRatingContextException {
		TableCase currentCase = null;
		Object computedValue = null;
		Object propValue = null;
		
		// Get the default value.
		currentCase = getCases().get(0);
		// The default value is evaluated even when a later case overrides it.
		computedValue = getPropertyValue(ratingContext, currentCase.getValueToSet(), 
				currentCase.getPropertyToSetId());
		// Loop the cases without the first one.
		// As soon as a test is true, set the result to the value specified for this case.
		propValue = getPropertyValue(ratingContext, null, propertyNameId);
		// Cases from index 1 are tested in order; the first true one wins.
		for (int i = 1; i < getCases().size(); ++i) {
			currentCase = getCases().get(i);
			if( checkCase(propValue, ratingContext, currentCase) ) {
				// Get the value to set according to the case type (constant or property).
				computedValue = getPropertyValue(ratingContext, currentCase.getValueToSet(),
						currentCase.getPropertyToSetId());
				break;
			}
		}

		// Set the computed value on the rating context.
		ratingContext.setProperty(computedPropertyNameId, computedValue);

		// Rate the unique output element which is a rate component.
		RateComponentEntity rc =
			getRateComponents().get(0);
		rc.rate(ratingContext, outputLineItem);
	}

	@Override
	public void initialize(XMLMarshallable xmlElt, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		SwitchTableModel switchTableModel = (SwitchTableModel) xmlElt;
		this.setPropertyName(switchTableModel.getPropertyName());
		this.setComputedPropertyName(switchTableModel.getComputedPropertyName());
		this.setComputedPropertyType(switchTableModel.getComputedPropertyType());
		List<TableCase> swTableCase = switchTableModel.getCases();
		// Model order is kept, which matters because the first case is the default.
		for (int i=0;i<swTableCase.size();i++) {
			this.getCases().add(swTableCase.get(i));
		}
		super.initialize(xmlElt, emptyComponentBuilder);
	}

	@Override
	public XMLMarshallable export() {
		SwitchTableModel switchTableModel = new SwitchTableModel(this.getPropertyName(), this.getComputedPropertyName(), this.getComputedPropertyType());
		// Copies the case references, not the cases themselves.
		for(int i = 0; i < this.getCases().size(); i++)
			switchTableModel.getCases().add((this.getCases()).get(i));
		super.export(switchTableModel);
		return switchTableModel;
	}
	
	/**
	 * Operators: 1 equal (number or string), 2 greater, 3 less, 4 greater or equal, 5 less or
	 * equal, 6 starts with, 7 ends with, 8 contains. Any other code throws error 0; an operand of
	 * the wrong type for the operator throws error 1.
	 */
	private boolean checkCase(Object propValue, RatingContext rContext, TableCase currentCase) throws InvalidRatingContextException {
		boolean boolIn = false;
		Object comparisonValue = null;
		comparisonValue = getPropertyValue(rContext, currentCase.getComparisonPropertyValue(), currentCase.getComparisonPropertyNameId());
		
		try {
			int compMin;
			switch(currentCase.getOperator()) {
				case 1:
					// Operator 1 chooses numeric or string comparison from the checked value's
					// type, so a number checked against a string comparison value fails with error
					// 1. Numeric equality ignores scale: 1.0 equals 1.00.
					if(propValue instanceof BigDecimal) {
						compMin = ((BigDecimal) propValue).compareTo((BigDecimal) comparisonValue);
					} else {
						// A null checked value reaches this branch and throws
						// NullPointerException, which the catch below does not translate.
						compMin = ((String) propValue).compareTo((String) comparisonValue);
					}
					boolIn = (compMin == 0);
					break;			
				case 2:
					// Operators 2 to 5 are numeric only; string operands throw error 1.
					compMin = ((BigDecimal) propValue).compareTo((BigDecimal) comparisonValue);
					boolIn = (compMin == 1);
					break;			
				case 3:
					compMin = ((BigDecimal) propValue).compareTo((BigDecimal) comparisonValue);
					boolIn = (compMin == -1);
					break;			
				case 4:
					compMin = ((BigDecimal) propValue).compareTo((BigDecimal) comparisonValue);
					boolIn = (compMin == 0) || (compMin == 1);
					break;			
				case 5:
					compMin = ((BigDecimal) propValue).compareTo((BigDecimal) comparisonValue);
					boolIn = (compMin == -1) || (compMin == 0);
					break;			
				case 6:
					boolIn = ((String) propValue).startsWith((String) comparisonValue);
					break;			
				case 7:
					boolIn = ((String) propValue).endsWith((String) comparisonValue);
					break;			
				case 8:
					// An occurrence at any position counts.
					boolIn = ((String) propValue).indexOf((String) comparisonValue) != -1;
					break;			
				default:
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
					"Bad Switch Table operator");
			}
		} catch(ClassCastException ex) {
			// Only ClassCastException is mapped; other runtime exceptions propagate unchanged.
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE,
			"Wrong property type.");
		}
		return boolIn;
	}

}
