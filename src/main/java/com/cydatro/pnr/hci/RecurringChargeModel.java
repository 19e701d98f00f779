/*
 * Writes a charge as a recurringCharge XML element with name and description attributes, and lets
 * the inherited marshallChildren write the nested content.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLOutputter;

public class RecurringChargeModel extends ChargeModel {

    public RecurringChargeModel() {
    }

    public void marshal(XMLOutputter outputter) {
        outputter.startTag("recurringCharge");
        outputter.addAttribute("name", getName());
        outputter.addAttribute("description", getDescription());
        marshallChildren(outputter);
        outputter.endTag("recurringCharge");
    }
}
