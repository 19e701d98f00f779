package com.cydatro.pnr.hci;

import com.cydatro.hci.IXMLMarshallable;
import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The model for an {@link AdditionalInfo}.
 * 
 */
public class AdditionalInfoModel extends AdditionalInfo implements IXMLMarshallable {

	/**
	 * The model XML tag.
	 */
	public static final String MODEL_NAME = "additionalInformation";

	/**
	 * Empty constructor.
	 */
	public AdditionalInfoModel() {
	}

	/**
	 * Constructor with base parameters.
	 * @param name
	 * @param type
	 * @param value
	 */
	public AdditionalInfoModel(final String name, final int type, final Object value) {
		this.setName(name);
		this.setType(type);
		this.setValue(value);
	}

	@Override
	public void setAttributes(XMLAttributes atts) {
		this.setName(atts.getValue("name"));
		// type codes: 0 = number, 1 = string, 2 = date
		this.setType(1);
		this.setValue(atts.getValue("value"));
		final String typeStr = atts.getValue("type");
		if (typeStr == null) {
			return;
		}
		// The number and date types re-read the value attribute in typed form, replacing the
		// string set above.
		if (typeStr.equals("number")) {
			this.setType(0);
			this.setValue(atts.getDecimalValue("value"));
		} else if (typeStr.equals("date")) {
			this.setType(2);
			this.setValue(atts.getDateValue("value"));
		}
	}

	@Override
	public void addChild(String tagName, XMLMarshallable child) {
		// Nothing to do
	}

	@Override
	public void addCharacterData(String cData) {
		// Nothing to do
	}

	
	@Override
	public void marshalAttributes(XMLOutputter output) {
		output.addAttribute("name", this.getName());
		// The casts assume the value's class matches the type code. A mismatch throws
		// ClassCastException.
		switch (this.getType()) {
		case 2:
			output.addDateTimeAttribute("value", (Date) this.getValue());
			output.addAttribute("type", "date");
			break;
		case 0:
			output.addDecimalAttribute("value", (BigDecimal) this.getValue());
			output.addAttribute("type", "number");
			break;
		case 1:
			output.addAttribute("value", (String) this.getValue());
			output.addAttribute("type", "string");
			break;
		// For an unknown type code only type="string" is written, with no value attribute.
		default:
			output.addAttribute("type", "string");
			break; /* illegal type */
		}
	}

	@Override
	public void marshalChildren(XMLOutputter output) {
		// Nothing to do
	}
	
	/**
	 * @deprecated Use {@link XMLOutputter#marshal(String, IXMLMarshallable)} instead.
	 */
	@Override
	@Deprecated
	public void marshal(XMLOutputter output) {
		output.marshal(MODEL_NAME, this);
	}

	/**
	 * @return a copy of this additional information.
	 */
	public AdditionalInfoModel duplicate() {
		AdditionalInfoModel copy = new AdditionalInfoModel();
		copy.setName(this.getName());
		copy.setType(this.getType());
		copy.setValue(this.getValue());
		return copy;
	}

}
