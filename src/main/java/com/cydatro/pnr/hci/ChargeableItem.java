/*
 * A named chargeable item with an optional unique identifier and an ordered list of properties,
 * built from XML or by code and written back as XML. While XML is read, setAttributes takes the
 * name from "n", and addChild routes "uid" children to the identifier and "p" children to the
 * property list. Marshalling writes the same shape back under a chosen tag, with "ci" as the
 * default.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChargeableItem implements XMLMarshallable {

	public ChargeableItem() {
		this.properties = new ArrayList<Property>();
	}
	
	public ChargeableItem(String name) {
		this();
		this.name = name;
	}
	
	/**
	 * Stores the given vector itself rather than a copy, so later changes through either reference
	 * are shared.
	 */
	public ChargeableItem(String name, Vector<Property> properties) {
		this.name = name;
		this.properties = properties;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setUniqueIdentifier(UniqueIdentifier uid) {
		this.uid = uid;
	}
	
	public UniqueIdentifier getUniqueIdentifier() {
		return this.uid;
	}
	
	public void addProperty(Property property) {
		this.properties.add(property);
	}
	
    /**
     * @return a new Vector containing a shallow copy of the properties.
     */
	public Vector<Property> getProperties() {
		return new Vector<Property>(this.properties);
	}
    
    /**
     * @return The list of properties. You can modify this list as needed.
     */
    public List<Property> getPropertiesAsList() {
        // Unlike getProperties, this returns the backing list, so changes made here alter the
        // item.
        return this.properties;
    }
	
	/**
	 * Linear scan that returns the first property whose name matches, or null if none does.
	 */
	public Property getProperty(String propertyName) {
		for (int i = 0; i < this.properties.size(); i++) {
			Property p = this.properties.get(i);
			if (propertyName.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}
	
	public void addCharacterData(String cData) {
		/* nothing to do */
	}

	public void setAttributes(XMLAttributes atts) {
		this.name = atts.getValue("n");
	}

	/**
	 * Children with any other tag are ignored. A second "uid" replaces the earlier one.
	 */
	public void addChild(String tagName, XMLMarshallable child) {
		if ("uid".equals(tagName)) {
			this.uid = (UniqueIdentifier) child;
		}
		else if ("p".equals(tagName)) {
			this.properties.add((Property) child);
		}
	}
	
    /**
     * Each property is copied through its own duplicate method, and the identifier is rebuilt from
     * its type and value, so the copy shares neither with this item.
     */
    public ChargeableItem duplicate (){
        ChargeableItem cdrDuplicate = new ChargeableItem (this.name);
        if (this.properties != null){
            for (int i = 0; i < this.properties.size(); i++){
                cdrDuplicate.addProperty(this.properties.get(i).duplicate());
            }
        }
        if (this.uid != null){
            UniqueIdentifier uidDuplicate = new UniqueIdentifier ();
            uidDuplicate.setType(this.uid.getType());
            uidDuplicate.setValue(this.uid.getValue());
            cdrDuplicate.setUniqueIdentifier(uidDuplicate);
        }
        return cdrDuplicate;
    }

	public void marshal(XMLOutputter output, String tagName) {
		output.startTag(tagName);
		output.addAttribute("n", this.name);
		// The identifier is written before the properties, matching the order addChild accepts.
		if (this.uid != null)
			this.uid.marshal(output);
		for (int i = 0; i < this.properties.size(); i++)
			this.properties.get(i).marshal(output);
		output.endTag(tagName);
	}

    @Override
    public void marshal(XMLOutputter output) {
		this.marshal (output, "ci");
	} 

	private String name;
	private UniqueIdentifier uid;
	private List<Property> properties;

}
