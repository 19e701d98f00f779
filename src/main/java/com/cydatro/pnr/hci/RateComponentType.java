/*
 * Catalogues the rate component model classes by their fully qualified class names, giving each a
 * tree category (root, intermediate or leaf) and a set of hosting locations where it may not
 * appear, and uses this to check a component tree. getType unwraps a RateComponentContainer and
 * maps the runtime class name to a constant through getByClassname. getInvalidRateComponent then
 * walks the tree depth first, checking each node's location, its category against its parent's
 * category and its child count, and returns the first offending node or null.
 * RateComponentLocation names the models that host a tree and says whether a root component may
 * sit at the top there. Both enums hold only constant data, so the lookups share no mutable state.
 */
package com.cydatro.pnr.hci;

/**
 * Each constant supplies the exact runtime class name of a component model, its category and any
 * number of forbidden locations; a constant given no locations gets an empty array and is
 * permitted in every location. Constants with the four charging-plan and allowance exclusions,
 * such as genericFunction, polynom, flat and linear, pass the location check only under pricing
 * macros, charge components and refill logic.
 */
public enum RateComponentType {
	dateinslot (
			"com.cydatro.components.advanced.model.DateInSlotModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	filter (
			"com.cydatro.components.advanced.model.FilterModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	genericFunction (
			"com.cydatro.components.advanced.model.GenericFunctionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	multiValuedEvaluator (
			"com.cydatro.components.advanced.model.MultiValuedEvaluatorModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	polynom ( "com.cydatro.components.advanced.model.PolynomModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	prefixSwitch (
			"com.cydatro.components.advanced.model.PrefixSwitchModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	propertyTypeConvertor (
			"com.cydatro.components.advanced.model.PropertyTypeConvertorModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	/**
	 * Of the twelve locations only chargeComponentChargingPlan is excluded, so this intermediate
	 * passes the location check anywhere else.
	 */
	prorata (
			"com.cydatro.components.advanced.model.ProrataModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.chargeComponentChargingPlan),
	publicHoliday (
			"com.cydatro.components.advanced.model.PublicHolidayModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	publicHolidaySplitter (
			"com.cydatro.components.advanced.model.PublicHolidaySplitterModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	shiftDate (
			"com.cydatro.components.advanced.model.ShiftDateModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	switchNumber (
			"com.cydatro.components.advanced.model.SwitchNumberComparisonModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	switchTable (
			"com.cydatro.components.advanced.model.SwitchTableModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	timeAdapter (
			"com.cydatro.components.advanced.model.TimeAdapterModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	timeslotSplitter (
			"com.cydatro.components.advanced.model.TimeSlotSplitterModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	// SND Generic
	aggregate ( "com.cydatro.components.generic.model.AggregateModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	arithmetic (
			"com.cydatro.components.generic.model.ArithmeticModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	numberComparison (
			"com.cydatro.components.generic.model.ComparisonModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	counterUpdate (
			"com.cydatro.components.generic.model.CounterUpdateModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.chargeComponentChargingPlan),
	dateComparison (
			"com.cydatro.components.generic.model.DateComparisonModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	duration ( "com.cydatro.components.generic.model.DurationModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	flat ( "com.cydatro.components.generic.model.FlatFunctionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	free ( "com.cydatro.components.generic.model.FreeModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	linear (
			"com.cydatro.components.generic.model.LinearFunctionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	/**
	 * Unlike the leaves above, allowanceLogicEvent is not excluded here, so this leaf passes the
	 * location check in an allowance event tree while flat or free do not.
	 */
	noaccess (
			"com.cydatro.components.generic.model.NoAccessModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring),
	/**
	 * Only the three allowance logic locations are excluded, so, unlike the two splitters above,
	 * this one may appear in a charging plan.
	 */
	numberSplitter (
			"com.cydatro.components.generic.model.NumberSplitterModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	stringComparison (
			"com.cydatro.components.generic.model.StringComparisonModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	// SND OEM Components
	inMacro ( "com.cydatro.pnr.hci.InMacroComponentModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicOneshot,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicEvent),
	preMacro ( "com.cydatro.pnr.hci.PreMacroComponentModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	/**
	 * Every location except pricingMacro is excluded, so this component passes the location check
	 * only inside a pricing macro.
	 */
	outPropertyUpdate (
			"com.cydatro.pnr.hci.OutPropertyUpdateComponentModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	preTable ( "com.cydatro.pnr.hci.PreTableComponentModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	// SND EDR Logic Blocks
	usageCharge ( "com.cydatro.pnr.hci.UsageChargeModel", //$NON-NLS-1$
			RateComponentCategory.root,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	/**
	 * The four root charge types exclude every location except chargeComponentChargingPlan, which
	 * is also the only location whose authorizeRoot flag is true, so getInvalidRateComponent
	 * accepts them only as the top node of a charging plan tree.
	 */
	recurringCharge ( "com.cydatro.pnr.hci.RecurringChargeModel", //$NON-NLS-1$
			RateComponentCategory.root,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	oneShotCharge ( "com.cydatro.pnr.hci.OneShotChargeModel", //$NON-NLS-1$
			RateComponentCategory.root,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	defaultCharge ( "com.cydatro.pnr.hci.DefaultChargeModel", //$NON-NLS-1$
			RateComponentCategory.root,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	/**
	 * The charge action leaves, including extendedRefillChargeAction further down, exclude every
	 * location but chargeComponentChargingPlan, so they pass only as childless children of a root
	 * or intermediate node in a charging plan tree.
	 */
	internalChargeAction (
			"com.cydatro.pnr.hci.InternalChargeActionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	externalChargeAction (
			"com.cydatro.pnr.hci.ExternalChargeActionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	refillChargeAction (
			"com.cydatro.refilllogic.hci.RefillChargeActionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	defaultChargeAction (
			"com.cydatro.pnr.hci.DefaultChargeActionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	// Notifications
	userAlert ( "com.cydatro.components.advanced.model.UserAlertModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	propertyIntroducer (
			"com.cydatro.components.generic.model.PropertyIntroducerModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	preTierTable ( "com.cydatro.pnr.hci.PreTierTableComponentModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	concatenate ( "com.cydatro.components.advanced.model.ConcatenateModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	// Mapping table support
	mappingTable (
			"com.cydatro.mappingtable.components.hci.MappingTableComponentModel", //$NON-NLS-1$
			RateComponentCategory.intermediate),
	/**
	 * Excludes the same three allowance logic locations as numberSplitter and is permitted
	 * everywhere else.
	 */
	prepaidAccountStateChange (
			"com.cydatro.components.generic.model.PrepaidAccountStateChangeModel", //$NON-NLS-1$
			RateComponentCategory.intermediate,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	extendedRefillChargeAction (
			"com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel", //$NON-NLS-1$
			RateComponentCategory.leaf,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	/**
	 * No locations are given, so this intermediate is permitted in every location; the same holds
	 * for rangeTable below.
	 */
	genericSwitch (
			"com.cydatro.components.advanced.model.SwitchModel",
			RateComponentCategory.intermediate),
	// Range tables
	rangeTable (
			"com.cydatro.rangetable.components.hci.RangeTableComponentModel",
			RateComponentCategory.intermediate),
	// Allowance components
	createAllowance (
			"com.cydatro.allowance.components.hci.CreateAllowanceComponentModel",
			RateComponentCategory.intermediate,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	allowanceEvent (
			"com.cydatro.allowance.components.hci.AllowanceEventComponentModel",
			RateComponentCategory.intermediate,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.allowanceLogicEvent),
	/**
	 * Excludes the pricing macro, all four charge component locations and all four refill logic
	 * locations, leaving only the three allowance logic locations.
	 */
	allowanceValidityPeriod (
			"com.cydatro.allowance.components.hci.AllowanceValidityPeriodComponentModel",
			RateComponentCategory.intermediate,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent),
	/**
	 * Its class name is the same string that RateComponentLocation.allowanceLogicEvent maps to, so
	 * that model class is both a listed component type and a hosting location.
	 */
	allowanceEventRate (
			"com.cydatro.allowance.allowancelogic.hci.AllowanceEventRateModel",
			RateComponentCategory.root,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	allowancePropertyIntroducer (
			"com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel",
			RateComponentCategory.intermediate,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentChargingPlan),
	/**
	 * Every location except allowanceLogicEvent is excluded, so this intermediate passes the
	 * location check only in an allowance event tree.
	 */
	allowanceEventUpdate (
			"com.cydatro.allowance.components.hci.AllowanceEventUpdateComponentModel",
			RateComponentCategory.intermediate,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent,
			RateComponentLocation.allowanceLogicRecurring,
			RateComponentLocation.allowanceLogicOneshot),
	// allow component
	allowanceAllow (
			"com.cydatro.allowance.components.hci.AllowanceAllowComponentModel",
			RateComponentCategory.leaf,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.pricingMacro,
			RateComponentLocation.chargeComponentChargingPlan,
			RateComponentLocation.chargeComponentRecurring,
			RateComponentLocation.chargeComponentOneshot,
			RateComponentLocation.chargeComponentUsage,
			RateComponentLocation.refillLogicUsage,
			RateComponentLocation.refillLogicRecurring,
			RateComponentLocation.refillLogicOneshot,
			RateComponentLocation.refillLogicAccountEvent);

	/**
	 * Must equal getClass().getName() of the model exactly, because getByClassname compares with
	 * equals; a subclass of the named model does not match.
	 */
	private final String className;
	/**
	 * Decides which parent categories and child counts getInvalidRateComponent accepts for this
	 * type.
	 */
	private final RateComponentCategory category;
	/**
	 * Scanned linearly by isForbiddenIn; a repeated entry, as in allowanceAllow, changes nothing
	 * because the scan stops at the first match.
	 */
	private final RateComponentLocation[] forbiddenLocations;

	/**
	 * With no trailing arguments Java supplies an empty varargs array, so the field is never null
	 * for the constants declared here.
	 */
	private RateComponentType(final String className, final RateComponentCategory category,
			final RateComponentLocation... forbiddenLocations) {
		this.className = className;
		this.category = category;
		this.forbiddenLocations = forbiddenLocations;
	}

	public RateComponentCategory getCategory() {
		return category;
	}

	/**
	 * Compares by identity, which is exact for enum constants; a null location or an empty
	 * forbidden list gives false.
	 */
	public boolean isForbiddenIn(final RateComponentLocation location) {
		for (final RateComponentLocation forbiddenLocation : forbiddenLocations) {
			if (location == forbiddenLocation) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A RateComponentContainer is unwrapped one level and the class of its content is looked up,
	 * not the container's own class. A null argument, or a container whose getRateComponent
	 * returns null, throws NullPointerException at getClass; an unlisted class gives null.
	 */
	public static final RateComponentType getType(final RateComponentModel rateComponent) {
		final RateComponentModel realRateComponent;
		if (rateComponent instanceof RateComponentContainer) {
			realRateComponent = ((RateComponentContainer) rateComponent).getRateComponent();
		} else {
			realRateComponent = rateComponent;
		}
		return getByClassname(realRateComponent.getClass().getName());
	}

	/**
	 * Linear scan over values() in declaration order; returns null when nothing matches, including
	 * for a null classname, since equals(null) is false.
	 */
	public static final RateComponentType getByClassname(final String classname) {
		for (final RateComponentType type : values()) {
			if (type.className.equals(classname)) {
				return type;
			}
		}

		return null;
	}

	/**
	 * Returns the first offending node in depth-first order, or null when the whole subtree
	 * passes. parentCategory is null at the top, and each recursive call passes the current node's
	 * category. Example in a charging plan: usageCharge with one child switchTable holding two
	 * childless internalChargeAction leaves returns null, provided switchTable reports a maximum
	 * child count of at least two.
	 */
	public static final RateComponentModel getInvalidRateComponent(final RateComponentModel rateComponent,
			final RateComponentCategory parentCategory, final RateComponentLocation location) {
		final RateComponentType type = getType(rateComponent);

		if (type == null) {
			// component class not listed in this enum
			return rateComponent;
		}

		// A forbidden location rejects the node before its category is checked, so its children
		// are never visited.
		if (type.isForbiddenIn(location)) {
			return rateComponent;
		}

		final RateComponentCategory category = type.getCategory();
		RateComponentModel rc = null;

		// Each branch either returns the current node as the offender or leaves rc holding its
		// children's result.
		switch (category) {
			case root:
				// Only chargeComponentChargingPlan sets authorizeRoot, so a root type is rejected
				// outright in any other location.
				if (location.authorizeRoot()) {
					// A root must be the top node, with no parent category, and have exactly one
					// child; a root with zero or two children, or one nested under another node,
					// is returned as the offender.
					if (parentCategory == null && rateComponent.getChildren().size() == 1) {
						rc = getInvalidRateComponent(rateComponent.getChildAt(0), category, location);
					} else {
						return rateComponent;
					}
				} else {
					return rateComponent;
				}
				break;

			case intermediate:
				// A non-positive getMaxChildCount becomes zero, and the check below also needs at
				// least one child, so such a component is always returned as the offender.
				final int max = rateComponent.getMaxChildCount() > 0 ? rateComponent.getMaxChildCount() : 0;
				// An intermediate needs a root or intermediate parent, so it is never accepted at
				// the top, and between one and max children; with max 3, two children pass and
				// four fail.
				if (parentCategory != null && rateComponent.getChildren().size() != 0
						&& rateComponent.getChildren().size() <= max
						&& (RateComponentCategory.intermediate.equals(parentCategory)
								|| RateComponentCategory.root.equals(parentCategory))) {
					// Children are checked in list order and the first offender ends the loop;
					// when all pass, rc ends as the null from the last child.
					for (final RateComponentModel child : rateComponent.getChildren()) {
						rc = getInvalidRateComponent(child, category, location);
						if (rc != null) {
							return rc;
						}
					}
				} else {
					return rateComponent;
				}
				break;

			case leaf:
				// A leaf passes only with no children and a root or intermediate parent, so a leaf
				// alone at the top of a tree is always reported.
				if (parentCategory != null && rateComponent.getChildren().size() <= 0
						&& (RateComponentCategory.intermediate.equals(parentCategory)
								|| RateComponentCategory.root.equals(parentCategory))) {
					// Leaves rc null, so an accepted leaf makes the call return null.
					break;
				} else {
					return rateComponent;
				}

			default:
				break;
		}

		// Null means the subtree passed; otherwise it is the offending node handed up from a child
		// call.
		return rc;
	}

	/**
	 * Position in a component tree: root only as the top node, intermediate with one or more
	 * children, leaf with none; getInvalidRateComponent enforces which may nest under which.
	 */
	public enum RateComponentCategory {
		root, intermediate, leaf
	}

	/**
	 * Identifies the model that hosts a component tree by its class name, with a flag saying
	 * whether a root component may sit at the top there.
	 */
	public enum RateComponentLocation {
		pricingMacro ("com.cydatro.pnr.hci.PricingMacroModel", false), //$NON-NLS-1$
		/**
		 * The only location with authorizeRoot true, so root component types are accepted nowhere
		 * else.
		 */
		chargeComponentChargingPlan ("com.cydatro.pnr.hci.ChargingPlanModel", true), //$NON-NLS-1$
		chargeComponentUsage ("com.cydatro.pnr.hci.UsageRateModel", false), //$NON-NLS-1$
		chargeComponentRecurring ("com.cydatro.pnr.hci.RecurringRateModel", false), //$NON-NLS-1$
		chargeComponentOneshot ("com.cydatro.pnr.hci.OneShotRateModel", false), //$NON-NLS-1$
		refillLogicUsage ("com.cydatro.refilllogic.hci.RefillUsageRateModel", false), //$NON-NLS-1$
		refillLogicRecurring ("com.cydatro.refilllogic.hci.RefillRecurringRateModel", false), //$NON-NLS-1$
		refillLogicOneshot ("com.cydatro.refilllogic.hci.RefillOneShotRateModel", false), //$NON-NLS-1$
		refillLogicAccountEvent ("com.cydatro.pnr.hci.AccountEventRefillModel", false), //$NON-NLS-1$
		allowanceLogicEvent (
				"com.cydatro.allowance.allowancelogic.hci.AllowanceEventRateModel", false), //$NON-NLS-1$
		allowanceLogicRecurring (
				"com.cydatro.allowance.allowancelogic.hci.AllowanceRecurringRateModel", false), //$NON-NLS-1$
		allowanceLogicOneshot (
				"com.cydatro.allowance.allowancelogic.hci.AllowanceOneShotRateModel", false); //$NON-NLS-1$

		private final String classname;
		/**
		 * Read through authorizeRoot() by getInvalidRateComponent before it accepts a root node.
		 */
		private final boolean authorizeRoot;

		private RateComponentLocation(final String classname, final boolean authorizeRoot) {
			this.classname = classname;
			this.authorizeRoot = authorizeRoot;
		}

		public boolean authorizeRoot() {
			return authorizeRoot;
		}

		/**
		 * Maps a host model's class name to its location by exact string match, returning null for
		 * an unknown or null name; the first match in declaration order wins.
		 */
		public static final RateComponentLocation getByClassname(final String classname) {
			for (final RateComponentLocation location : values()) {
				if (location.classname.equals(classname)) {
					return location;
				}
			}

			return null;
		}
	}
}
