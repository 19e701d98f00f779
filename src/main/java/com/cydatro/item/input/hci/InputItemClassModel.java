/*
 * Abstract item class that an XML reader fills through setAttributes and addChild, and that
 * marshal writes back as one element. That element's tag comes from the subclass, its id,
 * serviceProvider and description attributes come from this object, and each held property
 * description follows as a nested element.
 */
package com.cydatro.item.input.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.util.map.InputItemClass;

import java.util.Iterator;

public abstract class InputItemClassModel extends InputItemClass
                                          implements XMLMarshallable {
  public InputItemClassModel(String id, String description) {
    super(id, description);
  }

	public void setAttributes(XMLAttributes atts) {
		this.setId(atts.getValue("id"));
		this.setDescription(atts.getValue("description"));
		this.setServiceProvider(atts.getValue("serviceProvider"));
	}

	/**
	 * Only children under the "prop" tag are kept, and each must be a PropertyDescriptionModel or
	 * the cast fails; any other tag is dropped silently.
	 */
	public void addChild(String tagname, XMLMarshallable child) {
		if("prop".equals(tagname)) {
			this.getPropertyDescriptions().add((PropertyDescriptionModel) child);
		}
	}

	public abstract String getTagName();
	
	public void marshal(XMLOutputter output) {
		// The same getTagName value opens and closes the element, so a subclass should return a
		// constant.
		output.startTag(this.getTagName());
		output.addAttribute("id", this.getId());
		output.addAttribute("serviceProvider", this.getServiceProvider());
		output.addAttribute("description", this.getDescription());
		Iterator<PropertyDescriptionModel> iter = this.getPropertyDescriptions().iterator();
		while(iter.hasNext()) {
			PropertyDescriptionModel p = iter.next();
			p.marshal(output);
		}
		output.endTag(this.getTagName());
	}

	/**
	 * Text content between tags carries no data for this element and is ignored.
	 */
	public void addCharacterData(String cData) {
	}

}
