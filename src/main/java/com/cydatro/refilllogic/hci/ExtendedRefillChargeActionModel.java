/*
 * Holds the settings of an extended refill charge action component read from XML and writes them
 * back out. Property children passed to addChild either set the target charging reference or are
 * routed by name prefix to one of three StateDateNamedModificationModel instances, for blocking,
 * locking and closing. Each of these keeps four names and resolves a global property description
 * for each name as it is set. marshal emits the same property names that addChild reads, so
 * parsing the output again restores the same values.
 */
package com.cydatro.refilllogic.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;

/**
 * XML parser listener for extended refill charge action component
 */
public class ExtendedRefillChargeActionModel extends RateComponentModel {

	/**
	 * Call superclass constructor
	 */
	public ExtendedRefillChargeActionModel() {
		// The three date modification models come from field initialisers, so they exist once the
		// constructor returns and addChild never finds them null.
		super();
	}

	public String getToChargingReference() {
		return toChargingReference;
	}
	public void setToChargingReference(String toChargingReference) {
		this.toChargingReference = toChargingReference;
	}
	private String toChargingReference;

	public StateDateNamedModification getBlockingDateModification() {
		return blockingDateModification;
	}
	public StateDateNamedModification getLockingDateModification() {
		return lockingDateModification;
	}
	public StateDateNamedModification getClosingDateModification() {
		return closingDateModification;
	}

	/**
	 * Return the maximum number of subelement to allow for a refill charge action component
	 */
	public int getMaxChildCount() {
		return 0;
	}

	public boolean checkValidity() {
		// Only the target reference is checked; every name in the three date modifications may
		// still be null and the model still counts as valid.
		return toChargingReference != null;
	}

	public void addChild(String childLocalName,XMLMarshallable child) {
		// Children that are null or not ComponentProperty instances are dropped without notice,
		// and the next check drops properties that have no name.
		if (child==null || !(child instanceof ComponentProperty)) return;
		ComponentProperty childProperty = (ComponentProperty)child;
		if(childProperty.getName() == null) return;
		// The exact name toChargingReference is tested first, then the blocking, locking and
		// closing prefixes in that order. The first model whose prefix matches takes the property
		// even if its suffix is unknown, in which case nothing changes. For example,
		// blockingDateOperationName goes to the blocking model and sets its operation name.
		if (childProperty.getName().equals(TO_CHARGING_REFERENCE))
			toChargingReference = childProperty.getStringValue();
		else if(blockingDateModification.hasProperty(childProperty))
			blockingDateModification.setProperty(childProperty);
		else if(lockingDateModification.hasProperty(childProperty))
			lockingDateModification.setProperty(childProperty);
		else if(closingDateModification.hasProperty(childProperty))
			closingDateModification.setProperty(childProperty);
	}

	/**
	 * To xml
	 */
	public void marshal(XMLOutputter output) {
		// Writes name, description and type as attributes, then the reference, then the twelve
		// prefixed properties for blocking, locking and closing in that order, all under the names
		// addChild recognises.
		output.startTag("component");
		output.addAttribute("name",name);
		output.addAttribute("description",description);
		output.addAttribute("type",COMPONENT_TYPE);
		ComponentProperty.marshal(output,TO_CHARGING_REFERENCE,toChargingReference);
		blockingDateModification.marshal(output);
		lockingDateModification.marshal(output);
		closingDateModification.marshal(output);
		output.endTag("component");
	}
	
	public enum Operation {
		none, clear, set, addDuration, subtractDuration;
		/**
		 * Lenient lookup: a null name gives def, and a name that is not an exact, case-sensitive
		 * constant makes valueOf throw, which is caught and also yields def. For example,
		 * valueOf("set", none) returns set while valueOf("Set", none) returns none.
		 */
		public static final Operation valueOf(String name,Operation def) {
			if(name!=null) {
				try { return valueOf(name); }
				catch(RuntimeException e) { return def; }
			}
			return def;
		}
	}
	
