/*
 * Writes a one-shot charge as a oneshotCharge element carrying name and description attributes,
 * then the inherited children.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLOutputter;

public class OneShotChargeModel extends ChargeModel {

	public OneShotChargeModel() {
	}

	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("oneshotCharge");
		output.addAttribute("name", getName());
		output.addAttribute("description", getDescription());
		marshallChildren(output);
		output.endTag("oneshotCharge");
	}
}
