/*
 * Holds one internal charging reference string, loaded from a property child named
 * internalChargingReference and written back as that property after a type attribute of
 * internalChargeAction.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

public class InternalChargeActionModel extends DefaultChargeActionModel {

	private String internalChargingReference;

	public String getInternalChargingReference() {
		return internalChargingReference;
	}

	public void setInternalChargingReference(String ref) {
		internalChargingReference = ref;
	}

	@Override
	public int getMaxChildCount() {
		return 0;
	}

	@Override
	public boolean checkValidity() {
		// An empty string still counts as valid; only null fails.
		return internalChargingReference != null;
	}

	@Override
	public void internalAddChild(String tagName, XMLMarshallable child) {
		// Children with other tags, or properties with other names, are silently ignored.
		if ("property".equals(tagName)) {
			ComponentProperty prop = (ComponentProperty) child;
			if ("internalChargingReference".equals(prop.getName())) {
				internalChargingReference = prop.getStringValue();
			}
		}
	}

	@Override
	public void internalMarshal(XMLOutputter output) {
		output.addAttribute("type", "internalChargeAction");
		ComponentProperty.marshal(output, "internalChargingReference", internalChargingReference);
	}

}