	/**
	 * Keeps four property names and, beside each one, the global property description resolved
	 * from it, so readers can use the resolved form without looking it up again.
	 */
	public static class StateDateNamedModification {
		public String getOperationName() {return operationName; }
		public PropertyGlobalContext.GlobalPropertyDescription getOperationNameId() {return operationNameId;}
		/**
		 * Each setter stores the name and resolves its global property description together. The
		 * ...Id fields change only through these setters, which setProperty and update call too.
		 */
		public void setOperationName(String operationName) {
			this.operationName = operationName;
			operationNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(operationName);
		}
		public String getSetDateName() {return setDateName;}
		public PropertyGlobalContext.GlobalPropertyDescription getSetDateNameId() { return setDateNameId; }
		public void setSetDateName(String setDateName) {
			this.setDateName = setDateName;
			setDateNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(setDateName);
		}
		public String getDurationName() { return durationName; }
		public PropertyGlobalContext.GlobalPropertyDescription getDurationNameId() { return durationNameId; }
		public void setDurationName(String durationName) {
			this.durationName = durationName;
			durationNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(durationName);
		}
		public String getDurationUnitName() {
			return durationUnitName;
		}
		public PropertyGlobalContext.GlobalPropertyDescription getDurationUnitNameId() { return durationUnitNameId; }
		public void setDurationUnitName(String durationUnitName) {
			this.durationUnitName = durationUnitName;
			durationUnitNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(durationUnitName);
		}
		/**
		 * Copies the other instance's four names through the setters, so the descriptions are
		 * resolved again here rather than copied from other. Passing a null other throws when its
		 * fields are read.
		 */
		public void update(StateDateNamedModification other) {
			setOperationName(other.operationName);
			setSetDateName(other.setDateName);
			setDurationName(other.durationName);
			setDurationUnitName(other.durationUnitName);
		}
		/**
		 * Protected fields that the model subclass reads directly in marshal. They stay null until
		 * a setter or update assigns them.
		 */
		protected String operationName = null;
		protected String setDateName = null;
		protected String durationName = null;
		protected String durationUnitName = null;
		private PropertyGlobalContext.GlobalPropertyDescription operationNameId;
		private PropertyGlobalContext.GlobalPropertyDescription setDateNameId;
		private PropertyGlobalContext.GlobalPropertyDescription durationNameId;
		private PropertyGlobalContext.GlobalPropertyDescription durationUnitNameId;
	}
	public static class StateDateNamedModificationModel extends StateDateNamedModification {
		/**
		 * The prefix is prepended to each suffix constant to form the property names this instance
		 * reads and writes; for example, locking plus DateDurationName gives
		 * lockingDateDurationName.
		 */
		public StateDateNamedModificationModel(String prefix) {
			this.prefix = prefix;
		}
		public void marshal(XMLOutputter output) {
			ComponentProperty.marshal(output,prefix+IN_OPERATION_NAME,operationName);
			ComponentProperty.marshal(output,prefix+IN_SET_VALUE_NAME,setDateName);
			ComponentProperty.marshal(output,prefix+IN_DURATION_NAME,durationName);
			ComponentProperty.marshal(output,prefix+IN_DURATION_UNIT_NAME,durationUnitName);
		}
		/**
		 * Matches on the prefix alone, so this model claims any name that starts with it, whatever
		 * follows.
		 */
		public boolean hasProperty(ComponentProperty childProperty) { return childProperty.getName()!=null && childProperty.getName().startsWith(prefix); }
		public void setProperty(ComponentProperty childProperty) {
			if(childProperty.getName()==null) return;
			// A name with an unrecognised suffix fails all four tests and leaves the state
			// unchanged.
			if (childProperty.getName().equals(prefix+IN_OPERATION_NAME))
				setOperationName(childProperty.getStringValue());
			else if (childProperty.getName().equals(prefix+IN_SET_VALUE_NAME))
				setSetDateName(childProperty.getStringValue());
			else if (childProperty.getName().equals(prefix+IN_DURATION_NAME))
				setDurationName(childProperty.getStringValue());
			else if (childProperty.getName().equals(prefix+IN_DURATION_UNIT_NAME))
				setDurationUnitName(childProperty.getStringValue());
		}
		private String prefix;
	}
	
	/**
	 * None of the three prefixes starts with another (blocking does not start with locking, nor
	 * the reverse), so the order of the tests in addChild does not change which model receives a
	 * property.
	 */
	private StateDateNamedModificationModel blockingDateModification = new StateDateNamedModificationModel("blocking");
	private StateDateNamedModificationModel lockingDateModification = new StateDateNamedModificationModel("locking");
	private StateDateNamedModificationModel closingDateModification = new StateDateNamedModificationModel("closing");
	
	/**
	 * Property names shared by addChild and marshal. The four suffix constants below are joined
	 * after a model's prefix.
	 */
	public static final String TO_CHARGING_REFERENCE = "toChargingReference";
	public static final String IN_DURATION_UNIT_NAME = "DateDurationUnitName";
	public static final String IN_DURATION_NAME = "DateDurationName";
	public static final String IN_SET_VALUE_NAME  = "DateSetValueName";
	public static final String IN_OPERATION_NAME = "DateOperationName";

	/**
	 * Written as the type attribute by marshal.
	 */
	public static final String COMPONENT_TYPE = "extendedRefillChargeAction";
}
