package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ParameterModel implements XMLMarshallable {

	public static final String TAG_NAME = "parameter";

	/**
	 * Default constructor, creates an empty {@link ParameterModel}.
	 */
	public ParameterModel() {
		super();
		// The type defaults to STRING with a null value, so checkValidity fails until a value is
		// set.
		this.type = PropertyType.STRING;
	}

	/**
	 * The value is stored as given, with no check against the type. The typed getters return null
	 * on a mismatch.
	 */
	public ParameterModel(String name, String description, int type, Object value, boolean isPrivate, String parameterName) {
		super();
		this.name = name;
		this.description = description;
		this.type = type;
		this.value = value;
		this.isPrivate = isPrivate;
		this.parameterName = parameterName;
	}

	public ParameterModel(String name, int type, boolean isPrivate) {
		this(name, null, type, null, isPrivate, null);
	}

	/**
	 * Gets the {@link ParameterModel}'s name.
	 * 
	 * @return the {@link ParameterModel}'s name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the {@link ParameterModel}'s name.
	 * 
	 * @param name the {@link ParameterModel}'s name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the {@link ParameterModel}'s type.
	 * 
	 * @return an int value deriving from {@link PropertyType}
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the {@link ParameterModel}'s type.
	 * 
	 * @param newType the {@link ParameterModel}'s type which is an int value deriving from {@link PropertyType}
	 */
	public void setType(int newType) {
		type = newType;
	}

	/**
	 * Gets the {@link ParameterModel}'s description.
	 * 
	 * @return the {@link ParameterModel}'s description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the {@link ParameterModel}'s description.
	 * 
	 * @param description the {@link ParameterModel}'s description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the {@link ParameterModel}'s value.
	 * 
	 * @return the {@link ParameterModel}'s value.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the {@link ParameterModel}'s value.
	 * 
	 * @param value the {@link ParameterModel}'s value.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Gets the {@link ParameterModel}'s String value.
	 * <p>Null value is allowed</p>
	 * <p>null is returned if PropertyType is not {@link PropertyType#STRING}.</p>
	 * 
	 * @return the {@link ParameterModel}'s String value.
	 */
	public String getStringValue() {
		// Null is returned unless both the type code and the runtime class agree. For example,
		// type STRING holding a BigDecimal gives null.
		if (value != null && type == PropertyType.STRING && value instanceof String) {
			return (String) value;
		}
		return null;
	}

	/**
	 * Gets the {@link ParameterModel}'s Number value.
	 * 
	 * <p>null is returned if PropertyType is not {@link PropertyType#NUMERIC}.</p>
	 * 
	 * @return the {@link ParameterModel}'s Number value.
	 */
	public BigDecimal getNumberValue() {
		if (value != null && type == PropertyType.NUMERIC && value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		return null;
	}

	/**
	 * Gets the {@link ParameterModel}'s Date value.
	 * <p>null is returned if PropertyType is not {@link PropertyType#DATE}.</p>
	 * 
	 * @return the {@link ParameterModel}'s Date value.
	 */
	public Date getDateValue() {
		if (value != null && type == PropertyType.DATE && value instanceof Date) {
			return (Date) value;
		}
		return null;
	}

	/**
	 * Gets the {@link ParameterModel}'s parameterName.
	 * 
	 * @return the {@link ParameterModel}'s parameterName.
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Sets the {@link ParameterModel}'s parameterName.
	 * 
	 * @param parameterName the {@link ParameterModel}'s parameterName.
	 */
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	/**
	 * Gets if the {@link ParameterModel} value are public or private.
	 * 
	 * @return <code>true</code> if and only if the {@link ParameterModel}'s value are private.
	 */
	public boolean isPrivate() {
		return isPrivate;
	}

	/**
	 * Sets if the {@link ParameterModel} parameters are public or private.
	 * 
	 * @param isPrivate set to <code>true</code> if the values of the {@link ParameterModel} need to be private,
	 *            <code>false</code> otherwise
	 */
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean checkValidity() {
		if ((name == null) || name.equals("")) {
			return false;
		} else {
			// A null value is invalid. A mapping table id written with a null value is reread as
			// "", which passes.
			if (value == null) {
				return false;
			}
			// Any invalid additional info makes the whole parameter invalid.
			Iterator<AdditionalInfoModel> it = additionalInfoList.iterator();
			while (it.hasNext()) {
				AdditionalInfoModel additionalInfo = it.next();
				if (!additionalInfo.checkValidity()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Creates a duplicate of the {@link ParameterModel}.
	 * 
	 * @return the duplicate of the {@link ParameterModel}.
	 */
	public ParameterModel duplicate() {
		Object objectValue = null;
		if (value != null) {
			// Date is copied because it is mutable, while String and BigDecimal are shared. Any
			// other type code gives the copy a null value, and a DATE type holding a non-Date
			// throws ClassCastException.
			switch (type) {
				case PropertyType.NUMERIC:
					// BigDecimal are immutable
				case PropertyType.STRING:
					objectValue = value;
					break;
				case PropertyType.DATE:
					objectValue = new Date(((Date) value).getTime());
					break;
				default:
					break;
			}
		}
		ParameterModel model = new ParameterModel(name, description, type, objectValue, isPrivate, parameterName);
		Iterator<AdditionalInfoModel> it = additionalInfoList.iterator();
		while (it.hasNext()) {
			AdditionalInfoModel additionalInfo = it.next();
			// Additional infos are copied with duplicate, so the copy never shares entries with
			// this parameter.
			model.getAdditionalInfoList().add(additionalInfo.duplicate());
		}
		return model;
	}

	/**
	 * Returns the live list. The helper's update methods change this parameter's entries through
	 * it.
	 */
	public List<AdditionalInfoModel> getAdditionalInfoList() {
		return additionalInfoList;
	}

	public void setAttributes(XMLAttributes atts) {
		name = atts.getValue("name");
		description = atts.getValue("description");
		isPrivate = atts.getBooleanValue("isPrivate");
		parameterName = atts.getValue("parameterName");
		String valueAttributeName = "value";
		// Tries "value", then "defaultValue", then "defaultvalue", and keeps the name that matched
		// for the typed re-read below. When none matches, the name stays at the oldest one.
		value = atts.getValue(valueAttributeName);
		if (value == null) {
			// Fallback to the older attribute names.
			valueAttributeName = "defaultValue";
			value = atts.getValue(valueAttributeName);
			if (value == null) {
				valueAttributeName = DEFAULT_VALUE_XML_ATTR_TAG_OLD;
				value = atts.getValue(valueAttributeName);
			}
		}

		String typeStr = atts.getValue("type");
		// The raw string read above is replaced by a typed parse. A missing or unknown type is
		// read as a string.
		if ("number".equals(typeStr)) {
			type = PropertyType.NUMERIC;
			value = atts.getDecimalValue(valueAttributeName);
		} else if ("date".equals(typeStr)) {
			type = PropertyType.DATE;
			value = atts.getDateValue(valueAttributeName);
		} else {
			type = PropertyType.STRING;
			value = atts.getValue(valueAttributeName);
		}
	}

	public void addChild(String name, XMLMarshallable child) {
		if ("additionalInformation".equals(name)) {
			// Other child tags are dropped. The cast assumes that additionalInformation children
			// are AdditionalInfoModel.
			AdditionalInfoModel additionalInfo = (AdditionalInfoModel) child;
			additionalInfoList.add(additionalInfo);
		}
	}

	public void addCharacterData(String cData) {
		// character data is ignored
	}

	@Override
	public void marshal(XMLOutputter output) {
		output.startTag(TAG_NAME);
		output.addAttribute("name", name);
		output.addAttribute("description", description);
		output.addBooleanAttribute("isPrivate", isPrivate);
		output.addAttribute("parameterName", parameterName);
		switch (type) {
			case PropertyType.NUMERIC:
				output.addAttribute("type", "number");
				// The value must be a BigDecimal for a NUMERIC type, or the cast throws.
				output.addDecimalAttribute("value", (BigDecimal) value);
				break;
			case PropertyType.STRING:
				String stringValue = (String) value;
				output.addAttribute("type", "string");
				// Manage null value at save for mapping table Id parameters.
				if (ParameterAdditionalInfoHelper.getInstance().isMappingTableId(additionalInfoList) && (stringValue == null)) {
					stringValue = "";
				}
				output.addAttribute("value", stringValue);
				break;
			case PropertyType.DATE:
				output.addAttribute("type", "date");
				output.addDateTimeAttribute("value", (Date) value);
				break;
			// Unknown type codes write neither type nor value, and setAttributes then reads the
			// parameter back as a string with no value.
			default:
				break;
		}
		// Additional infos follow the attributes as children, in list order.
		for (Iterator<AdditionalInfoModel> iter = additionalInfoList.iterator(); iter.hasNext();) {
			AdditionalInfoModel additionalInfo = iter.next();
			output.marshal("additionalInformation", additionalInfo);
		}
		output.endTag(TAG_NAME);
	}

	/**
	 * The oldest attribute name is only read; marshal always writes "value".
	 */
	private static final String DEFAULT_VALUE_XML_ATTR_TAG_OLD = "defaultvalue";

	/**
	 * Parameter name.
	 */
	private String name;

	/**
	 * Parameter description.
	 */
	private String description;

	/** Parameter value data type. */
	private int type;

	/** Flag indicating if the parameter value is visible. */
	private boolean isPrivate = false;

	/**
	 * Parameter value, it can be a BigDecimal (Number), a date (Date), a String (String).
	 */
	private Object value;

	/**
	 * Value of the parameterName attribute.
	 */
	private String parameterName;

	/**
	 * List of {@link AdditionalInfoModel}.
	 */
	private final List<AdditionalInfoModel> additionalInfoList = new ArrayList<AdditionalInfoModel>();
}
