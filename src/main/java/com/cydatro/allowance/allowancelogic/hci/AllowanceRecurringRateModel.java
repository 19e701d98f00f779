package com.cydatro.allowance.allowancelogic.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.RateModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.pnr.hci.RecurringDateModel;

/**
 * Rate model for allowance recurring rates.
 */
public class AllowanceRecurringRateModel extends RateModel
{
	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "allowanceRecurring";
	
	/**
	 * Set the recurring frequency.
	 * @param frequency The recurring frequency.
	 */
	public void setFrequency(RecurringDateModel frequency)
	{
		this.frequency = frequency;
	}
	
	/**
	 * Get the recurring frequency.
	 * @return The recurring frequency.
	 */
	public RecurringDateModel getFrequency()
	{
		return frequency;
	}
	
	/**
	 * Is this rate triggered by an event?
	 * @param reacting True if this rate is triggered by an event.
	 */
	public void setPropagatedEvent(boolean reacting)
	{
		this.propagatedEvent = reacting;
	}
	
	/**
	 * Is this rate triggered by an event?
	 * @return True if this rate is triggered by an event.
	 */
	public boolean isPropagatedEvent()
	{
		return propagatedEvent;
	}
	
	/**
	 * Get the name of the property used as birthday in case of anniversary period.
	 * @return The name of the property used as birthday in case of anniversary period.
	 */
	public String getBirthdayPropertyName()
	{
		return birthdayPropertyName;
	}
	
	/**
	 * Set the name of the property used as birthday (in case of anniversary period).
	 * If the specified name is null or empty string, just do nothing (the birthday property does not change).
	 * @param propertyName The name of the property.
	 */
	public void setBirthdayPropertyName(String propertyName)
	{
		// Null or empty leaves the current name unchanged, so the default cannot be cleared
		// through here.
		if (propertyName != null && !"".equals(propertyName))
		{
			this.birthdayPropertyName = propertyName;
		}
	}
	
	public boolean checkValidity()
	{
		if(!super.checkValidity())
		{
			return false;
		}
		
		// A recurring rate needs a frequency, either parsed from attributes or set directly.
		if(frequency == null)
		{
			return false;
		}
		
		if(isPropagatedEvent())
		{
			return true;
		}
		return true;
	}
	
	public RatingContextDescription getContext(ContextualNode wSon) {
		RatingContextDescription context = inheritedContext();
		
		context.setPropertyDescription("activation_date", 2, DetailCategory.DEFAULT);
		
		return context;
	}
	
	protected String getTagName()
	{
		return TAG_NAME;
	}
	
	public void setAttributes(XMLAttributes atts)
	{
		super.setAttributes(atts);
		// The camelCase attribute wins. The lower-case spelling is read only when the camelCase
		// one is absent.
		this.propagatedEvent = atts.getBooleanValue("propagatedEvent"); 
		if(atts.getValue("propagatedEvent") == null)
		{
			this.propagatedEvent = atts.getBooleanValue("propagatedevent"); 
		}
		String frequencyValue = atts.getValue("frequency");
		// Without the attribute, any frequency already set is kept.
		if(frequencyValue != null)
		{
			frequency = RecurringDateModel.parse(frequencyValue);
		}
		String tmp = atts.getValue("birthdayPropertyName");
		if (tmp != null && !"".equals(tmp))
		{
			this.birthdayPropertyName = tmp;
		}
	}
	
	public void marshal(XMLOutputter output)
	{
		output.startTag(getTagName());
		{
			this.marshallAttributes(output);
			
			super.marshal(output);
		}
		output.endTag(getTagName());
	}
	
	protected void marshallAttributes(XMLOutputter output)
	{
		// Always written, even when false. The frequency is written only when set.
		output.addBooleanAttribute("propagatedEvent", propagatedEvent);
		if(frequency != null)
		{
			output.addAttribute("frequency", frequency.toString());
		}
		output.addAttribute("birthdayPropertyName", birthdayPropertyName);
	}
	
	private RecurringDateModel frequency;
	private boolean propagatedEvent = false;
	/**
	 * Default birthday property, in DEFAULT category form, used until a non-empty name is given.
	 */
	private String birthdayPropertyName = DetailCategory.DEFAULT+"allowance_start_date";
}
