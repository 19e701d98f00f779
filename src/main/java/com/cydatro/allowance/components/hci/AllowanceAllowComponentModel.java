/*
 * Holds the settings of the allowance allow rating component, which is a single flag telling
 * whether a charged item is generated. addChild reads the flag from XML property children and
 * marshal writes it back. The component takes no child components, and checkValidity always
 * accepts it.
 */
package com.cydatro.allowance.components.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;

public class AllowanceAllowComponentModel extends RateComponentModel {

	/**
	 * Indicate whether the allowance should be generated as a ChargedItem or not
	 */
	private boolean isGenerateChargedItem;

	/**
	 * @return the isGenerateChargedItem
	 */
	public boolean isGenerateChargedItem() {
		return isGenerateChargedItem;
	}

	/**
	 * @param isReport
	 *            the isGenerateChargedItem to set
	 */
	public void setIsGenerateChargedItem(boolean isReport) {
		this.isGenerateChargedItem = isReport;
	}

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.ComponentModel#addChild(java.lang.String, com.cydatro.hci.XMLMarshallable)
	 */
	@Override
	public void addChild(String tagName, XMLMarshallable child) {
	        // Only the generateChargedItem property is read. Other property children are dropped
	        // without error, and tags that are not properties go to the base class.
	        if ("property".equals(tagName)) {
	            ComponentProperty property = (ComponentProperty)child;
	            String propName = property.getName();
	            if (GENERATED_CHARGED_ITEM_PROPERTY_NAME.equals(propName)) {
	                  // Boolean.valueOf gives true only for "true", ignoring case, so a missing or
	                  // misspelled value sets the flag to false.
	                  this.isGenerateChargedItem = Boolean.valueOf(property.getStringValue());
	            }
	        }
	        else {
	            super.addChild(tagName, child);
	        }
	}

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.ComponentModel#marshal(com.cydatro.hci.XMLOutputter)
	 */
	@Override
	public void marshal(XMLOutputter output) {
	        output.startTag("component");
	        output.addAttribute("name", this.name);
	        output.addAttribute("description", this.description);
	        output.addAttribute("type", COMPONENT_TYPE);
            // The flag is written under the same property name that addChild reads, so a
            // marshalled component reads back with the same flag.
            ComponentProperty.marshal(output, GENERATED_CHARGED_ITEM_PROPERTY_NAME, this.isGenerateChargedItem);
	        output.endTag("component");
	}

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.ComponentModel#checkValidity()
	 */
	@Override
	public boolean checkValidity() {
	        // All is valid
	        return true;
	}
	
	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.ComponentModel#getMaxChildCount()
	 */
	@Override
	public int getMaxChildCount() {
	        // Zero children means nothing can be nested under this component, and marshal writes
	        // no children either.
	        return 0;
	}
	
	/**
	 * This is the value marshal writes as the type attribute of the component tag.
	 */
	public static final String COMPONENT_TYPE = "allowanceAllow";
	public static final String GENERATED_CHARGED_ITEM_PROPERTY_NAME = "generateChargedItem";
}
