package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.TimeSlotSplitterModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.util.Date;

/**
 * Time slot splitter.
 *
 */
public class TimeSlotSplitterEntity extends RateComponentEntity
{
	/**
	 * Set the recurring time slot that defines the time-ranges in which the content of the "in 
	 * time slot" component is processed.
	 * 
	 * @param recurring The recurring time slot to set
	 */
	public void setRecurringTimeSlot(RecurringTimeSlot recurring)
	{
		recurringTimeSlot = recurring;
	}
	
	/**
	 * Gets the recurring time slot.
	 * 
	 * @return The recurring time slot
	 */
	public RecurringTimeSlot getRecurringTimeSlot() 
	{
		return recurringTimeSlot;
	}
	
	/**
	 * Gets the start property name.
	 * 
	 * @return The start property name
	 */
	public String getStartPropertyName()
	{
		return startPropertyName;
	}
	
	/**
	 * Sets the start property name.
	 * 
	 * @param name The start property name to set
	 */	
	public void setStartPropertyName(String name)
	{
		startPropertyName = name;
		// The descriptor is resolved here from the full name, so rate() only sees a new name if it
		// is set through this setter. Assigning the field directly leaves the old descriptor in
		// use.
		startPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}
	
	/**
	 * Gets the end property name.
	 * 
	 * @return The end property name
	 */
	public String getEndPropertyName()
	{
		return endPropertyName;
	}
	
	/**
	 * Sets the end property name.
	 * 
	 * @param name The end property name to set
	 */	
	public void setEndPropertyName(String name)
	{
		endPropertyName = name;
		endPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}
	
	/**
	 * Gets the start period property name.
	 * 
	 * @return The start period property name
	 */
	public String getStartPeriodPropertyName()
	{
		return startPeriodPropertyName;
	}
	
	/**
	 * Sets the start period property name.
	 * 
	 * @param name The start period property name to set
	 */	
	public void setStartPeriodPropertyName(String name)
	{
		startPeriodPropertyName = name;
		// Period properties are resolved by short name in the COMPUTED category, while the start
		// and end properties are resolved by full name.
		startPeriodPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(name, 
			com.cydatro.pnr.hci.DetailCategory.COMPUTED);
	}
	
	/**
	 * Gets the end period property name.
	 * 
	 * @return The end period property name
	 */
	public String getEndPeriodPropertyName()
	{
		return endPeriodPropertyName;
	}
	
	/**
	 * Sets the end period property name.
	 * 
	 * @param name The end period property name to set
	 */	
	public void setEndPeriodPropertyName(String name)
	{
		endPeriodPropertyName = name;
		endPeriodPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(name, 
				com.cydatro.pnr.hci.DetailCategory.COMPUTED);
	}
	
	/**
	 * Gets the start period property name for the "out time slot" component.
	 * 
	 * @return The start period property name for the "out time slot" component
	 */
	public String getOutStartPeriodPropertyName()
	{
		return outStartPeriodPropertyName;
	}
	
	/**
	 * Sets the start period property name for the "out time slot" component.
	 * 
	 * @param name The start period property name for the "out time slot" component to set
	 */	
	public void setOutStartPeriodPropertyName(String name)
	{
		outStartPeriodPropertyName = name;
		outStartPeriodPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(name, 
			com.cydatro.pnr.hci.DetailCategory.COMPUTED);
	}
	
	/**
	 * Gets the end period property name for the "out time slot" component.
	 * 
	 * @return The end period property name for the "out time slot" component
	 */
	public String getOutEndPeriodPropertyName()
	{
		return outEndPeriodPropertyName;
	}
	
