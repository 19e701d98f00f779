package com.cydatro.pnr.hci;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A named, typed value attached to a parameter. Type codes are those of {@link PropertyType}.
 * Two additional informations are equal when they have the same name and type, whatever their
 * values.
 */
public class AdditionalInfo {

	private String name;
	private int type;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return true when the name is set, the type known and the value of the class of its type.
	 */
	public boolean checkValidity() {
		Object v = getValue();
		if (name == null || name.isEmpty()) {
			return false;
		}
		switch (type) {
		case PropertyType.NUMERIC:
			return v instanceof BigDecimal;
		case PropertyType.STRING:
			return v instanceof String;
		case PropertyType.DATE:
			return v instanceof Date;
		default:
			return false;
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof AdditionalInfo)) {
			return false;
		}
		AdditionalInfo other = (AdditionalInfo) o;
		return type == other.type && (name == null ? other.name == null : name.equals(other.name));
	}

	public int hashCode() {
		return 31 * type + (name == null ? 0 : name.hashCode());
	}
}
