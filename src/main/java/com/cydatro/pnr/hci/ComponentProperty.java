package com.cydatro.pnr.hci;

import com.cydatro.currency.Money;
import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.hci.XMLUtils;
import com.cydatro.logging.ILocation;
import com.cydatro.logging.Logger;

import java.math.BigDecimal;
import java.util.Date;

/**
 * {@link ComponentProperty} appends a property to a component : this property
 * may be a string, number, date, money or boolean.
 */
public class ComponentProperty implements XMLMarshallable {

	// ----------------------------------------------------- Private attributes

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Holds one of the TYPE_* constants. For any other value, getValue falls back to the string
	 * value and setValue stores nothing.
	 */
	private int type;

	private String stringValue;

	private BigDecimal decimalValue;

	private Date dateValue;

	private Money moneyValue;

	private boolean booleanValue;

	// Name of another property containing the value of the current one
	private String propertyNameValue;

	// If true, then the value is propertyNameValue. If false, then the value is
	// one of the others attributes according to the type field.
	private boolean isPropertyNameValue;

	// ---------------------------------------------------------- Constructors

	/**
	 * Default constructor.
	 * <p>
	 * Properties should be set later, not passed in parameter values.
	 */
	public ComponentProperty() {
		this.isPropertyNameValue = false;
	}

	/**
	 * Instantiate a property from parameter values.
	 *
	 * @param name
	 *        name of the property to create
	 * @param type
	 *        the type of the value of the property to create
	 * @param value
	 *        the value of the component to create
	 * @param isPropertyNameValue
	 *        true if the value is the name of another property
	 */
	public ComponentProperty(String name, int type, Object value, boolean isPropertyNameValue) {
		this.name = name;
		this.type = type;
		this.isPropertyNameValue = isPropertyNameValue;
		// setValue reads type and isPropertyNameValue, so both must be assigned before this call.
		setValue(value);
	}