	/**
	 * Sets the end period property name for the "out time slot" component.
	 * 
	 * @param name The end period property name for the "out time slot" component to set
	 */	
	public void setOutEndPeriodPropertyName(String name)
	{
		outEndPeriodPropertyName = name;
		outEndPeriodPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(name, 
				com.cydatro.pnr.hci.DetailCategory.COMPUTED);
	}

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.domain.RateComponentEntity#rate(com.cydatro.pnr.domain.RatingContext, com.cydatro.pnr.domain.ILineItem)
	 */
	public void rate(RatingContext context, ILineItem line) throws InvalidRatingContextException
	{
		// Child 0 rates the in-slot periods and child 1 rates the out-of-slot periods. With fewer
		// than two children, List.get throws IndexOutOfBoundsException.
		RateComponentEntity inSlotComponent = getRateComponents().get(0);
		RateComponentEntity outSlotComponent = getRateComponents().get(1);
		
		Date start = getDatePropertyValue(context, null, startPropertyNameId);
		Date end = getDatePropertyValue(context, null, endPropertyNameId);
		
		// A missing bound or a start after the end fails with code 2 before any child is rated.
		// Equal bounds are accepted.
		if (end == null || start == null || start.after(end))
		{
			throw new InvalidRatingContextException(InvalidRatingContextException.PROPERTY_NOT_FOUND, 
				"Start date after end date.");
		}
		
		// firstPeriod lets a zero-length range (start equals end) enter the loop once so it is
		// still rated. Later iterations require start before end.
		boolean firstPeriod = true;
		while (start.before(end) || firstPeriod && start.equals(end)) 
		{
			firstPeriod = false;
			// Each pass rates from start up to the returned slot, then moves start forward. For
			// example, 08:00-20:00 with slot 09:00-17:00 rates out 08:00-09:00, then in
			// 09:00-17:00, and continues from 17:00.
			Slot slot = getRecurringTimeSlot().nextSlot(start);
			// The range starts exactly at the slot start, so this is an in-slot period, clipped at
			// end.
			if (slot.getStart().equals(start)) 
			{
				// Both children read their period from the shared context, so each property must
				// be set before the matching rate() call.
				context.setProperty(startPeriodPropertyNameId, start);
				if (slot.getEnd().before(end)) 
				{
					context.setProperty(endPeriodPropertyNameId, slot.getEnd());
					inSlotComponent.rate(context, line);
					start = slot.getEnd();
				}
				else 
				{
					context.setProperty(endPeriodPropertyNameId, end);
					inSlotComponent.rate(context, line);
					break;
				}
			}
			else if (slot.getStart().after(end)) 
			{
				// The slot opens after end, so the whole remainder is out of slot. If either out
				// descriptor is unset, the out period is written to the in-slot period properties
				// instead.
				if (outEndPeriodPropertyNameId == null || outStartPeriodPropertyNameId == null)
				{
					context.setProperty(startPeriodPropertyNameId, start);
					context.setProperty(endPeriodPropertyNameId, end);
				}
				else
				{
					context.setProperty(outStartPeriodPropertyNameId, start);
					context.setProperty(outEndPeriodPropertyNameId, end);
				}
				
				// The loop stops here because a slot starting after end cannot overlap the range.
				outSlotComponent.rate(context, line);
				break;
			}
			else 
			{
				// The gap before the slot is rated out of slot first, then the slot part, so the
				// children receive periods in time order.
				if (outEndPeriodPropertyNameId == null || outStartPeriodPropertyNameId == null)
				{
					context.setProperty(startPeriodPropertyNameId, start);
					context.setProperty(endPeriodPropertyNameId, slot.getStart());
				}
				else
				{
					context.setProperty(outStartPeriodPropertyNameId, start);
					context.setProperty(outEndPeriodPropertyNameId, slot.getStart());
				}

				outSlotComponent.rate(context, line);
				
				if (slot.getEnd().before(end)) 
				{
					context.setProperty(startPeriodPropertyNameId, slot.getStart());
					context.setProperty(endPeriodPropertyNameId, slot.getEnd());
					inSlotComponent.rate(context, line);
					start = slot.getEnd();
				}
				else if (slot.getStart().before(end)) 
				{
					context.setProperty(startPeriodPropertyNameId, slot.getStart());
					context.setProperty(endPeriodPropertyNameId, end);
					inSlotComponent.rate(context, line);
					break;
				}
				else if (slot.getStart().equals(end))
				{
					// A slot opening exactly at end adds no in-slot time. Setting start to end
					// exits the loop because firstPeriod is already false.
					start = end;
				}
			}
		}
	}

	public XMLMarshallable export()	{
		TimeSlotSplitterModel o = new TimeSlotSplitterModel(getRecurringTimeSlot().export(), 
				getStartPropertyName(), getEndPropertyName(), 
				getStartPeriodPropertyName(), getEndPeriodPropertyName(), 
				getOutStartPeriodPropertyName(), getOutEndPeriodPropertyName());
		// Base-class state is written into the same model after the slot fields.
		super.export(o);
		return o;
	}

	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException	{
		// The cast comes first, so a wrong model type fails before super.initialize changes
		// anything.
		TimeSlotSplitterModel timeSlot = (TimeSlotSplitterModel)model;
		super.initialize(model, builder);
		
		// Setters are used rather than fields so every name gets its descriptor resolved.
		RecurringTimeSlot recurring = new RecurringTimeSlot();
		recurring.initialize(timeSlot.getRecurringTimeSlot());
		setRecurringTimeSlot(recurring);
		setStartPropertyName(timeSlot.getStartPropertyName());
		setEndPropertyName(timeSlot.getEndPropertyName());
		setStartPeriodPropertyName(timeSlot.getStartPeriodPropertyName());
		setEndPeriodPropertyName(timeSlot.getEndPeriodPropertyName());
		setOutStartPeriodPropertyName(timeSlot.getOutStartPeriodPropertyName());
		setOutEndPeriodPropertyName(timeSlot.getOutEndPeriodPropertyName());
	}
	
	/**
	 * The time slots.
	 */
	private RecurringTimeSlot recurringTimeSlot;
	/**
	 * The start property full name.
	 */
	private String startPropertyName;
	/**
	 * The end property full name.
	 */
	private String endPropertyName;
	/**
	 * The start period property short name.
	 */
	private String startPeriodPropertyName;
	/**
	 * The end period property short name.
	 */
	private String endPeriodPropertyName;
	/**
	 * The start period property short name for the "out time slot" component.
	 */
	private String outStartPeriodPropertyName;
	/**
	 * The end period property name for the "out time slot" component.
	 */
	private String outEndPeriodPropertyName;
	/**
	 * The start property descriptor.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription startPropertyNameId;
	/**
	 * The end property descriptor.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription endPropertyNameId;
	/**
	 * The start period property descriptor.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription startPeriodPropertyNameId;
	/**
	 * The end period property descriptor.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription endPeriodPropertyNameId;
	/**
	 * The start period property descriptor for the "out time slot" component.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription outStartPeriodPropertyNameId;
	/**
	 * The end period property descriptor for the "out time slot" component.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription outEndPeriodPropertyNameId;
}
