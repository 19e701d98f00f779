/*
 * Describes a leaf rate component that works from one required input property and two further
 * values, a fixed amount and a scaled amount, each given either as a literal BigDecimal or as the
 * name of a property. addChild fills the fields from property elements while XML is read,
 * checkValidity tests them against the context the parent gives this node, and marshal writes them
 * back under type "linear", choosing for each pair the literal when one is set.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

public class LinearFunctionModel extends RateComponentModel
{
	public LinearFunctionModel ()
	{
		super ();
	}
	
	public LinearFunctionModel (	String propertyName,
								BigDecimal fixedAmount, String fixedAmountName,
								BigDecimal scaledAmount, String scaledAmountName)
	{
		this.propertyName = propertyName;
		this.fixedAmount = fixedAmount;
		this.fixedAmountName = fixedAmountName;
		this.scaledAmount = scaledAmount;
		this.scaledAmountName = scaledAmountName;
	}
	
	public String getPropertyName ()
	{
		return propertyName;
	}
	
	public void setPropertyName (String propertyName)
	{
		this.propertyName = propertyName;
	}
	
	public BigDecimal getFixedAmount ()
	{
		return fixedAmount;
	}
	
	public void setFixedAmount (BigDecimal amount)
	{
		this.fixedAmount = amount;
	}
	
	public String getFixedAmountName ()
	{
		return fixedAmountName;
	}
	
	public void setFixedAmountName (String name)
	{
		this.fixedAmountName = name;
	}
	
	public BigDecimal getScaledAmount ()
	{
		return scaledAmount;
	}
	
	public void setScaledAmount (BigDecimal amount)
	{
		this.scaledAmount = amount;
	}
	
	public String getScaledAmountName ()
	{
		return scaledAmountName;
	}
	
	public void setScaledAmountName (String name)
	{
		this.scaledAmountName = name;
	}
	
	/**
	 * Leaf component: child access returns null, changes are ignored, and counts and permissions
	 * are zero or false.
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
		RatingContextDescription context = parent.getContext (this);
		// The input property is required whatever the amounts hold and must be known to the
		// context.
		if ((propertyName == null) || propertyName.equals ("") ||
		    (! context.isPropertyValid (propertyName, 0))) {
			return false;
		}
		// Each amount pair is satisfied by its literal alone; its name is checked only when the
		// literal is null. For example scaledAmount 0.5 with scaledAmountName null passes, while
		// both null fails.
		if (scaledAmount == null) {
			if ((scaledAmountName == null) || scaledAmountName.equals ("") ||
			    (! context.isPropertyValid (scaledAmountName, 0)))
				return false;
		}
		if (fixedAmount == null) {
			if ((fixedAmountName == null) || fixedAmountName.equals ("") ||
			    (! context.isPropertyValid (fixedAmountName, 0)))
				return false;
		}
		return true;
	}

	public void addChild (String tagName, XMLMarshallable child)
	{
		if ("property".equals (tagName)) {
			ComponentProperty prop = (ComponentProperty)child;
			if ("propertyName".equals (prop.getName ()))
				propertyName = ComponentProperty.translate (prop.getStringValue ());
			else if ("fixedAmount".equals (prop.getName ())) {
				// type 3 carries a money value
				if (prop.getType () == 3)
					fixedAmount = prop.getMoneyValue ().getAmount ();
				else
					fixedAmount = prop.getDecimalValue ();
			}
			else if ("scaledAmount".equals (prop.getName ())) {
				// Same money-or-decimal choice as for fixedAmount.
				if (prop.getType () == 3)
					scaledAmount = prop.getMoneyValue ().getAmount ();
				else
					scaledAmount = prop.getDecimalValue ();
			}
			else if ("fixedAmountName".equals (prop.getName ()))
				fixedAmountName = prop.getStringValue ();
			else if ("scaledAmountName".equals (prop.getName ()))
				scaledAmountName = prop.getStringValue ();
		}
		else
			super.addChild (tagName, child);
	}
	
	public void marshal (XMLOutputter output)
	{
		output.startTag ("component");
		output.addAttribute ("name", name);
		output.addAttribute ("description", description);
		output.addAttribute ("type", "linear");
		ComponentProperty.marshal (output, "propertyName", propertyName);
		// Literal before name: a pair with both set is written as its literal only, so the name is
		// lost on reload.
		if (fixedAmount != null)
			ComponentProperty.marshal (output, "fixedAmount", fixedAmount);
		else
			ComponentProperty.marshal (output, "fixedAmountName", fixedAmountName);
		if (scaledAmount != null)
			ComponentProperty.marshal (output, "scaledAmount", scaledAmount);
		else
			ComponentProperty.marshal (output, "scaledAmountName", scaledAmountName);
		output.endTag ("component");
	}
	
	/**
	 * For each of the fixed and scaled pairs, one of the literal or the name is expected to be
	 * set; checkValidity and marshal both read the literal first.
	 */
	private String propertyName;
	private BigDecimal fixedAmount;
	private String fixedAmountName;
	private BigDecimal scaledAmount;
	private String scaledAmountName;
	
	private static final long serialVersionUID = -6898038571429658697L;
}
