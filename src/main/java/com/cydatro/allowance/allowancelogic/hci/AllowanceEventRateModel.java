/*
 * Binds a rate to one event class, named by aecName, inside the rating context tree. Validation
 * and context building both resolve that name against the context inherited from the parent. An
 * unknown name is cleared to null, so both calls can change the model. The name is read from and
 * written to the "aecName" XML attribute, around the parent's own marshalled content.
 */
package com.cydatro.allowance.allowancelogic.hci;

import com.cydatro.allowance.allowanceeventclass.hci.AllowanceEventClassModel;
import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.util.Utilities;

import java.util.List;

/**
 * Rate model for rates triggered by item events.
 */
public class AllowanceEventRateModel extends RateModel
{
	/**
	 * Set the allowance event class name.
	 * @param name The allowance event class name.
	 */
	public void setAllowanceEventClassName(String name)
	{
		aecName = name;
	}
	
	/**
	 * Get the allowance event class name.
	 * @return The allowance event class name.
	 */
	public String getAllowanceEventClassName()
	{
		return aecName;
	}
	
	/**
	 * Fails if the parent check fails, the name is empty, or the context does not know the class.
	 */
	public boolean checkValidity()
	{
		if(!super.checkValidity())
		{
			return false;
		}
		if(Utilities.isEmpty(aecName))
		{
			return false;
		}
		
		RatingContextDescription context = inheritedContext();
		if(!context.isAllowanceEventClassValid(aecName))
		{
			// Clearing the unknown name makes every later call fail at the empty-name check.
			aecName = null;
			return false;
		}
		return true;
	}
	
	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "allowanceEvent";
	
	private String aecName;
	
	public void setAttributes(XMLAttributes atts)
	{
		super.setAttributes(atts);
		aecName = atts.getValue("aecName");
	}
	
	public void marshal(XMLOutputter output)
	{
		output.startTag(getTagName());
		// The attribute must be added after the tag opens and before super.marshal writes child
		// content.
		output.addAttribute("aecName", aecName);
		
		super.marshal(output);
		output.endTag(getTagName());
	}
	
	protected String getTagName()
	{
		return TAG_NAME;
	}
	
	public RatingContextDescription getContext(ContextualNode wSon)
	{
		RatingContextDescription context = inheritedContext();
		context.setPropertyDescription("activation_date", 2, DetailCategory.DEFAULT);
		if(context.isAllowanceEventClassValid(aecName))
		{
			AllowanceEventClassModel aerm = context.getAllowanceEventClass(aecName);
			if(aerm != null)
			{
				for(PropertyDescriptionModel pd : aerm.getPropertyDescriptions())
				{
					// Each property of the event class becomes visible to children under the ITEM
					// category.
					context.setPropertyDescription(pd, DetailCategory.ITEM);
				}
			}
		}
		else
		{
			// Building a context also drops a name the context no longer knows.
			aecName = null;
		}
		
		return context;
	}

	private transient List<PropertyDescriptionModel> allowanceItems = null;
}
