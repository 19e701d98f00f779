package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLOutputter;

/**
 * The model of a default charge.
 */
@SuppressWarnings("serial")
public class DefaultChargeModel extends ChargeModel {

	// ---------------------------------------------------------- Constructors

	/**
	 * Default constructor.
	 */
	public DefaultChargeModel() {
		super();
	}

	// --------------------------------------------- Public marshallable methods

	/**
	 * Marshall this model using specified XMLOutputter. Let the children
	 * components marshall themselves.
	 *
	 * @param output
	 *        XMLOutputter where to marshall this model.
	 */
	public void marshal(XMLOutputter output) {
		output.startTag(DEFAULT_CHARGE_TAG);
		output.addAttribute("name", getName());
		output.addAttribute("description", getDescription());
		// Children go between the start and end tags so they nest inside defaultCharge. The
		// attributes must be added before them.
		marshallChildren(output);
		output.endTag(DEFAULT_CHARGE_TAG);
	}

	// ------------------------------------------------------- Static variables

	/** The default charge XML tag. */
	private static final String DEFAULT_CHARGE_TAG = "defaultCharge";
}
