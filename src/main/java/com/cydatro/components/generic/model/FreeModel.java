/*
 * Describes a rate component with no settings and no children, whose only condition for validity
 * is a non-empty name; marshal writes just its name, description and type "free".
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.RateComponentModel;

public class FreeModel extends RateComponentModel
{
	public FreeModel ()
	{
		super ();
	}

	public int getMaxChildCount ()
	{
		return 0;
	}

	public boolean checkValidity ()
	{
		return ((getName () != null) && (! getName ().equals ("")));
	}
	
	public void marshal (XMLOutputter output)
	{
		output.startTag ("component");
		output.addAttribute ("name", name);
		output.addAttribute ("description", description);
		output.addAttribute ("type", "free");
		output.endTag ("component");
	}
	
	private static final long serialVersionUID = 6851200272582719206L;
}
