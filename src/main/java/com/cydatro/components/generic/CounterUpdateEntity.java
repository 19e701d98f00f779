/*
 * Updates a counter property after first rating its single sub-component, so that sub-component
 * still sees the old counter value. rate reads the counter, turns the action and operand into a
 * CounterImpact, applies it, and stores the new value in the context. Transient counters that
 * cannot be updated in this session keep their pre-update value in a backup category, while
 * ordinary counters also record the impact on the line item and on the counter's
 * without-reservation copy. setCounterPropertyName must be called with a non-null name before
 * rate, since it resolves the description, initial-value category and transient flag that rate
 * uses.
 */
package com.cydatro.components.generic;

import com.cydatro.components.generic.model.CounterUpdateModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.CounterImpact;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.SessionRateComponentEntity;
import com.cydatro.pnr.hci.DetailCategory;

import java.math.BigDecimal;

/**
 * <p>Title: <code>CounterUpdateEntity</code></p>
 * <p>Description: 
 * update the counter property value with respect to given action
 *  </p>
 */
public class CounterUpdateEntity extends SessionRateComponentEntity 
{
	public String getCounterPropertyName() 
	{
		return counterPropertyName;
	}

	public void setCounterPropertyName(String counterPropertyName) 
	{
		this.counterPropertyName = counterPropertyName;
		// A null name leaves the previously resolved description, initial category and transient
		// flag unchanged.
		if (counterPropertyName != null) 
		{
			 this.counterPropertyNameId=
					PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(counterPropertyName);
			initialDetailCategory = getInitialPrefixedName(counterPropertyNameId.getCategory());
			isTransient = (DetailCategory.COUNTER_TRANSIENT == counterPropertyNameId.getCategory());
		}
	}

	/**
	 * Returns the action 
	 */
	public int getAction() 
	{
		return action;
	}

	/**
	 * Sets the action 
	 */
	public void setAction(int action) 
	{
		this.action = action;
	}

	public String getPropertyName() 
	{
		return propertyName;
	}

	public void setPropertyName(String propertyName) 
	{
		this.propertyName = propertyName;
		if(propertyName != null)
		{
			 this.propertyNameId = PropertyGlobalContext.
					getGlobalPropertyDescriptionFromFullName(propertyName); 
		}
	}

	public void setValue(BigDecimal value) 
	{
		this.value = value;
	}

	public BigDecimal getValue() 
	{
		return value;
	}


	public boolean isUpdatedOnReservation() {
		return updateOnReservation;
	}


	public void setUpdateOnReservation(boolean updateOnReservation) {
		this.updateOnReservation = updateOnReservation;
	}

	public void rate(RatingContext context, ILineItem line) 
						throws InvalidRatingContextException 
	{
		// The sub-component runs before the counter changes.
		getRateComponents().get(0).rate(context, line);
		BigDecimal oldCounterValue = getDecimalPropertyValue(context, null, counterPropertyNameId);
		Integer counterShortName = counterPropertyNameId.getNameId();
		
		// New counter value computation
		BigDecimal counterImpactValue = getImpactValue(context);
		// The impact also carries the counter's initial value and the context's impact key for
		// this counter, both looked up by its name id.
		CounterImpact counterImpact = new CounterImpact( 
				counterPropertyNameId.getShortName(), 
				getAction(), 
				counterImpactValue,
				(BigDecimal) context.getProperty(counterShortName, initialDetailCategory),
				context.getCounterImpactKey(counterShortName));
		BigDecimal newCounterValue = CounterImpact.applyCounterImpact(counterImpact, oldCounterValue);
		
		// Counter new value setting
		context.setProperty(counterPropertyNameId, newCounterValue);
		if(!isUpdatable(context))
		{
			// Only the first non-updatable update writes the backup, so across several updates it
			// keeps the value from before the first one; an updatable update removes it.
			if(context.getProperty(counterShortName, DetailCategory.COUNTER_TRANSIENT_BACKUP) == null) 
			{
				context.setProperty(counterShortName.intValue(), 
						DetailCategory.COUNTER_TRANSIENT_BACKUP, oldCounterValue);
			}
		}
		else
		{
			context.unsetProperty(counterShortName.intValue(), DetailCategory.COUNTER_TRANSIENT_BACKUP);
		}
		// Only ordinary counters report the impact to the line item; transient ones change only
		// the context.
		if(DetailCategory.COUNTER == counterPropertyNameId.getCategory())
		{
			line.mergeCounterImpact(counterImpact);
			
			
			BigDecimal counterWOResValue = (BigDecimal) context.getProperty(counterShortName,
					DetailCategory.COUNTER_WITHOUT_RESERVATION);
			
			// The same impact is replayed on the without-reservation copy only when that copy
			// already exists.
			if ( counterWOResValue != null )
			{
				context.setProperty(counterShortName.intValue(),
						DetailCategory.COUNTER_WITHOUT_RESERVATION,
						CounterImpact.applyCounterImpact(counterImpact, counterWOResValue));
			}
				
		}
	}

	private BigDecimal getImpactValue(RatingContext context)
			throws InvalidRatingContextException 
	{
		BigDecimal counterImpactValue;
		switch (getAction()) 
		{
		// Action 0 uses the counter's initial value as the impact value; actions 1 to 3 use the
		// configured operand, and applyCounterImpact decides how each action applies it.
		case 0: // reinitialization to the initial counter value
			counterImpactValue = 
				(BigDecimal) context.getProperty(counterPropertyNameId.getNameId(), initialDetailCategory);
			break;
		case 1:
		case 2:
		case 3:
			counterImpactValue = getDecimalPropertyValue(context, getValue(), propertyNameId);
			break;
		default:
			throw new InvalidRatingContextException(
					InvalidRatingContextException.BAD_CONFIGURATION,
					"Bad Counter update action");
		}
		return counterImpactValue;
	}
	
	private static DetailCategory getInitialPrefixedName(DetailCategory category) 
	{
		// Maps a counter category to the category that holds its initial value; any other category
		// maps to itself.
		if (DetailCategory.COUNTER == category)
			return DetailCategory.COUNTER_INITIAL;
		if (DetailCategory.COUNTER_TRANSIENT == category)
			return DetailCategory.COUNTER_TRANSIENT_INITIAL;
		return category;
	}

	private boolean isUpdatable(RatingContext context) 
	{
		// With the default updateOnReservation of true this always returns true; only a transient
		// counter with the flag cleared waits for session confirmation.
		if((isTransient)&&(!updateOnReservation))
		{
			return(isSessionConfirmation(context));
		} else 
		{
			return(true);
		}
	}

	public XMLMarshallable export() 
	{
		CounterUpdateModel model= new CounterUpdateModel(
				getPropertyName(), 
				getCounterPropertyName(),
				getValue(), 
				getAction(),
				isUpdatedOnReservation());
		super.export(model);
		return (model);
	}

	public void initialize(XMLMarshallable xmlModel, 
			IEmptyComponentBuilder builder)
	throws InvalidInitializationException 
	{
		CounterUpdateModel model= (CounterUpdateModel)xmlModel;
		// The superclass initializes before the counter fields are resolved.
		super.initialize(model, builder);
		setPropertyName(model.getPropertyName());
		setCounterPropertyName(model.getCounterPropertyName());
		setValue(model.getValue());
		setAction(model.getAction());
		setUpdateOnReservation(model.isUpdatedOnReservation());
	}
	
	private String counterPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription counterPropertyNameId;
	private DetailCategory initialDetailCategory;
	private boolean isTransient;
	private int action;
	private String propertyName;
	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;
	private BigDecimal value;
	private boolean updateOnReservation = true;
}
