package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.Type;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.AdditionalInfo;
import com.cydatro.pnr.hci.AdditionalInfoModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * An additional information holding a number, string or date value according to its type.
 */
public class AdditionalInfoEntity extends AdditionalInfo {

	/**
	 * Number value of the additional information, if applicable.
	 */
	public BigDecimal numberValue;
	/**
	 * Date value of the additional information, if applicable.
	 */
	public Date dateValue;
	/**
	 * String value of the additional information, if applicable.
	 */
	public String stringValue;

	public AdditionalInfoEntity() {

	}

	/**
	 * Builds a STRING info; a null value is stored as an empty string.
	 */
	public AdditionalInfoEntity(final String name, final String value) {
		setName(name);
		setType(Type.STRING);
		setStringValue(value);
	}

	/**
	 * Returns the string value.
	 * 
	 * @return If there is no additional information, or if this information is not a String, returns null.
	 */
	public String getStringValue() {
		return stringValue;
	}

	/**
	 * Sets the string value.
	 */
	public void setStringValue(final String value) {
		// Null is turned into "", so after this setter the string value is never null.
		if (value == null) {
			stringValue = "";
		} else {
			stringValue = value;
		}
	}

	/**
	 * Returns the number value.
	 * 
	 * @return If there is no additional information, or if this information is not a number, returns null.
	 */
	public BigDecimal getNumberValue() {
		return numberValue;
	}

	/**
	 * Sets the number value.
	 */
	public void setNumberValue(final BigDecimal value) {
		numberValue = value;
	}

	/**
	 * Returns the date value.
	 * 
	 * @return If there is no additional information, or if this information is not a date, returns null.
	 */
	public Date getDateValue() {
		return dateValue;
	}

	/**
	 * Sets the date value.
	 */
	public void setDateValue(final Date value) {
		dateValue = value;
	}

	/**
	 * Returns the value that corresponds to the given additional information parameter.
	 */
	public Object getValue() {
		// Returns only the field for the current type, and the other fields may still hold older
		// values. Unknown types give null.
		switch (getType()) {
		case Type.NUMBER:
			return getNumberValue();
		case Type.STRING:
			return getStringValue();
		case Type.DATE:
			return getDateValue();
		default:
			return null;
		}
	}

	/**
	 * Sets the value.
	 */
	public void setValue(final Object value) {
		// The field is chosen by the value's runtime class, not by getType, and the type is left
		// unchanged. Null or any other class changes nothing.
		if (value instanceof BigDecimal) {
			setNumberValue((BigDecimal) value);
		} else if (value instanceof Date) {
			setDateValue((Date) value);
		} else if (value instanceof String) {
			setStringValue((String) value);
		}
	}

	/**
	 * Returns a duplicate of this additional information
	 * 
	 * @return a copy with the same name, type and value
	 */
	public AdditionalInfoEntity duplicate() {
		// Only the value for the current type is copied. setValue puts it back in the matching
		// field because type and class agree.
		final AdditionalInfoEntity additionalInfo = new AdditionalInfoEntity();
		additionalInfo.setName(getName());
		additionalInfo.setType(getType());
		additionalInfo.setValue(getValue());
		return additionalInfo;
	}

	public AdditionalInfoModel export() {
		return new AdditionalInfoModel(getName(), getType(), getValue());
	}

	/**
	 * Initializes this AdditionalInfo with an AdditionalInfo object.
	 * 
	 * @param model the model used to initialize this AdditionalInfo
	 * @exception InvalidInitializationException if it is impossible to initialize this AdditionalInfo for
	 *            one of the following reasons:
	 *            <dl>
	 *            <dt>Invalid name or value</dt>
	 *            <dd>the name or the value specified is <code>null</code></dd>
	 *            <dt>Invalid type</dt>
	 *            <dd>the type is unknown or the value does not match it</dd>
	 *            </dl>
	 */
	public void initialize(final XMLMarshallable model) throws InvalidInitializationException {
		// Name and value must be non-null. The type must be NUMBER, STRING or DATE, and the
		// value's class must match it; otherwise the reason is INVALID. A model of another class
		// fails on this cast, which is outside the try.
		AdditionalInfoModel addInfo = (AdditionalInfoModel) model;
		if (addInfo.getName() == null) {
			throw new InvalidInitializationException(InvalidInitializationException.INVALID, "additionalInfo/name: "
					+ addInfo.getName());
		}
		if (addInfo.getValue() == null) {
			throw new InvalidInitializationException(InvalidInitializationException.INVALID, "additionalInfo/value: "
					+ addInfo.getValue());
		}
		// Name and type are assigned before the type is validated, so a failed call leaves them
		// changed.
		setName(addInfo.getName());
		setType(addInfo.getType());
		try {
			switch (getType()) {
			case Type.NUMBER:
				setNumberValue((BigDecimal) addInfo.getValue());
				break;
			case Type.STRING:
				setStringValue((String) addInfo.getValue());
				break;
			case Type.DATE:
				setDateValue((Date) addInfo.getValue());
				break;
			default:
				throw new InvalidInitializationException(InvalidInitializationException.INVALID,
						"additionalInfo/type: " + getType());
			}
		} catch (ClassCastException e) {
			// A value whose class does not match the declared type is reported as INVALID, with
			// the cast failure kept as the cause.
			InvalidInitializationException iie = new InvalidInitializationException(
					InvalidInitializationException.INVALID, "additionalInfo/type: " + getType());
			iie.initCause(e);
			throw iie;
		}
	}
}
