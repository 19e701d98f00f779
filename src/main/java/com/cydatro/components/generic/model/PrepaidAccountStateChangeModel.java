/*
 * A rating-tree component that holds three independent date changes, for blocking, locking and
 * closing, each read from and written back as component properties whose names start with its own
 * prefix. addChild sends each incoming "property" to the first date change whose prefix starts the
 * property name. marshal writes the component tag, the three date changes' properties, then the
 * single child. getContext takes the parent's context and lets each date change declare its
 * internal output properties before the child sees it. checkValidity requires a name, three valid
 * date changes and exactly one valid child.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel.Operation;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;

public class PrepaidAccountStateChangeModel extends RateComponentModel {
	
	/**
	 * One date change: an operation plus either a date property name (for set) or a duration
	 * property name and unit (for add or subtract duration).
	 */
	public static class StateDateModification {

		public Operation getOperation() {
			return operation;
		}

		public void setOperation(Operation operation) {
			this.operation = operation;
		}

		public String getSetDateName() {
			return setDateName;
		}

		public void setSetDateName(String setDateName) {
			this.setDateName = setDateName;
			// The description is resolved on every name change so that the name and its id stay in
			// step.
			this.setDateNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(setDateName);
		}

		public String getDurationName() {
			return durationName;
		}
		
		public GlobalPropertyDescription getDurationNameId() {
			return durationNameId;
		}

		public void setDurationName(String durationName) {
			this.durationName = durationName;
			this.durationNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(durationName);
		}
		
		public int getDurationUnit() {
			return durationUnit;
		}

		public void setDurationUnit(int durationUnit) {
			this.durationUnit = durationUnit;
		}

		/**
		 * Copies the already resolved ids along with the names, so no second lookup through
		 * PropertyGlobalContext happens.
		 */
		public void update(StateDateModification m) {
			operation = m.operation;
			setDateName = m.setDateName;
			setDateNameId = m.setDateNameId;
			durationName = m.durationName;
			durationNameId = m.durationNameId;
			durationUnit = m.durationUnit;
		}
		
		/**
		 * <p> Checks the validity of this date modification.
		 * </p>
		 */
		public boolean checkValidity() {			
			switch (operation) {
				case none :
				case clear :
					return true;
				// Set needs only the target date name; the duration fields are ignored, so set
				// with setDateName "x" is valid even while durationUnit is still -1.
				case set : 
					return (setDateName != null);
				// The default UNSPECIFIED_DURATION_UNIT of -1 fails the range test, so add or
				// subtract is valid only once a unit has been set explicitly.
				case subtractDuration :
				case addDuration :
					// duration units range from 0 to 5
					return ( (durationName != null)
						&&   (durationUnit >= 0)
						&&   (durationUnit <= 5) );
				default :
					return false;
			}
		}	
		
		public GlobalPropertyDescription getSetDateNameId() {
			return setDateNameId;
		}

		protected Operation operation = Operation.none;
		protected String setDateName = null;
		protected String durationName = null;
		/**
		 * Starts at -1, outside 0..5, meaning no unit chosen; marshal then omits the unit
		 * property.
		 */
		protected int durationUnit = PrepaidAccountStateChangeModel.UNSPECIFIED_DURATION_UNIT;
		
		private GlobalPropertyDescription setDateNameId;
		private GlobalPropertyDescription durationNameId;
	}
	
	/**
	 * Binds a date change to a prefix, so its input properties are named prefix plus an IN suffix,
	 * e.g. "blockingDateOperation".
	 */
	public static class StateDateModificationModel extends StateDateModification {
		
		public StateDateModificationModel(String prefix) {
			this.prefix = prefix;
		}

		public void marshal(XMLOutputter out) {
			// Both names are written even when null, but the unit is written only when it is in
			// 0..5; an absent unit reads back as the default -1, so the value survives a round
			// trip.
			ComponentProperty.marshal(out, prefix + IN_OPERATION_SUFFIX, operation.toString());
			ComponentProperty.marshal(out, prefix + IN_SET_VALUE_NAME_SUFFIX, setDateName);
			ComponentProperty.marshal(out, prefix + IN_DURATION_NAME_SUFFIX, durationName);
			if ((durationUnit >= 0)
			&&  (durationUnit <= 5))
				ComponentProperty.marshal(out, prefix + IN_DURATION_UNIT_SUFFIX, BigDecimal.valueOf(durationUnit));
		}
		
		public boolean hasProperty(ComponentProperty prop) {
			// A plain prefix test, so a property such as "blockingOther" is claimed here and then
			// ignored by setProperty.
			return ((prop.getName() != null) && prop.getName().startsWith(prefix));
		}
		
		public void setProperty(ComponentProperty prop) {
			if (prop.getName() == null)
				return;

			if (prop.getName().equals(prefix + IN_OPERATION_SUFFIX)) {
				operation = Operation.valueOf(prop.getStringValue(), Operation.none);
			} else if (prop.getName().equals(prefix + IN_SET_VALUE_NAME_SUFFIX)) {
				// Goes through the setters rather than the fields so that the matching
				// GlobalPropertyDescription is resolved too.
				setSetDateName(prop.getStringValue());
			} else if (prop.getName().equals(prefix + IN_DURATION_NAME_SUFFIX)) {
				setDurationName(prop.getStringValue());
			} else if (prop.getName().equals(prefix + IN_DURATION_UNIT_SUFFIX)) {
				BigDecimal val = prop.getDecimalValue();
				// The decimal is truncated by intValue, e.g. 2.7 becomes 2; a missing decimal
				// resets the unit to -1.
				durationUnit = (val != null) ? val.intValue() : PrepaidAccountStateChangeModel.UNSPECIFIED_DURATION_UNIT;				
			}
		}
		
		public void updateContextDescription(RatingContextDescription context) {
			// With no operation nothing is declared, so the child sees no properties for this date
			// change.
			if (operation==Operation.none) return;
			// Declared names are "_" plus the prefix plus an OUT suffix, e.g.
			// "_blocking_date_operation_"; the last argument is the type code (1 string, 0
			// decimal, 2 date, as the context checks use them), so clear declares only the
			// operation.
			context.setPropertyDescription(new PropertyDescriptionModel(INTERNAL_SURROUND + prefix + OUT_OPERATION_SUFFIX , null, 1), DetailCategory.INTERNAL);
			switch (operation) {
			case set:
				context.setPropertyDescription(new PropertyDescriptionModel(INTERNAL_SURROUND + prefix + OUT_SET_VALUE_SUFFIX, null, 2),
						DetailCategory.INTERNAL);
				break;
			case subtractDuration:
			case addDuration:
				context.setPropertyDescription(new PropertyDescriptionModel(INTERNAL_SURROUND + prefix + OUT_DURATION_SUFFIX, null, 0),
						DetailCategory.INTERNAL);
				context.setPropertyDescription(new PropertyDescriptionModel(INTERNAL_SURROUND + prefix + OUT_DURATION_UNIT_SUFFIX, null, 0),
						DetailCategory.INTERNAL);
				break;
			default:
				break;
			}
		}
		
		private String prefix;
	}
	
	public StateDateModificationModel getBlockingDateModification() {
		return blockingDateModification;
	}

	public StateDateModificationModel getLockingDateModification() {
		return lockingDateModification;
	}

	public StateDateModificationModel getClosingDateModification() {
		return closingDateModification;
	}

	public int getMaxChildCount() {
		return 1;
	}
	
	public boolean checkValidity() {		
		if (Utilities.isEmpty(getName()))
			return false;
		
		// Any one of the three date changes being invalid rejects the whole component.
		if (   !blockingDateModification.checkValidity()
		    || !lockingDateModification.checkValidity()
		    || !closingDateModification.checkValidity()  )
			return false;
		
		// Exactly one child is required, matching getMaxChildCount, and validity then rests on
		// that child.
		if (getChildCount() != 1)
			return false;
		
		return getChildAt(0).checkValidity();
	}
	
	public RatingContextDescription getContext(ContextualNode child) {
		// The child argument is not used because there is only one child; the three date changes
		// add distinct names, so the order of these calls does not matter.
		RatingContextDescription context = parent.getContext(this);
		blockingDateModification.updateContextDescription(context);
		lockingDateModification.updateContextDescription(context);
		closingDateModification.updateContextDescription(context);
		return context;
	}
	
	public void addChild(java.lang.String name, XMLMarshallable child) {
		if ("property".equals(name)) {
			ComponentProperty prop = (ComponentProperty) child;
			if (prop.getName() == null)
				return;
			
			// A property that matches none of the three prefixes is dropped without error.
			if (blockingDateModification.hasProperty(prop)) {
				blockingDateModification.setProperty(prop);
			} else if (lockingDateModification.hasProperty(prop)) {
				lockingDateModification.setProperty(prop);
			} else if (closingDateModification.hasProperty(prop)) {
				closingDateModification.setProperty(prop);
			}		
		} else {
			super.addChild(name, child);
		}
	}
	
	public void marshal(XMLOutputter out) {
		out.startTag("component");
		out.addAttribute("name", name);
		out.addAttribute("description", description);
		out.addAttribute("type", COMPONENT_TYPE);
		
		// Written in the same prefixed form that addChild parses, so the output can be read back.
		blockingDateModification.marshal(out);
		lockingDateModification.marshal(out);
		closingDateModification.marshal(out);
		
		marshallChildren(out);
		out.endTag("component");
	}

	/**
	 * Marker for no chosen unit, kept outside the valid range 0..5.
	 */
	public static int UNSPECIFIED_DURATION_UNIT = -1;
	
	private StateDateModificationModel blockingDateModification = new StateDateModificationModel(BLOCKING_PREFIX);
	private StateDateModificationModel lockingDateModification = new StateDateModificationModel(LOCKING_PREFIX);
	private StateDateModificationModel closingDateModification = new StateDateModificationModel(CLOSING_PREFIX);
	
	public static final String COMPONENT_TYPE = "prepaidAccountStateChange";
	/**
	 * OUT suffixes name context properties, e.g. INTERNAL_SURROUND + "blocking" + "_date_operation_". IN suffixes name
	 * the marshalled component properties.
	 */
	public static final String OUT_OPERATION_SUFFIX = "_date_operation_";
	public static final String OUT_SET_VALUE_SUFFIX = "_date_set_value_";
	public static final String OUT_DURATION_SUFFIX = "_date_duration_";
	public static final String OUT_DURATION_UNIT_SUFFIX = "_date_duration_unit_";
	public static final String IN_OPERATION_SUFFIX = "DateOperation";
	public static final String IN_SET_VALUE_NAME_SUFFIX = "DateSetValueName";
	public static final String IN_DURATION_NAME_SUFFIX = "DateDurationName";
	public static final String IN_DURATION_UNIT_SUFFIX = "DateDurationUnit";
	public static final String BLOCKING_PREFIX = "blocking";
	public static final String LOCKING_PREFIX = "locking";
	public static final String CLOSING_PREFIX = "closing";
	public static final String INTERNAL_SURROUND = "_";
}
