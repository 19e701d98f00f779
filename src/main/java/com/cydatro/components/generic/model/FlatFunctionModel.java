/*
 * Describes a rate component that yields a single flat amount, given either as a literal
 * BigDecimal or as the name of a property looked up in the rating context. It takes no children,
 * so all child operations are inert. An instance is filled field by field through addChild while
 * XML is read, checked against the parent's context by checkValidity, and written back by marshal
 * under type "flat", the key that GenericComponentsXMLMapping maps back to this class.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

public class FlatFunctionModel extends RateComponentModel
{
	public FlatFunctionModel ()
	{
		super ();
	}
	
	public FlatFunctionModel (String propertyName, BigDecimal amount)
	{
		this.propertyName = propertyName;
		this.amount = amount;
	}
	
	/**
	 * Leaf component: no child is ever returned, stored or removed, and every count and permission
	 * is zero or false.
	 */
	public RateComponentModel getChildAt (int index) throws IndexOutOfBoundsException
	{
		return null;
	}
	public void setChild (int index, RateComponentModel component) throws IndexOutOfBoundsException
	{
		
	}
	public void removeChild (int index) throws IndexOutOfBoundsException
	{
		
	}
	public boolean isSetChildAllowed (int index) throws IndexOutOfBoundsException
	{
		return false;
	}
	public boolean isRemoveChildAllowed (int index) throws IndexOutOfBoundsException
	{
		return false;
	}
	
	public int getChildCount ()
	{
		return 0;
	}
	public int getMaxChildCount ()
	{
		return 0;
	}

	public boolean checkValidity ()
	{
		if ((getName () == null) || getName ().equals (""))
			return false;
		// The property name is only needed, and so only checked against this context, when no
		// literal amount is set.
		RatingContextDescription context = parent.getContext (this);
		if (amount == null) {
			if ((propertyName == null) || propertyName.equals ("") ||
			    (! context.isPropertyValid (propertyName, 0)))
				return false;
		}
		return true;
	}
	
	public String getPropertyName ()
	{
		return propertyName;
	}
	
	public void setPropertyName (String propertyName)
	{
		this.propertyName = propertyName;
	}
	
	public BigDecimal getAmount ()
	{
		return amount;
	}
	
	public void setAmount (BigDecimal amount)
	{
		this.amount = amount;
	}
	
	public void addChild (String tagName, XMLMarshallable child)
	{
		if ("property".equals (tagName)) {
			ComponentProperty prop = (ComponentProperty)child;
			if ("amount".equals (prop.getName ())) {
				// type 3 carries a money value
				if (prop.getType () == 3)
					amount = prop.getMoneyValue ().getAmount ();
				else
					amount = prop.getDecimalValue ();
			}
			else if ("propertyName".equals (prop.getName ()))
				propertyName = prop.getStringValue ();
		}
		else
			super.addChild (tagName, child);
	}
	
	public void marshal (XMLOutputter output)
	{
		output.startTag ("component");
		output.addAttribute ("name", name);
		output.addAttribute ("description", description);
		output.addAttribute ("type", "flat");
		// A literal amount wins: with amount 5 and propertyName also set, only amount is written,
		// so after reloading propertyName is null.
		if (amount != null)
			ComponentProperty.marshal (output, "amount", amount);
		else
			ComponentProperty.marshal (output, "propertyName", propertyName);
		output.endTag ("component");
	}
	
	private String propertyName;
	private BigDecimal amount;
	
	private static final long serialVersionUID = -1819477787552530998L;
}
