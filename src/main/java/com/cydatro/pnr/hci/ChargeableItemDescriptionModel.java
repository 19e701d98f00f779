package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.Vector;

/**
 * A model class representing the description of a ChargeableItemElt.
 */

public class ChargeableItemDescriptionModel implements XMLMarshallable {
	private String name;
	private String description;
	/**
	 * This is the caller's vector, shared and not copied. getPropertyDescriptions and addChild
	 * expose and append to this same instance.
	 */
	private Vector<PropertyDescriptionModel> listofPropertyDesc;

	/**
	 * Instantiates a new "empty" Chargeable-Item-Description model.
	 */
	public ChargeableItemDescriptionModel() {
		this(null, null, new Vector<PropertyDescriptionModel>());
	}

	/**
	 * Instantiates a new Chargeable-Item-Description model with a name and a
	 * description
	 * 
	 * @param name
	 *            - Item name
	 * @param description
	 *            - Description
	 */
	public ChargeableItemDescriptionModel(String name, String description) {
		this(name, description, new Vector<PropertyDescriptionModel>());
	}

	/**
	 * Instantiates a new chargeable-item-description model with the given name,
	 * description and property descriptions
	 * 
	 * @param name
	 *            - Name of the item
	 * @param desc
	 *            - Description of the item
	 * @param listOfPropModels
	 *            - Associated property descriptions
	 */
	public ChargeableItemDescriptionModel(String name, String desc,
			Vector<PropertyDescriptionModel> listOfPropModels) {

		this.name = name;
		this.description = desc;
		this.listofPropertyDesc = listOfPropModels;
	}

	/**
	 * Get the description of this Element.
	 * 
	 * @return - A String representation of the Chargeable-item-elements
	 *         description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set a description for this item.
	 * 
	 * @param desc
	 *            - String representation of the description to be set
	 */
	public void setDescription(String desc) {
		description = desc;
	}

	/**
	 * Get the Item's name
	 * 
	 * @return String representation of the item name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set a name for the item.
	 * 
	 * @param n
	 *            - String representation of the new name
	 */
	public void setName(String n) {
		name = n;
	}

	/**
	 * 
	 * @return List of PropertyDescriptionModels
	 */
	public Vector<PropertyDescriptionModel> getPropertyDescriptions() {
		return listofPropertyDesc;
	}

	/**
	 * Valid only with a non-empty name, every property description valid, and property names
	 * unique.
	 */
	public boolean checkValidity() {

		if (this.name == null || this.name.equals("") == true)
			return false; // the name is mandatory
		// Test the property descriptions

		for (int i = 0; i < getPropertyDescriptions().size(); i++) {
			String name = getPropertyDescriptions().elementAt(i).getName();
			// Each entry's own validity is checked before its name is compared with the others.
			if (getPropertyDescriptions().elementAt(i).checkValidity() == false)
				return false;

			// Each entry is compared only with later ones, so each pair is tested once and
			// case-sensitively. For example, names a, b, a fail at i=0, j=2.
			for (int j = i + 1; j < getPropertyDescriptions().size(); j++)
				if (name.equals(getPropertyDescriptions().elementAt(j).getName()))

					return false;
		}

		return true;
	}

	public void setAttributes(XMLAttributes atts) {
		this.name = atts.getValue("name");
		this.description = atts.getValue("description");
	}

	public void addChild(String tagname, XMLMarshallable child) {
		// Only "prop" children are kept. Others are dropped.
		if ("prop".equals(tagname))
			this.getPropertyDescriptions().addElement((PropertyDescriptionModel) child);
	}

	public void addCharacterData(String cData) {
		// no op
	}

	public void marshal(XMLOutputter output) {
		// The attribute names match those read by setAttributes, and each property description is
		// nested inside the item tag.
		output.startTag("item");
		output.addAttribute("name", name);
		output.addAttribute("description", description);
		for (int i = 0; i < listofPropertyDesc.size(); i++)
			listofPropertyDesc.elementAt(i).marshal(output);

		output.endTag("item");
	}
}
