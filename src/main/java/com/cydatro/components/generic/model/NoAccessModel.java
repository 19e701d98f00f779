/*
 * Describes a childless rate component that carries a message and an ordered list of property
 * names attached to it, valid as soon as it has a non-empty name. Properties are added and removed
 * through the public methods or read from msgProperty elements, and marshal writes them in list
 * order before the message under type "noaccess".
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;

import java.util.Vector;

public class NoAccessModel extends RateComponentModel
{
	public NoAccessModel ()
	{
		super ();
		properties = new Vector<String> ();
	}

	public NoAccessModel (String m)
	{
		super ();
		message = m;
		properties = new Vector<String> ();
	}

	public void setMessage (String m)
	{
		message = m;
	}

	public String getMessage ()
	{
		return message;
	}

	/**
	 * Returns the live list, so changes made by the caller are seen by this model and by marshal.
	 */
	public Vector<String> getSelectedProperties ()
	{
		return properties;
	}

	public void addPropertyToMessage (String name)
	{
		// Adding a name already present does nothing, so each name appears once through this
		// method.
		if (! properties.contains (name))
			properties.addElement (name);
	}

	public void removePropertyFromMessage (String name)
	{
		properties.removeElement (name);
	}

	public int getMaxChildCount ()
	{
		return 0;
	}

	public boolean checkValidity ()
	{
		return ((getName () != null) && (! getName ().equals ("")));
	}

	public void addChild (String tagName, XMLMarshallable child)
	{
		if ("property".equals (tagName)) {
			ComponentProperty prop = (ComponentProperty)child;
			if ("message".equals (prop.getName ()))
				message = prop.getStringValue ();
			else if ("msgProperty".equals (prop.getName ()))
				properties.addElement (prop.getStringValue ());
		}
		else
			super.addChild (tagName, child);
	}

	public void marshal (XMLOutputter output)
	{
		output.startTag ("component");
		output.addAttribute ("name", name);
		output.addAttribute ("description", description);
		output.addAttribute ("type", "noaccess");
		for (int i = 0; i < properties.size (); i++)
			ComponentProperty.marshal (output, "msgProperty", properties.elementAt (i));
		ComponentProperty.marshal (output, "message", message);
		output.endTag ("component");
	}
	
	private String message;
	private Vector<String> properties;
	
	private static final long serialVersionUID = 557790964204152433L;
}
