/*
 * Creates a new allowance of the configured plan after the first child rate component has rated.
 * The configuration holds a plan id, start and end date property names, and a list of parameters
 * with a parallel list of resolved property descriptions (null for literals). On a session
 * confirmation that is not an estimation and not a refunded recurring charge, selfRate reads the
 * dates from the context and builds each parameter's value from its literal or its context
 * property. It normalises every value with checkParameterValue before calling the manager's
 * createAllowance.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.CreateAllowanceComponentModel;
import com.cydatro.allowance.domain.AllowanceParameter;
import com.cydatro.allowance.domain.AllowanceParameter.AllowanceParameterType;
import com.cydatro.allowance.domain.IAllowanceManager;
import com.cydatro.allowance.domain.InvalidAllowanceException;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.SessionRateComponentEntity;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.Property;
import com.cydatro.util.CalendarFactory;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A rate component which forwards rating to its rate component and then
 * creates a subscription allowance of a certain plan.
 */
public class CreateAllowanceComponentEntity extends SessionRateComponentEntity {
	
	//////////////////////////////////////////////////////////////////////////////
	//Member variables

	private String allowancePlanId;
	private String startDateProperty;
	private String endDateProperty;
	
	private GlobalPropertyDescription startDatePropertyId;
    private GlobalPropertyDescription endDatePropertyId;

    /**
     * parameters and parameterIds are index-aligned. buildAllowanceParameterList pairs entry i of
     * one with entry i of the other, so each addition must append to both.
     */
    private List<Property> parameters = new ArrayList<Property>();
	private List<GlobalPropertyDescription> parameterIds = new ArrayList<GlobalPropertyDescription>();

	
	//////////////////////////////////////////////////////////////////////////////
	//Getters/Setters 

	public String getAllowancePlanId() {
		return this.allowancePlanId;
	}

	public void setAllowancePlanId(String name) {
		this.allowancePlanId = name;
	}

	public String getStartDateProperty() {
		return this.startDateProperty;
	}

	/**
	 * Unlike the validity period component, this has no empty-name case: the name is always
	 * resolved.
	 */
	public void setStartDateProperty(String name) {
		this.startDateProperty = name;
		this.startDatePropertyId = 
		    PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}
	
	public String getEndDateProperty() {
		return this.endDateProperty;
	}

	public void setEndDateProperty(String name) { 
        this.endDateProperty = name;
        this.endDatePropertyId = 
            PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}

	public List<Property> getParameters() {
		return parameters;
	}
	public void addParameter(List<Property> parameters){
	    for (Property parameter : parameters) {
	        addParameter(parameter);
        }
	}

