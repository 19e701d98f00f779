/*
 * Decides which model class an XML element of a catalog becomes. Most elements are looked up by
 * their tag alone, while a "component" element is looked up by its "type" attribute in a separate
 * table of charge actions and allowance components. The two tables are static, filled once when
 * the class loads and only read afterwards, so every instance answers alike. getDefaultMappings
 * returns this mapping together with the generic and advanced component mappings, in that order,
 * as the list used to read a catalog.
 */
package com.cydatro.pnr.hci;

import com.cydatro.allowance.allowanceeventclass.hci.AllowanceEventClassModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceEventRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceLogicTreeModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceOneShotRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceRecurringRateModel;
import com.cydatro.allowance.allowancelogic.hci.ShiftDurationModel;
import com.cydatro.allowance.components.hci.AllowanceAllowComponentModel;
import com.cydatro.allowance.components.hci.AllowanceEventComponentModel;
import com.cydatro.allowance.components.hci.AllowanceEventUpdateComponentModel;
import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel;
import com.cydatro.allowance.components.hci.AllowanceValidityPeriodComponentModel;
import com.cydatro.allowance.components.hci.CreateAllowanceComponentModel;
import com.cydatro.chrono.hci.ChronologyModel;
import com.cydatro.chrono.hci.PeriodObjectModel;
import com.cydatro.components.advanced.model.AdvancedComponentsXMLMapping;
import com.cydatro.components.generic.model.GenericComponentsXMLMapping;
import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMapping;
import com.cydatro.refillitem.hci.RefillItemClassModel;
import com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel;
import com.cydatro.refilllogic.hci.RefillChargeActionModel;
import com.cydatro.refilllogic.hci.RefillLogicTreeModel;
import com.cydatro.refilllogic.hci.RefillOneShotRateModel;
import com.cydatro.refilllogic.hci.RefillRecurringRateModel;
import com.cydatro.refilllogic.hci.RefillUsageRateModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the catalog's own elements by their tag, and the components that neither the generic nor
 * the advanced mapping knows (charge actions, allowance components) by their "type". Elements read
 * through XMLNode (name, description, creditLimitItem, dictionary components) are left out.
 */
public class CatalogXMLMapping implements XMLMapping {

	/**
	 * The only tag whose class depends on an attribute rather than on the tag itself; getClass
	 * routes it to componentTypes and never to tags.
	 */
	private static final String COMPONENT_TAG = "component";

	/**
	 * Tag to model class; several keys share one class, so one element can be written in more than
	 * one spelling and still give the same model.
	 */
	private static final Map<String, Class<?>> tags = new HashMap<String, Class<?>>();
	/**
	 * Value of a component's "type" attribute to model class, consulted only for the "component"
	 * tag.
	 */
	private static final Map<String, Class<?>> componentTypes = new HashMap<String, Class<?>>();

