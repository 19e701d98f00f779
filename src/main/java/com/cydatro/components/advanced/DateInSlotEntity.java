package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.DateInSlotModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.util.Date;

/**
 *
 * Component that passes rating to its first sub component when a date is in a recurring time slot, otherwise to the second one
 */
public class DateInSlotEntity extends RateComponentEntity {
	
	private String propertyName;
	private GlobalPropertyDescription propertyNameId; 
	
	/** The slot when the date must be processed by the first sub component */
	private RecurringTimeSlot recurringTimeSlot;

	/** Create a new entity */
	public DateInSlotEntity() {
		super();
	}
	
	/**
	 * Create a new entity, and set the recurring time slot
	 * @param slot
	 */
	public DateInSlotEntity(String propertyName, RecurringTimeSlot slot) {
		this();
		this.setPropertyName(propertyName);
		this.setRecurringTimeSlot(slot);
	}
	
	/** @return the property name (the date to check is in the value of the property provided at runtime) */
	public String getPropertyName() {
		return propertyName;
	}

	/** @param propertyName the property name to set */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		// The id is resolved from the full name each time the name is set, so name and id stay in
		// step.
		this.propertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/** @return the recurring time slot */
	public RecurringTimeSlot getRecurringTimeSlot() {
		return recurringTimeSlot;
	}

	/** @param slot the recurring time slot to set */
	public void setRecurringTimeSlot(RecurringTimeSlot slot) {
		this.recurringTimeSlot = slot;
	}

	@Override
	public void rate(RatingContext context, ILineItem line)
			throws InvalidRatingContextException {
		boolean comparison =false;
		// The date is read with a null default.
		Date date = getDatePropertyValue(context, (Date)null, propertyNameId);
		// A date inside the slot returned for it goes to sub component 0, otherwise to sub
		// component 1. Both sub components must exist, and a slot must be set.
		Slot slot = this.getRecurringTimeSlot().nextSlot(date);
		
		if(slot.isInSlot(date)){
			comparison = true;
		}else{
			comparison = false;
		}
			
		RateComponentEntity rate = null;
		if(comparison){
			rate = getRateComponents().get(DateInSlotModel.TRUE_INDEX);
		}else{
			rate = getRateComponents().get(DateInSlotModel.FALSE_INDEX);

		}
		
		rate.rate(context, line);

	}
	
	@Override
	public void initialize(XMLMarshallable m, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		DateInSlotModel dateInSlot = (DateInSlotModel) m;
		super.initialize(m, builder);
		RecurringTimeSlot recurringSlot = new RecurringTimeSlot();
		// A new RecurringTimeSlot is built from the model's description rather than holding the
		// model object.
		recurringSlot.initialize(dateInSlot.getRecurringTimeSlot());
		this.setRecurringTimeSlot(recurringSlot);
		this.setPropertyName(dateInSlot.getPropertyName());
	}
	
	@Override
	public XMLMarshallable export() {
		// A recurring time slot must be set, because its export is called unconditionally.
		final DateInSlotModel model = new DateInSlotModel(this.getPropertyName(),this.getRecurringTimeSlot().export());
		super.export(model);
		return model;
	}
}
