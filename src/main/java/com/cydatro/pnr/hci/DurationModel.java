package com.cydatro.pnr.hci;

import com.cydatro.hci.IXMLMarshallable;
import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.util.IIdentifiable;
import com.cydatro.util.Identifiables;
import com.cydatro.util.UnitOfTime;
import com.cydatro.util.UnknownIdentifiableException;

/**
 * Durations can be used as Rating parameters to model a period of time expressed in years, months or days.
 * Durations have a quantity parameter (an integer) and a time unit (years, months, days).
 * 
 */
public class DurationModel implements IXMLMarshallable {

	public DurationModel() {
	}

	/**
	 * Return the quantity of the duration.
	 * 
	 * @return the quantity of the duration.
	 * 
	 */
	public int getQuantity() {
		return quantity;
	}

	/**
	 * Sets the quantity of the duration.
	 * 
	 * @param quantity the quantity of the duration.
	 * 
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Return the unit of time of the duration (years, months or days).
	 * 
	 * @return the unit of time of the duration.
	 * 
	 */
	public UnitOfTime getUnitOfTime() {
		return timeUnit;
	}

	/**
	 * Sets the unit of time of the duration (years, months or days).
	 * 
	 * @param timeUnit the unit of time of the duration.
	 * 
	 */
	public void setUnitOfTime(UnitOfTime timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * Tells if the duration has a unit of time.
	 * 
	 * @return true if the duration is well-formed
	 * 
	 */
	public boolean isWellFormed() {
		return getUnitOfTime() != null;
	}

	private static final String QUANTITY_XML_ATTR = "quantity";
	private static final String UNIT_OF_TIME_XML_ATTR = "timeUnit";

	/**
	 * Returns the authorized model constants related to {@link DurationModel} units of time.
	 * 
	 * @return the authorized model constants related to {@link DurationModel} units of time
	 */
	public static UnitOfTime[] getAuthorizedUnitOfTime() {
		// Every UnitOfTime constant is authorized. Narrowing this array also narrows the unit
		// names that setAttributes accepts.
		return UnitOfTime.values();
	}

	/**
	 * 
	 * @see com.cydatro.hci.XMLMarshallable#setAttributes(XMLAttributes)
	 */
	public void setAttributes(XMLAttributes atts) {
		// A missing quantity attribute sets the quantity to 0 instead of keeping the previous
		// value, so every parse overwrites both fields.
		Integer quantityValue = atts.getIntegerValue(QUANTITY_XML_ATTR);
		if (quantityValue != null)
			quantity = quantityValue;
		else
			quantity = 0;
		String timeUnitPrettyName = atts.getValue(UNIT_OF_TIME_XML_ATTR);
		try {
			// The unit is looked up by name among the authorized units. Both casts go through
			// Object because the array is typed as UnitOfTime[] while the lookup takes
			// IIdentifiable[].
			timeUnit = (UnitOfTime) (Object) Identifiables.getByName(timeUnitPrettyName, (IIdentifiable[]) (Object) getAuthorizedUnitOfTime(), null);
		} catch (UnknownIdentifiableException e) {
			// An unmatched name leaves the unit null, so isWellFormed returns false instead of the
			// parse failing.
			timeUnit = null;
		}
	}

	/**
	 * Not supported.
	 * 
	 * @see com.cydatro.hci.XMLMarshallable#addChild(String, XMLMarshallable)
	 */
	public void addChild(String tagName, XMLMarshallable child) {
	}

	/**
	 * Builds the XML attributes of the entity
	 * 
	 * @param output the XML stream to insert the element
	 */
	public void marshalAttributes(XMLOutputter output) {
		// The quantity is always written, including the default 0.
		output.addIntegerAttribute(QUANTITY_XML_ATTR, quantity);
		// An unset unit omits the attribute entirely, so a duration that is not well formed is
		// written without a unit.
		if (timeUnit != null)
			output.addAttribute(UNIT_OF_TIME_XML_ATTR, timeUnit.toString());
	}

	/**
	 * Not supported.
	 * 
	 * @see com.cydatro.hci.XMLMarshallable#marshalChildren(XMLOutputter)
	 */
	public void marshalChildren(XMLOutputter output) {
	}

	/**
	 * Not supported.
	 * 
	 * @see com.cydatro.hci.XMLMarshallable#addCharacterData(String)
	 */
	public void addCharacterData(String cData) {
	}

	/**
	 * Writes the duration in the XML stream.
	 * 
	 * @see com.cydatro.hci.XMLMarshallable#marshal(XMLOutputter)
	 * @deprecated see {@link com.cydatro.hci.IXMLMarshallable#marshal(XMLOutputter)}
	 */
	@Override
	@Deprecated
	public void marshal(XMLOutputter output) {
		// No child content is ever written, so the element holds only the quantity and unit
		// attributes.
		output.startTag("duration");
		marshalAttributes(output);
		marshalChildren(output);
		output.endTag("duration");
	}

	/**
	 * Duration quantity.
	 */
	private int quantity = 0;

	/**
	 * Duration unit of time.
	 */
	private UnitOfTime timeUnit;

}
