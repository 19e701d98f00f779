/*
 * Models a switch rate component that matches a named property against a list of cases and takes
 * one more child than there are cases. Each case is a map from entry name to value, shaped by the
 * entry descriptions of the current switch type. setCaseList checks incoming maps against those
 * descriptions, addChild rebuilds cases from parsed "property" elements, and marshal writes them
 * back in the order addChild expects. checkValidity resolves the property in the parent's context
 * and requires every case value to name a constant of that property's enumeration class.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchModel extends RateComponentModel {
	static public String COMPONENT_TYPE = "switch";

	public static final String SWITCH_TYPE = "switchType";
	public static final String PROPERTY_NAME = "propertyName";
	public static final String SCED_ENUMERATION_ENTRY_NAME_VALUE = "value";

	// Entry descriptions of an enumeration case: a single string value
	private static final SwitchCaseEntryDescription[] SCED_ENUMERATION = new SwitchCaseEntryDescription[] {
			new SwitchCaseEntryDescription(SCED_ENUMERATION_ENTRY_NAME_VALUE, 0) };

	/**
	 * Gives the entry layout every case must follow; the enumeration type has a single string
	 * entry named "value", and anything else throws IllegalArgumentException to setCaseList,
	 * addChild and marshal.
	 */
	public static final SwitchCaseEntryDescription[] getEntryDescriptions(SwitchType switchType) {
		switch (switchType) {
		case enumeration:
			return SCED_ENUMERATION;
		default:
			throw new IllegalArgumentException();
		}
	}

	public enum SwitchType {
		enumeration;
	}

	/**
	 * Names one key of a case map and the type code its value must carry; setCaseList compares the
	 * code with guessType, addChild with the parsed property type, and marshal uses it to choose
	 * how to write the value.
	 */
	public static class SwitchCaseEntryDescription {
		private String name;
		private int type;

		public SwitchCaseEntryDescription(String name, int type) {
			this.name = name;
			this.type = type;
		}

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
	}

	private static PropertyDescriptionModel getPropertyDescription(RatingContextDescription context, String name) {
		for (PropertyDescriptionModel pdm : context.getAllAvailableFullNamedProperties())
			if (pdm.getName().equals(name))
				return pdm;
		return null;
	}

	/**
	 * Maps a value's class to the code compared against entry descriptions: String gives 0,
	 * BigDecimal 1, Date 2. Null throws NullPointerException and other classes throw
	 * IllegalArgumentException, so with the enumeration layout (code 0) only String values pass.
	 */
	private static int guessType(Object value) {
		if (value == null)
			throw new NullPointerException();
		else if (value instanceof String)
			return 0;
		else if (value instanceof Date)
			return 2;
		else if (value instanceof BigDecimal)
			return 1;
		else
			throw new IllegalArgumentException();
	}

	private String propertyName;
	private SwitchType switchType;
	/**
	 * One map per case, keyed by entry name; its length fixes how many children the component
	 * takes.
	 */
	private List<Map<String, Object>> caseList;

	public SwitchModel() {
		this(null, SwitchType.enumeration);
	}

	public SwitchModel(String propertyName, SwitchType switchType) {
		setPropertyName(propertyName);
		setSwitchType(switchType);
		this.caseList = new ArrayList<>();
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public SwitchType getSwitchType() {
		return switchType;
	}

	public void setSwitchType(SwitchType switchType) {
		this.switchType = switchType;
	}

	/**
	 * Read-only view over the live list, so it reflects later changes made by setCaseList or
	 * addChild.
	 */
	public List<Map<String, Object>> getCaseList() {
		return Collections.unmodifiableList(caseList);
	}

	/**
	 * The argument is copied before clearing so that the view from getCaseList can be passed back
	 * in. Each entry must match a description by name and guessed type, or
	 * IllegalArgumentException is thrown after the list was cleared and earlier cases were added.
	 * Maps with no entries are dropped. Example: {value="A"} is kept, while {value=BigDecimal 1}
	 * fails because guessType gives 1 against the required 0.
	 */
	public void setCaseList(List<Map<String, Object>> caseList) {
		List<Map<String, Object>> cases = new ArrayList<>(caseList);
		this.caseList.clear();
		SwitchCaseEntryDescription[] eds = getEntryDescriptions(switchType);
		for (Map<String, Object> sc : cases) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, Object> c : sc.entrySet()) {
				SwitchCaseEntryDescription ed = null;
				for (SwitchCaseEntryDescription entry : eds)
					if (c.getKey().equals(entry.getName()) && guessType(c.getValue()) == entry.getType()) {
						ed = entry;
						break;
					}
				if (ed == null)
					throw new IllegalArgumentException();
				map.put(ed.getName(), c.getValue());
			}
			if (map.size() > 0)
				this.caseList.add(map);
		}
	}

	/**
	 * One child per case plus one more; two cases give 3.
	 */
	@Override
	public int getMaxChildCount() {
		return caseList.size() + 1;
	}

	@Override
	public boolean checkValidity() {
		if (getName() == null || getName().equals("")) {
			return false;
		}

		// Get declared- Context
		RatingContextDescription context = parent.getContext(this);

		// Test property
		if (propertyName == null || propertyName.equals("")) {
			return false;
		}

		PropertyDescriptionModel targetPDM = getPropertyDescription(context, propertyName);
		if (targetPDM == null) {
			return false;
		}

		switch (switchType) {
		case enumeration:
			// Check that targetPDM is a string property restricted to an internal enumeration
			// and that every case value belongs to it
			if (!Utilities.equalsString("enumeration", targetPDM.getAdditionalInfo("restriction", String.class, null)))
				return false;
			else if (targetPDM.getType() != 1)
				return false;
			else if (!Utilities.equalsString("internal", targetPDM.getAdditionalInfo("enumerationType", String.class, null)))
				return false; // Bad filter: only use internal enumeration
			else {
				// A class that cannot be loaded makes the component invalid.
				String enumerationClass = targetPDM.getAdditionalInfo("enumerationClass", String.class, null);
				Class enumClass = null;
				try {
					enumClass = Class.forName(enumerationClass);
				} catch (ClassNotFoundException e) {
					return false;
				}
				// Each value must name a constant either as written or after upper-casing, so
				// "low" passes when the constant is LOW; if both lookups fail, the component is
				// invalid.
				for (Map<String, Object> switchCase : caseList) {
					String value = (String) switchCase.get(SCED_ENUMERATION_ENTRY_NAME_VALUE);
					try {
						Enum.valueOf(enumClass, value);
					} catch (Exception e) {
						try {
							Enum.valueOf(enumClass, Utilities.stringToUpperCase(value));
						} catch (Exception ee) {
							return false;
						}
					}
				}
			}
			// Exactly one child per case plus one extra must exist, and each must itself be valid.
			if (getChildCount() != caseList.size()+1)
				return false;
			for (int i=0;i<=caseList.size();i++) {
				if (!getChildAt(i).checkValidity())
					return false;
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public void addChild(String tagName, XMLMarshallable child) {
		if ("property".equals(tagName)) {
			ComponentProperty property = (ComponentProperty) child;
			String propName = property.getName();
			if (PROPERTY_NAME.equals(propName)) {
				propertyName = property.getStringValue();
			}
			else if (SWITCH_TYPE.equals(propName)) {
				switchType = SwitchType.valueOf(property.getStringValue());
			}
			else {
				// Entries are matched against the layout of the switch type current at this point.
				// A property whose name and type match no entry is ignored.
				SwitchCaseEntryDescription[] eds = getEntryDescriptions(switchType);
				SwitchCaseEntryDescription ed = null;
				for (SwitchCaseEntryDescription entry : eds)
					if (propName.equals(entry.getName()) && property.getType() == entry.getType()) {
						ed = entry;
						break;
					}
				// An entry named like the first description opens a new case, as does any entry
				// when no case exists yet; other entries join the latest case. With the
				// enumeration layout, each "value" property becomes its own case.
				if (ed == null)
					return;
				else {
					// The first entry of a case starts a new case
					if (caseList.size() == 0 || propName.equals(eds[0].getName()))
						caseList.add(new HashMap<String, Object>());
					caseList.get(caseList.size() - 1).put(propName, property.getValue());
				}
			}
		} else {
			super.addChild(tagName, child);
		}
	}

	/**
	 * Writes propertyName and switchType, then each case's entries in description order, then the
	 * children. A description type other than 0 throws IllegalStateException.
	 */
	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", name);
		output.addAttribute("description", description);
		output.addAttribute("type", COMPONENT_TYPE);
		ComponentProperty.marshal(output, PROPERTY_NAME, propertyName);
		ComponentProperty.marshal(output, SWITCH_TYPE, switchType.toString());
		for (Map<String, Object> switchCase : caseList) {
			for (SwitchCaseEntryDescription entryDescription : getEntryDescriptions(switchType)) {
				Object value = switchCase.get(entryDescription.getName());
				switch (entryDescription.getType()) {
				case 0:
					ComponentProperty.marshal(output, entryDescription.getName(), (String) value);
					break;
				default:
					throw new IllegalStateException();
				}
			}
		}
		marshallChildren(output);
		output.endTag("component");
	}
}
