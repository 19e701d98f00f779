/*
 * Holds the terms of a polynomial component, each a PolynomTerm with an amount and up to two
 * property names, and validates and serializes them. marshal writes a term count, then amount,
 * firstPropertyName and secondPropertyName suffixed with each zero-based index; addChild reads
 * them back, the count creating that many blank terms and each suffixed property filling the term
 * at its index. The count must therefore be read before any indexed property.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Model for the polynomial component.
 * This component represents a polynomial, that is a sum of terms,
 * each made of a numerical constant and up to two numerical properties.
 */
public class PolynomModel extends RateComponentModel
{
	
	/**
	 * Stored as given by the constructor or setTerms, so the caller's Vector and this model share
	 * the same list.
	 */
	private Vector<PolynomTerm> terms;

    private static final long serialVersionUID = 609640803654055243L;
	
    /**
     * Starts with no terms, which checkValidity rejects until terms are set or read.
     */
    public PolynomModel()
    {
    	super();
    	this.terms = new Vector<PolynomTerm>();
    }
    
    public PolynomModel(Vector<PolynomTerm> terms)
    {
    	super();
	    // A null argument yields one blank term instead of an empty list; setTerms follows the
	    // same rule.
	    if (terms != null)
	    {
	        this.terms = terms;
	    }
	    else
	    {
	    	this.terms = new Vector<PolynomTerm>();
        	this.terms.addElement(new PolynomTerm());
	    }
    }

    /**
     * Sets the values defining the terms of the
     * polynomial.
     * @param terms the new terms of the polynomial.  
     */
    public void setTerms(Vector<PolynomTerm> terms)
    {
    	if (terms != null)
	    {
	        this.terms = terms;
	    }
	    else
	    {
	    	this.terms = new Vector<PolynomTerm>();
        	this.terms.addElement(new PolynomTerm());
	    }
    }


    /**
     * Get the list of terms of the polynomial.
     * @return a vector containing objects of the class PolynomTerm.
     */
    public Vector<PolynomTerm> getTerms()
    {
		return this.terms;
	}

    /**
     * Returns the maximal number of children of this component. 
     * A polynom is an atomic component, it cannot have any children.
     * @return 0.
     */
    public int getMaxChildCount()
    {
		return 0;
	}

    public boolean checkValidity()
    {
		if ((getName() == null) || (getName().equals("")))
        {
        	return false;
        }
        
        if ((this.terms == null) || (this.terms.size() < 1))
        {
        	return false;
        }

        // Every term needs an amount; its property names are optional, but a non-empty one must be
        // valid in the parent's context for this node.
        for (int i = 0; i < this.terms.size(); i++)
        {
        	PolynomTerm term = this.terms.elementAt(i);
        	
            if (term.getAmount() == null) return false;
            
            RatingContextDescription rcd = parent.getContext(this);
            
            if (term.getFirstPropertyName() != null)
            {
            	if ((! term.getFirstPropertyName().equals("")) &&
                    (! rcd.isPropertyValid(term.getFirstPropertyName(), 0)) )
            	{
            		return false;
            	}
            }
            if (term.getSecondPropertyName() != null)
            {
            	if ((! term.getSecondPropertyName().equals("")) &&
                   (! rcd.isPropertyValid(term.getSecondPropertyName(), 0)))
            	{
            		return false;
            	}
            }
        }
        
        return true;
    }

	public void addChild(String tagName, XMLMarshallable subElement)
	{
        if ("property".equals(tagName))
        {
            ComponentProperty property = (ComponentProperty) subElement;
			// termsNumber replaces the whole list with that many blank terms, so indexed values
			// read before it are lost; marshal writes it first. A fractional count is truncated by
			// intValue, and a count of 0 or less leaves the list empty.
			if ("termsNumber".equals(property.getName()))
			{
				int termsNumber = property.getDecimalValue().intValue();
				
				this.terms = new Vector<PolynomTerm>();
			
				for (int i = 0; i < termsNumber; i++)
				{
					this.terms.addElement(new PolynomTerm());
				}
			}
			else if (property.getName().startsWith("amount"))
			{
			    // The index follows the six-letter prefix, so "amount2" gives 2; a non-numeric
			    // suffix makes parseInt throw NumberFormatException, and an index outside the list
			    // is skipped through termAt.
			    int index = Integer.parseInt(property.getName().substring(6));
				PolynomTerm term = termAt(index);
				if (term == null)
				{
					return;
				}
				// Type 3 reads the amount from the money value; any other type reads the decimal
				// value.
				if (property.getType() == 3)
				{
                    term.setAmount(property.getMoneyValue().getAmount());
				}
				else
				{
				    term.setAmount(property.getDecimalValue());
				}
			}
			else if (property.getName().startsWith("firstPropertyName"))
			{
			    // 17 and 18 are the lengths of "firstPropertyName" and "secondPropertyName", so
			    // "secondPropertyName1" gives index 1.
			    int index = Integer.parseInt(property.getName().substring(17));
				PolynomTerm term = termAt(index);
				if (term != null)
				{
					term.setFirstPropertyName(ComponentProperty.translate(property.getStringValue()));
				}
			}
			else if (property.getName().startsWith("secondPropertyName"))
			{
			    int index = Integer.parseInt(property.getName().substring(18));
				PolynomTerm term = termAt(index);
				if (term != null)
				{
					term.setSecondPropertyName(ComponentProperty.translate(property.getStringValue()));
				}
			}
        }
        else
        	super.addChild(tagName, subElement);
    }

	/**
	 * Returns null for a missing list or an out-of-range index, so addChild can skip indexed
	 * properties that have no matching term.
	 */
	private PolynomTerm termAt(int index)
	{
		if ((this.terms == null) || (index < 0) || (index >= this.terms.size()))
		{
			return null;
		}
		return this.terms.elementAt(index);
	}
	
	
	public void marshal(XMLOutputter output)
	{
        output.startTag("component");
        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "polynom");

        // The count goes out before the terms so that addChild creates them before filling them.
        ComponentProperty.marshal(output, "termsNumber", BigDecimal.valueOf(this.terms.size()));
        
        for (int i = 0; i < this.terms.size(); i++) 
        {
            PolynomTerm term = this.terms.elementAt(i);
            
            ComponentProperty.marshal(output, "amount" + i, term.getAmount());
            ComponentProperty.marshal(output, "firstPropertyName" + i, term.getFirstPropertyName());
            ComponentProperty.marshal(output, "secondPropertyName" + i, term.getSecondPropertyName());
        }

        output.endTag("component");
    }

}