	// ---------------------------------------------------- Properties methods

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		// Only a non-empty string switches the property-name flag off. Null or "" leaves the flag
		// as it is.
		if (!isEmptyString(stringValue)) {
			isPropertyNameValue(false);
		}
		this.stringValue = stringValue;
	}

	public BigDecimal getDecimalValue() {
		return decimalValue;
	}

	public void setDecimalValue(BigDecimal decimalValue) {
		if (decimalValue != null) {
			isPropertyNameValue(false);
		}
		this.decimalValue = decimalValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		if (dateValue != null) {
			isPropertyNameValue(false);
		}
		this.dateValue = dateValue;
	}

	public Money getMoneyValue() {
		return moneyValue;
	}

	public void setMoneyValue(Money moneyValue) {
		if (moneyValue != null) {
			isPropertyNameValue(false);
		}
		this.moneyValue = moneyValue;
	}

	public boolean getBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(boolean booleanValue) {
		// Unlike the other setters, this one always clears the flag, because a primitive boolean
		// has no "unset" value.
		isPropertyNameValue(false);
		this.booleanValue = booleanValue;
	}

	public String getPropertyNameValue() {
		return propertyNameValue;
	}

	public void setPropertyNameValue(String propertyNameValue) {
		// Only a non-empty name switches the flag on. Null or "" leaves it unchanged.
		if (!isEmptyString(propertyNameValue)) {
			isPropertyNameValue(true);
		}
		this.propertyNameValue = propertyNameValue;
	}

	public Object getValue() {
		// When the flag is set, the referenced property name is returned whatever the type. A
		// boolean comes back boxed.
		if (isPropertyNameValue) {
			return getPropertyNameValue();
		} else {
			switch (type) {
				case TYPE_STRING:
					return getStringValue();
				case TYPE_NUMBER:
					return getDecimalValue();
				case TYPE_DATE:
					return getDateValue();
				case TYPE_MONEY:
					return getMoneyValue();
				case TYPE_BOOLEAN:
					return getBooleanValue();
				default:
					return getStringValue();
			}
		}
	}

	public void setValue(Object value) {
		// Every field is cleared first, so afterwards only the field matching the current type and
		// flag can hold a value.
		this.propertyNameValue = null;
		this.booleanValue = false;
		this.dateValue = null;
		this.moneyValue = null;
		this.decimalValue = null;
		this.stringValue = null;

		if (isPropertyNameValue) {
			// The value must match the type, or the cast throws ClassCastException.
			setPropertyNameValue((String) value);
		} else {
			// An unknown type stores nothing, so every field stays cleared.
			switch (type) {
				case TYPE_STRING:
					setStringValue((String) value);
					break;
				case TYPE_NUMBER:
					setDecimalValue((BigDecimal) value);
					break;
				case TYPE_DATE:
					setDateValue((Date) value);
					break;
				case TYPE_MONEY:
					setMoneyValue((Money) value);
					break;
				case TYPE_BOOLEAN:
					// A null value for a boolean property throws NullPointerException when
					// unboxed.
					setBooleanValue(((Boolean) value).booleanValue());
					break;
			}
		}
	}

	public boolean isPropertyNameValue() {
		return isPropertyNameValue;
	}

	public void isPropertyNameValue(boolean isPropertyNameValue) {
		this.isPropertyNameValue = isPropertyNameValue;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// --------------------------------------------------- XMLMarshallable stuff

	/** {@inheritDoc} */
	public void setAttributes(XMLAttributes atts) {
		name = atts.getValue("name");
		String typeStr = atts.getValue("type");
		// Both spellings map to TYPE_NUMBER: the instance marshal writes "decimal" and the static
		// helper writes "number". A missing or unknown type leaves the current type unchanged.
		if ("number".equals(typeStr) || "decimal".equals(typeStr)) {
			type = TYPE_NUMBER;
		} else if ("string".equals(typeStr)) {
			type = TYPE_STRING;
		} else if ("date".equals(typeStr)) {
			type = TYPE_DATE;
		} else if ("money".equals(typeStr)) {
			type = TYPE_MONEY;
		} else if ("boolean".equals(typeStr)) {
			type = TYPE_BOOLEAN;
		}
		// The flag must be read before setValueFromString, which uses it to choose where the text
		// goes.
		isPropertyNameValue = atts.getBooleanValue("propertyNameValue");
		setValueFromString(atts.getValue("value"));
	}

	/** {@inheritDoc} */
	public void addCharacterData(String cData) {
		// A non-null stringValue means a value was already applied, so later character data is
		// ignored. Only the first chunk is used, trimmed, even when it is empty.
		if (stringValue == null) {
			setValueFromString(cData.trim());
		}
	}

	/** {@inheritDoc} */
	public void addChild(String tagName, XMLMarshallable child) {
		// Nothing to do
	}

	/** Marshal this property under the specified name. */
	public void marshal(XMLOutputter output, String fullName) {
		output.startTag("property");

		output.addAttribute("name", fullName);
		switch (type) {
			case TYPE_STRING:
				output.addAttribute("type", "string");
				// The value attribute is written either here or after the switch, never both.
				if (!isPropertyNameValue) {
					output.addAttribute("value", stringValue);
				}
				break;
			case TYPE_NUMBER:
				output.addAttribute("type", "decimal");
				if (!isPropertyNameValue) {
					output.addDecimalAttribute("value", decimalValue);
				}
				break;
			case TYPE_DATE:
				output.addAttribute("type", "date");
				if (!isPropertyNameValue) {
					output.addDateTimeAttribute("value", dateValue);
				}
				break;
			case TYPE_MONEY:
				output.addAttribute("type", "money");
				if (!isPropertyNameValue) {
					// A money property needs a non-null Money here unless it is a property-name
					// value.
					output.addAttribute("value", moneyValue.toString());
				}
				break;
			case TYPE_BOOLEAN:
				output.addAttribute("type", "boolean");
				if (!isPropertyNameValue) {
					output.addAttribute("value", (booleanValue == true ? "true" : "false"));
				}
				break;
		}
		// For an unknown type no type attribute is written, but the name, value and
		// propertyNameValue attributes still are.
		if (isPropertyNameValue) {
			output.addAttribute("value", propertyNameValue);
			output.addAttribute("propertyNameValue", "true");
		}

		output.endTag("property");
	}

	/** {@inheritDoc} */
	public void marshal(XMLOutputter output) {
		marshal(output, name);
	}

	/** Utility method to marshal a "String" property without parsing it. */
	public static void marshal(XMLOutputter output, String name, String value) {
		// The helpers that take objects write nothing at all for a null value. Only the boolean
		// helper always writes.
		if (value != null) {
			output.startTag("property");
			output.addAttribute("name", name);
			output.addAttribute("type", "string");
			output.addAttribute("value", value);
			output.endTag("property");
		}
	}

	/** Utility method to marshal a "Date" property. */
	public static void marshal(XMLOutputter output, String name, Date value) {
		if (value != null) {
			output.startTag("property");
			output.addAttribute("name", name);
			output.addAttribute("type", "date");
			output.addDateTimeAttribute("value", value);
			output.endTag("property");
		}
	}

	/** Utility method to marshal a "Number" property. */
	public static void marshal(XMLOutputter output, String name, BigDecimal value) {
		if (value != null) {
			output.startTag("property");
			output.addAttribute("name", name);
			// This writes "number" where the instance marshal writes "decimal". setAttributes
			// accepts both.
			output.addAttribute("type", "number");
			output.addDecimalAttribute("value", value);
			output.endTag("property");
		}
	}

	/** Utility method to marshal a "Money" property. */
	public static void marshal(XMLOutputter output, String name, Money value) {
		if (value != null) {
			output.startTag("property");
			output.addAttribute("name", name);
			output.addAttribute("type", "money");
			output.addAttribute("value", value.toString());
			output.endTag("property");
		}
	}

	/** Utility method to marshal a "Boolean" property. */
	public static void marshal(XMLOutputter output, String name, boolean value) {
		output.startTag("property");
		output.addAttribute("name", name);
		output.addAttribute("type", "boolean");
		output.addAttribute("value", (value == true ? "true" : "false"));
		output.endTag("property");
	}

	/** Utility method to marshal a property name property. */
	public static void marshal(XMLOutputter output, String name, String value, int type) {
		if (value != null) {
			output.startTag("property");
			output.addAttribute("name", name);
			// An unknown type code produces no type attribute.
			switch (type) {
				case TYPE_STRING:
					output.addAttribute("type", "string");
					break;
				case TYPE_NUMBER:
					output.addAttribute("type", "number");
					break;
				case TYPE_DATE:
					output.addAttribute("type", "date");
					break;
				case TYPE_MONEY:
					output.addAttribute("type", "money");
					break;
				case TYPE_BOOLEAN:
					output.addAttribute("type", "boolean");
					break;
			}
			output.addAttribute("value", value);

			output.addBooleanAttribute("propertyNameValue", true);
			output.endTag("property");
		}
	}

	// --------------------------------------------------------- Public methods

	/**
	 * Convert a property name of the form "/category/detail" to the form
	 * "category.detail".
	 *
	 * @deprecated
	 */
	@Deprecated
	static public String translate(String propertyName) {
		if (propertyName == null) {
			return null;
		}
		// A name that does not start with '/' is returned unchanged.
		if (propertyName.indexOf('/') != 0) {
			return propertyName; // Should be something like "event.var04", no
			// recursion possible here
		}
		int sepIndex = propertyName.indexOf('/', 1);
		// A name with no second '/' is also returned unchanged.
		if (sepIndex == -1) {
			return propertyName;
		}
		String categoryName = propertyName.substring(1, sepIndex);
		if ("param".equals(categoryName)) {
			categoryName = "parameter";
		}
		String detailName;
		// Under "default", the first character after the separator and the last character are
		// dropped, e.g. "/default/<PRICE>" gives "default.PRICE". Such a detail must be at least
		// two characters long, or substring throws.
		if ("default".equals(categoryName)) {
			detailName = propertyName.substring(sepIndex + 2, propertyName.length() - 1);
		} else {
			detailName = propertyName.substring(sepIndex + 1);
		}
		StringBuffer sb = new StringBuffer(255);
		sb.append(categoryName).append('.').append(detailName);

		return sb.toString();
	}

	// ------------------------------------------------------- Private methods

	private void setValueFromString(String value) {
		if (value == null) {
			return;
		}
		// The raw text is kept in stringValue for every type, which stops addCharacterData from
		// applying a second value.
		stringValue = value;
		if (!isPropertyNameValue) {
			switch (type) {
				case TYPE_NUMBER:
					// Empty text leaves decimalValue null.
					if (stringValue.length() > 0) {
						try {
							decimalValue = new BigDecimal(stringValue);
						} catch (NumberFormatException ignored) {
							// An unparseable number leaves decimalValue null and is only logged.
							if (location.isWritable(ILocation.LocationSeverity.PATH))
								location.catching("setValueFromString()", ignored);
						}
					}
					break;
				case TYPE_DATE:
					if (stringValue.length() > 0) {
						dateValue = XMLUtils.parseDate(stringValue);
					}
					break;
				case TYPE_MONEY:
					if (stringValue.length() > 0) {
						moneyValue = new Money(stringValue);
					}
					break;
				case TYPE_BOOLEAN:
					// Anything other than "true", in any case, gives false. That includes empty
					// text.
					booleanValue = "true".equalsIgnoreCase(stringValue);
					break;
			}
		} else {
			// For a property-name value, the text is the name of the referenced property.
			propertyNameValue = stringValue;
		}
	}

	/**
	 * Convert this component property to a {@link Property}. Only string,
	 * number and date properties can be converted.
	 */
	public Property toProperty() throws IllegalArgumentException {
		// Property codes differ from TYPE_*: plain number, string and date are 0, 1 and 2, and the
		// property-name forms add 100. Money and boolean throw IllegalArgumentException.
		Property newProperty = new Property();
		newProperty.setName(this.getName());
		switch (this.getType()) {
			case TYPE_STRING:
				if (this.isPropertyNameValue()) {
					newProperty.setType(101);
					newProperty.setValue(this.getPropertyNameValue());
				} else {
					newProperty.setType(1);
					newProperty.setValue(this.getStringValue());
				}
				break;
			case TYPE_NUMBER:
				if (this.isPropertyNameValue()) {
					newProperty.setType(100);
					newProperty.setValue(this.getPropertyNameValue());
				} else {
					newProperty.setType(0);
					newProperty.setValue(this.getDecimalValue());
				}
				break;
			case TYPE_DATE:
				if ((this.isPropertyNameValue())) {
					newProperty.setType(102);
					newProperty.setValue(this.getPropertyNameValue());
				} else {
					newProperty.setType(2);
					newProperty.setValue(this.getDateValue());
				}
				break;
			default:
				throw new IllegalArgumentException();
		}
		return newProperty;

	}

	private boolean isEmptyString(String value) {
		if (value == null || "".equals(value)) {
			return true;
		}
		return false;
	}

	// ------------------------------------------------------ Public constants

	/** Property type: string. */
	public static final int TYPE_STRING = 0;

	/** Property type: number. */
	public static final int TYPE_NUMBER = 1;

	/** Property type: date. */
	public static final int TYPE_DATE = 2;

	/** Property type: money. */
	public static final int TYPE_MONEY = 3;

	/** Property type: boolean. */
	public static final int TYPE_BOOLEAN = 4;

	// ------------------------------------------------------- Static variables

	/**
	 * Logging location dedicated to this class
	 */
	private static final ILocation location = Logger.getLogger().getLocation(ComponentProperty.class);
}