	static {
		// Keys are case-sensitive HashMap keys, which is why both spellings of some tags are
		// entered below.
		tags.put("pricePlan", PricePlanModel.class);
		tags.put("chargingPlan", ChargingPlanModel.class);
		tags.put("chargingPlanDictionary", ChargingPlanDictionaryModel.class);
		tags.put("chargingMapping", ChargingMappingModel.class);
		tags.put("product", ProductModel.class);
		tags.put("item", ChargeableItemDescriptionModel.class);
		tags.put("prop", PropertyDescriptionModel.class);
		tags.put("allowanceEventClass", AllowanceEventClassModel.class);
		tags.put("refillItemClass", RefillItemClassModel.class);
		tags.put("chronology", ChronologyModel.class);
		tags.put("period", PeriodObjectModel.class);
		tags.put("refillLogicTree", RefillLogicTreeModel.class);
		tags.put("allowanceLogicTree", AllowanceLogicTreeModel.class);
		tags.put("counterDescription", CounterDescriptionModel.class);
		tags.put("parameter", ParameterModel.class);
		tags.put("additionalInformation", AdditionalInfoModel.class);
		tags.put("property", ComponentProperty.class);
		tags.put("usage", UsageRateModel.class);
		// "oneShot" and "oneshot" both give OneShotRateModel, so documents written with either
		// case decode to the same rate.
		tags.put("oneShot", OneShotRateModel.class);
		tags.put("oneshot", OneShotRateModel.class);
		tags.put("recurring", RecurringRateModel.class);
		tags.put("usageCharge", UsageChargeModel.class);
		tags.put("recurringCharge", RecurringChargeModel.class);
		// As with the rates, both spellings of the one-shot charge tag map to one class.
		tags.put("oneshotCharge", OneShotChargeModel.class);
		tags.put("oneShotCharge", OneShotChargeModel.class);
		tags.put("defaultCharge", DefaultChargeModel.class);
		tags.put("refillUsage", RefillUsageRateModel.class);
		tags.put("refillRecurring", RefillRecurringRateModel.class);
		tags.put("refillOneShot", RefillOneShotRateModel.class);
		tags.put("accountEventRefill", AccountEventRefillModel.class);
		// "allowanceEvent" is also a key of componentTypes below; as a tag it gives the rate
		// model, and as a component type it gives the component model, with no clash because the
		// two maps are read on separate paths.
		tags.put("allowanceEvent", AllowanceEventRateModel.class);
		tags.put("allowanceRecurring", AllowanceRecurringRateModel.class);
		tags.put("allowanceOneShot", AllowanceOneShotRateModel.class);
		tags.put("shiftDuration", ShiftDurationModel.class);
		tags.put("duration", DurationModel.class);
		// The short tags "ci", "uid" and "p" map straight to domain classes rather than to models;
		// the tests write items this way, for example a ci element holding p elements with n, t
		// and v attributes.
		tags.put("ci", ChargeableItem.class);
		tags.put("uid", UniqueIdentifier.class);
		tags.put("p", Property.class);

		// Only these component types are resolved here; a component of any other type gets null
		// from this mapping.
		componentTypes.put("defaultChargeAction", DefaultChargeActionModel.class);
		componentTypes.put("internalChargeAction", InternalChargeActionModel.class);
		componentTypes.put("refillChargeAction", RefillChargeActionModel.class);
		componentTypes.put("extendedRefillChargeAction", ExtendedRefillChargeActionModel.class);
		componentTypes.put("allowanceAllow", AllowanceAllowComponentModel.class);
		componentTypes.put("allowanceEvent", AllowanceEventComponentModel.class);
		componentTypes.put("allowanceEventUpdate", AllowanceEventUpdateComponentModel.class);
		componentTypes.put("allowancePropertyIntroducer", AllowancePropertyIntroducerComponentModel.class);
		componentTypes.put("allowanceValidityPeriod", AllowanceValidityPeriodComponentModel.class);
		componentTypes.put("createAllowance", CreateAllowanceComponentModel.class);
	}

	/**
	 * @return the class of a catalog element, or of a component whose type is one of this mapping's;
	 *         null otherwise.
	 */
	public Class<?> getClass(String nsUri, String tag, XMLAttributes atts) {
		// A component is never looked up in tags, so an unknown component type yields null rather
		// than a class of some other element.
		if (COMPONENT_TAG.equals(tag)) {
			// With no attributes the type cannot be read, so the result is null; a type value that
			// is not a key, null included, also gives null, because the map holds no null key.
			return atts == null ? null : componentTypes.get(atts.getValue("type"));
		}
		// Any tag that is not a key, for instance "name" or "description", gives null.
		return tags.get(tag);
	}

	/**
	 * @return the mappings the XMLDecoder reads the catalog with: this one, then the generic and
	 *         the advanced components.
	 */
	public static List<XMLMapping> getDefaultMappings() {
		// Builds new mapping instances on each call; Arrays.asList returns a fixed-size list, so
		// callers can replace entries but cannot add or remove any.
		return Arrays.<XMLMapping>asList(new CatalogXMLMapping(), new GenericComponentsXMLMapping(),
				new AdvancedComponentsXMLMapping());
	}
}