	/**
	 * Example: a type-100 parameter whose value is a full property name gets that property's
	 * description at the same index, while a type-0 parameter holding a number gets null.
	 */
	public void addParameter(Property parameter) {
		this.parameters.add(parameter);
		// a string value of a non-string type names a context property
		if (parameter.getValue() instanceof String && parameter.getType() != 1){
			this.parameterIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)parameter.getValue()));
		} else {
			this.parameterIds.add(null);
		}
	}

	/**
	 * Both lists are replaced together so they stay aligned. The incoming list is copied element
	 * by element rather than kept.
	 */
	public void setParameters(List<Property> parameters) {
		this.parameters = new ArrayList<Property>();
		this.parameterIds = new ArrayList<GlobalPropertyDescription>();
		addParameter(parameters);
	}

	//////////////////////////////////////////////////////////////////////////////
	//Helpers
	
	private final void selfRate(RatingContext rc, ILineItem lineItem) 
		throws InvalidRatingContextException {
		
		// Creation is skipped outside a session confirmation, during estimation, or when the
		// recurring_refund context property equals "refunded".
		if (!isSessionConfirmation(rc)) { return; }
		if (rc.getRatingContextProvider().isEstimation()) { return; }
		if (Utilities.equalsObject("refunded",
				rc.getProperty(PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_refund",DetailCategory.DEFAULT)))) {
			return;
		}
		
		Date startDate = getDatePropertyValue(rc, null, startDatePropertyId);
		// Both dates pass through the DATE normalisation, which drops milliseconds.
		startDate = checkParameterValue(startDate, "startDate", AllowanceParameterType.DATE);
		Date endDate = getDatePropertyValue(rc, null, endDatePropertyId);
		endDate = checkParameterValue(endDate, "endDate", AllowanceParameterType.DATE);
		List<AllowanceParameter> allowParams = buildAllowanceParameterList(rc, parameters, parameterIds);
		
		IAllowanceManager manager = rc.getRatingContextProvider().getAllowanceManager();
		try {
			// Any allowance failure is reported as a BAD_CONFIGURATION rating error carrying the
			// manager's message.
			manager.createAllowance(allowancePlanId, startDate, endDate, allowParams);
		} catch (InvalidAllowanceException e) {
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, e.getMessage());
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//Implementation of RateComponent
	
    @Override
	public void rate(RatingContext rc, ILineItem lineItem)
		throws InvalidRatingContextException {
		
		// The order is the reverse of the validity period component: the first child rates before
		// the allowance exists, and only that child is rated.
		getRateComponents().get(0).rate(rc, lineItem);
		selfRate(rc, lineItem);
	}

	//////////////////////////////////////////////////////////////////////////////
	//Implementation of AbstractPnRComponent

    @Override
	public void initialize(XMLMarshallable initializationModel,
			IEmptyComponentBuilder bb)
			throws InvalidInitializationException {
		
		// Parameters are appended to the existing lists rather than replacing them. An
		// IllegalArgumentException raised while converting or adding a parameter becomes an
		// InvalidInitializationException without its message.
		CreateAllowanceComponentModel cssiim = (CreateAllowanceComponentModel)initializationModel;
		super.initialize(initializationModel, bb);
		
		allowancePlanId = cssiim.getAllowancePlanId();
		setStartDateProperty(cssiim.getStartDateProperty());
		setEndDateProperty(cssiim.getEndDateProperty());
		try {
			for (ComponentProperty componentProperty : cssiim.getParameters()) {
				addParameter(componentProperty.toProperty());
			}
		} catch (IllegalArgumentException iae) {
			throw new InvalidInitializationException();
		}
	}

	@Override
	public XMLMarshallable export() {
		// Only the stored properties are exported; the resolved descriptions are rebuilt by
		// addParameter on the next initialize.
		List<ComponentProperty> localParams = new ArrayList<ComponentProperty>();
		for (Property property : parameters) {
			localParams.add(property.toComponentProperty());
		}
		CreateAllowanceComponentModel cssiim = new CreateAllowanceComponentModel(getAllowancePlanId(), getStartDateProperty(), getEndDateProperty(), localParams);
		super.export(cssiim);
		return cssiim;
	}

	//////////////////
	//Utility methods for specific implementations

	private Object getValueFromContext(RatingContext rc, Property property, GlobalPropertyDescription propertyId)
			throws InvalidRatingContextException {
		// Types 0 to 2 are literals returned as stored, and types 100 to 102 read the context
		// through the resolved description. Any other type throws IllegalArgumentException;
		// selfRate does not catch it, so it escapes from rate.
		switch (property.getType()){
			case 0 :
			case 1 : 
			case 2:
				return property.getValue();
			case 100 :
				return getDecimalPropertyValue(rc, null, propertyId);
			case 101 :
				return getStringPropertyValue(rc, null, propertyId);
			case 102 :
				return getDatePropertyValue(rc, null, propertyId);
			default:
				throw new IllegalArgumentException("Invalid property type");
		}
	}

	private List<AllowanceParameter> buildAllowanceParameterList(RatingContext rc,
			List<Property> propertyList, List<GlobalPropertyDescription> propertyIdList)
			throws InvalidRatingContextException {
		Property property;
		List<AllowanceParameter> parameterList = new ArrayList<AllowanceParameter>();
		for (int i=0;i<propertyList.size();i++){
			property = propertyList.get(i);
			// The first two characters are dropped whatever they are; for example, "p.limit" gives
			// the parameter name "limit".
			String name = property.getName().substring("p.".length());
			AllowanceParameterType type = getAllowanceParameterType(property.getType());
			Object value = checkParameterValue(getValueFromContext(rc, property, propertyIdList.get(i)), name, type);
			parameterList.add(new AllowanceParameter(name, type, value));
		}
		return parameterList;
	}

	/**
	 * A literal type and its context counterpart map to the same parameter type, for example 0 and
	 * 100 both to NUMBER.
	 */
	private AllowanceParameterType getAllowanceParameterType(int propertyType){
		switch (propertyType){
		case 0 :
		case 100 : return AllowanceParameterType.NUMBER;
		case 1 : 
		case 101 : return AllowanceParameterType.STRING;
		case 2:
		case 102 : return AllowanceParameterType.DATE;
		default:
			throw new IllegalArgumentException("Invalid property type");
		}
	}

	/**
	 * Numbers have trailing zeros stripped, are rejected above 6 fractional or 22 integer digits,
	 * and are then padded to scale 6. Example: 12.5000 becomes 12.5 (precision 3, scale 1, so 2
	 * integer digits) and is returned as 12.500000, while 1.1234567 (scale 7) is rejected. Dates
	 * lose their milliseconds, and strings over 2000 characters are rejected, with null allowed.
	 */
	private <T> T checkParameterValue(T value, String name, AllowanceParameterType type) throws InvalidRatingContextException {
	    T updatedValue = value;
	    switch(type){
		case NUMBER:
			BigDecimal decimalValue = (BigDecimal)value;
			decimalValue = decimalValue.stripTrailingZeros();
			if (decimalValue.scale() > 6) {
				throw new InvalidRatingContextException(InvalidRatingContextException.INVALID_PROPERTY_VALUE,
						"Property <" + name + "> must have a scale precision of at most 6 digits");				
			}
			// Precision minus scale is the count of integer digits. Example: 1200 strips to 1.2E+3
			// (precision 2, scale -2), giving 4.
			if (decimalValue.precision() - decimalValue.scale() > 22) {
				throw new InvalidRatingContextException(InvalidRatingContextException.INVALID_PROPERTY_VALUE,
						"Property <" + name + "> must have a not scale precision of at most 22 digits");				
			}
			// No rounding mode is needed because the scale is already at most 6, so this only adds
			// zeros.
			updatedValue = (T)decimalValue.setScale(6);
			break;
		case DATE:
			// The calendar is used only to clear the millisecond field of the given instant.
			GregorianCalendar c = CalendarFactory.getCalendar();
			c.setTime((Date)value);
			c.set(Calendar.MILLISECOND, 0);
			updatedValue = (T)c.getTime();
			break;
		case STRING:
			String stringValue = (String)value;
			if (stringValue != null 
					&& stringValue.length() > 2000) {
				throw new InvalidRatingContextException(InvalidRatingContextException.INVALID_PROPERTY_VALUE,
						"Property <" + name + "> must have at most 2000 characters");				
			}
			break;
	    }
	    return updatedValue;
	}
}
