package com.cydatro.allowance.allowancelogic.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.OneShotRateModel;
import com.cydatro.pnr.hci.RatingContextDescription;

/**
 * Model for allowance one shot rate.
 */
public class AllowanceOneShotRateModel extends OneShotRateModel
{
	/**
	 * Is it a shifted allowance?
	 * @return True if it is a shifted allowance.
	 */
	public boolean isShifted()
	{
		// A null duration and a zero quantity both mean not shifted.
		return (shiftDuration != null) && (shiftDuration.getQuantity() != 0);
	}
	
	/**
	 * Get the shifting duration applied to the period.
	 * @return The shifting duration.
	 */
	public ShiftDurationModel getShiftDuration()
	{
		return shiftDuration;
	}
	
	/**
	 * Set the shifting duration.
	 * @param shiftDuration The shifting duration.
	 */
	public void setShiftDuration(ShiftDurationModel shiftDuration)
	{
		this.shiftDuration = shiftDuration;
	}
	
	@Override
	public boolean checkValidity()
	{
		if(!super.checkValidity())
		{
			return false;
		}
			
		// A shift duration is optional, but when present it must be well formed.
		if(shiftDuration != null)
		{
			return shiftDuration.isWellFormed();
		}
		
		return true;
	}
	
	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "allowanceOneShot";
	
	/**
	 * The creation event
	 */
	public static final String CREATION_EVENT = "_allowance_creation_event_";
	
	/**
	 * Get the tag name.
	 * @return The tag name.
	 */
	@Override
	protected String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public RatingContextDescription getContext(ContextualNode child) {
		RatingContextDescription context = inheritedContext();
		
		// Marks the context for every child of this rate, whatever the event name.
		context.setIsAllowanceFlag(true);
		
		if (context.isEventValid(getEventName()))
		{
			if (CREATION_EVENT.equals(getEventName()))
			{
				context.setPropertyDescription("allowance_creation_date", 2, DetailCategory.DEFAULT);
			}
		} 
		else 
		{
			// An event the context does not accept is dropped, so later checks see no event.
			setEventName(null);
		}
		// Added whether or not the event is valid.
		context.setPropertyDescription("activation_date", 2, DetailCategory.DEFAULT);
		
		return context;
	}
	
	public void addChild(String tagName, XMLMarshallable child)
	{
		// Captured by type, whatever the tag name, so a shift duration never reaches the
		// superclass.
		if (child instanceof ShiftDurationModel)
		{
			shiftDuration = (ShiftDurationModel) child;
		}
		else
		{
			super.addChild(tagName, child);
		}
	}
	
	public void marshalChildren(XMLOutputter output)
	{
		if(shiftDuration != null)
		{
			// The shift duration is written before the inherited children.
			output.marshal("shiftDuration", shiftDuration);
		}
		super.marshalChildren(output);
	}
	
	// NOTE: shifting duration
	private ShiftDurationModel shiftDuration;
	
	@Override
	protected String getEventNameFromAttributeName(String attributeEventName) 
	{
		// The creation event name is kept as it is instead of going through the superclass
		// mapping.
		if (CREATION_EVENT.equals(attributeEventName)) {
			return CREATION_EVENT;
		}
		else {
			return super.getEventNameFromAttributeName(attributeEventName);
		}
	}
}
