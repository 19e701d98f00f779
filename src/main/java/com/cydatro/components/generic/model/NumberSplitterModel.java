/*
 * Describes a rate component with exactly two child slots, FIRST_INDEX and SECOND_INDEX, set up
 * from a first property, a second property or literal split value, and one or two names of
 * properties it computes for its children. getContext is how a child sees those computed names:
 * each child asks its parent for context, and this node adds the computed name for that slot to
 * the context it got from its own parent. checkValidity uses this same path for its own fields and
 * then asks both children to validate, while addChild and marshal read and write the settings
 * under type "numberSplitter".
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

public class NumberSplitterModel extends RateComponentModel
{
	public NumberSplitterModel ()
	{
		super ();
	}
	
	public NumberSplitterModel (	String firstPropertyName,
						String secondPropertyName,
						BigDecimal splitValue,
						String computedPropertyName)
	{
		// Leaves overComputedPropertyName null, so both children see computedPropertyName.
		this (firstPropertyName, secondPropertyName, splitValue, computedPropertyName, null);
	}

	public NumberSplitterModel (	String firstPropertyName,
						String secondPropertyName,
						BigDecimal splitValue,
						String computedPropertyName,
						String overComputedPropertyName)
	{
		this.firstPropertyName = firstPropertyName;
		this.secondPropertyName = secondPropertyName;
		this.splitValue = splitValue;
		this.computedPropertyName = computedPropertyName;
		this.overComputedPropertyName = overComputedPropertyName;
	}
	
	public String getFirstPropertyName ()
	{
		return firstPropertyName;
	}
	
	public void setFirstPropertyName (String propertyName)
	{
		this.firstPropertyName = propertyName;
	}
	
	public String getSecondPropertyName ()
	{
		return secondPropertyName;
	}
	
	public void setSecondPropertyName (String propertyName)
	{
		this.secondPropertyName = propertyName;
	}
	
	public BigDecimal getSplitValue ()
	{
		return splitValue;
	}
	
	public void setSplitValue (BigDecimal splitValue)
	{
		this.splitValue = splitValue;
	}
	
	public String getComputedPropertyName ()
	{
		return computedPropertyName;
	}
	
	public void setComputedPropertyName (String name)
	{
		this.computedPropertyName = name;
	}

	public String getOverComputedPropertyName ()
	{
		return overComputedPropertyName;
	}
	
	public void setOverComputedPropertyName (String name)
	{
		this.overComputedPropertyName = name;
	}
	
	public int getMaxChildCount ()
	{
		return 2;
	}
	
	public boolean checkValidity ()
	{
		if ((getName () == null) || getName ().equals (""))
			return false;
		RatingContextDescription context = parent.getContext (this);
		if ((firstPropertyName == null) || firstPropertyName.equals ("") ||
		    (! context.isPropertyValid (firstPropertyName, 0))) {
			return false;
		}
		// A literal split value makes the second property optional; only without one must it be a
		// known property.
		if (splitValue == null) {
			if ((secondPropertyName == null) || secondPropertyName.equals ("") ||
			    (! context.isPropertyValid (secondPropertyName, 0)))
				return false;
		}
		if ((computedPropertyName == null) || computedPropertyName.equals (""))
			return false;
		// Null is allowed and means the second slot falls back to computedPropertyName, but an
		// empty string is rejected.
		if ((overComputedPropertyName != null) && overComputedPropertyName.equals (""))
			return false;
		// Both slots must be filled and each child must be valid in turn; the children's own
		// checks reach back into getContext below.
		return (	(getChildAt (SECOND_INDEX) != null) &&
				(getChildAt (FIRST_INDEX) != null) &&
				getChildAt (SECOND_INDEX).checkValidity () &&
				getChildAt (FIRST_INDEX).checkValidity ());
	}

	/**
	 * Adds to the parent's context a COMPUTED property for the asking child and returns it.
	 * Example: computed "a" and over "b" give the first child "a" and the second "b"; with over
	 * null both see "a". A child in neither slot, or the first child while computedPropertyName is
	 * null, gets the parent's context unchanged.
	 */
	public RatingContextDescription getContext (ContextualNode child)
	{
		RatingContextDescription context = parent.getContext (this);
		if ((getChildAt (FIRST_INDEX) == child) && (computedPropertyName != null)) {
			PropertyDescriptionModel pd =
				new PropertyDescriptionModel (computedPropertyName, null, 0);
			context.setPropertyDescription (pd, DetailCategory.COMPUTED);
		}
		else if (getChildAt (SECOND_INDEX) == child) {
			if (overComputedPropertyName != null) {
				PropertyDescriptionModel pd =
					new PropertyDescriptionModel (overComputedPropertyName, null, 0);
				context.setPropertyDescription (pd, DetailCategory.COMPUTED);
			}
			else
				if (computedPropertyName != null) {
					PropertyDescriptionModel pd =
						new PropertyDescriptionModel (computedPropertyName, null, 0);
					context.setPropertyDescription (pd, DetailCategory.COMPUTED);
				}
		}
		return context;
	}
		
	public void addChild (String tagName, XMLMarshallable child)
	{
		if ("property".equals (tagName)) {
			ComponentProperty prop = (ComponentProperty)child;
			// All four names pass through ComponentProperty.translate before being stored; the
			// split value is read as a decimal.
			if ("firstPropertyName".equals (prop.getName ()))
				firstPropertyName = ComponentProperty.translate (prop.getStringValue ());
			else if ("secondPropertyName".equals (prop.getName ()))
				secondPropertyName = ComponentProperty.translate (prop.getStringValue ());
			else if ("computedPropertyName".equals (prop.getName ()))
				computedPropertyName = ComponentProperty.translate (prop.getStringValue ());
			else if ("overComputedPropertyName".equals (prop.getName ()))
				overComputedPropertyName = ComponentProperty.translate (prop.getStringValue ());
			else if ("splitValue".equals (prop.getName ()))
				splitValue = prop.getDecimalValue ();
		}
		else
			super.addChild (tagName, child);
	}

	public void marshal (XMLOutputter output)
	{
		output.startTag ("component");
		output.addAttribute ("name", name);
		output.addAttribute ("description", description);
		output.addAttribute ("type", "numberSplitter");
		// The first, second and computed names are always written, and the optional name only when
		// set; children follow the properties.
		ComponentProperty.marshal (output, "firstPropertyName", firstPropertyName);
		ComponentProperty.marshal (output, "secondPropertyName", secondPropertyName);
		ComponentProperty.marshal (output, "computedPropertyName", computedPropertyName);
		if (overComputedPropertyName != null)
			ComponentProperty.marshal (output, "overComputedPropertyName", overComputedPropertyName);
		ComponentProperty.marshal (output, "splitValue", splitValue);
		marshallChildren (output);
		output.endTag ("component");
	}

	/**
	 * Slot indexes used with getChildAt for the two children.
	 */
	public static int FIRST_INDEX = 0;
	public static int SECOND_INDEX = 1;

	private String firstPropertyName;
	private String secondPropertyName;
	private BigDecimal splitValue;
	private String computedPropertyName;
	private String overComputedPropertyName;
	
	private static final long serialVersionUID = 8350258012966507562L;
}
