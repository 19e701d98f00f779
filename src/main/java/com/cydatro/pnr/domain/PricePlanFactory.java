/*
 * Converts three kinds of external model (a price plan, a refill logic tree and an allowance logic
 * tree) into one PricePlanEntity, and converts that entity back into each model. Each buildLogic
 * overload rejects null input, creates the entity and passes every rate model to RateFactory with
 * the caller's builder. It then builds the counter descriptions and parameters itself through
 * their initialize methods. The price plan and refill overloads also attach a charging plan. The
 * export methods walk the entity's collections in the same order and call RateFactory or each
 * entity's export. Two default charging plan models are built once in static initializers and
 * shared by every call.
 */
package com.cydatro.pnr.domain;

import com.cydatro.allowance.allowancelogic.hci.AllowanceEventRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceLogicTreeModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceOneShotRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceRecurringRateModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.pnr.hci.AccountEventRefillModel;
import com.cydatro.pnr.hci.ChargingMode;
import com.cydatro.pnr.hci.ChargingPlanModel;
import com.cydatro.pnr.hci.CounterDescriptionModel;
import com.cydatro.pnr.hci.DefaultChargeActionModel;
import com.cydatro.pnr.hci.DefaultChargeModel;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.OneShotRateModel;
import com.cydatro.pnr.hci.ParameterModel;
import com.cydatro.pnr.hci.PricePlanModel;
import com.cydatro.pnr.hci.RecurringRateModel;
import com.cydatro.pnr.hci.UsageRateModel;
import com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel;
import com.cydatro.refilllogic.hci.RefillLogicTreeModel;
import com.cydatro.refilllogic.hci.RefillOneShotRateModel;
import com.cydatro.refilllogic.hci.RefillRecurringRateModel;
import com.cydatro.refilllogic.hci.RefillUsageRateModel;

/**
 * Factory used to create price plan hierarchies.
 */
public class PricePlanFactory {
	/**
	 * Builds logic contained in a Price Plan model.
	 * @param model the {@link PricePlanModel} model used to create the logic hierarchy
	 * @param builder  the {@link IEmptyComponentBuilder} used to create the components hierarchy
	 * @return the built price plan entity
	 * @throws InvalidInitializationException if model or builder are null
	 */
	public static PricePlanEntity buildLogic(final PricePlanModel model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		if (model == null) {
			// Both null checks run before any entity is created, so a rejected call builds
			// nothing. All three buildLogic overloads throw the same exception type and code; only
			// the message differs.
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "empty model");
		}
		if (builder == null) {
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "empty builder");
		}
		final PricePlanEntity pp = new PricePlanEntity();

		pp.setName(model.getName());
		pp.setDescription(model.getDescription());
		pp.setFreeText(model.getFreeText());
		// A null currency code is never passed on, so the entity keeps the currency code it starts
		// with instead of being set to null.
		if (model.getCurrencyCode() != null)
			pp.setCurrencyCode(model.getCurrencyCode());

		// Each rate model is turned into its entity by RateFactory with the same builder and added
		// in the order the model lists it. Usage, recurring and one-shot rates go to separate
		// collections of the entity.
		for (final UsageRateModel usageRate: model.getUsageRates()) {
			final UsageRateEntity usageRateEntity = RateFactory.buildUsageRate(usageRate, builder);
			pp.addUsageRate(usageRateEntity);
		}
		for (final RecurringRateModel recurringRate: model.getRecurringRates()) {
			final RecurringRateEntity recurringRateEntity = RateFactory.buildRecurringRate(recurringRate, builder);
			pp.addRecurringRate(recurringRateEntity);
		}
		for (final OneShotRateModel oneShotRate: model.getOneShotRates()) {
			final OneShotRateEntity oneShotRateEntity = RateFactory.buildOneShotRate(oneShotRate, builder);
			pp.addOneShotRate(oneShotRateEntity);
		}
		// Counter descriptions are built here rather than through RateFactory: each one gets a
		// fresh entity initialized from its model. Persistent and transient descriptions stay in
		// separate lists and are never merged.
		if (model.getPersistentCounterDescriptions().size() > 0) {
			for (final CounterDescriptionModel counterDescription: model.getPersistentCounterDescriptions()) {
				final CounterDescriptionEntity counterDescriptionEntity = new CounterDescriptionEntity();
				counterDescriptionEntity.initialize(counterDescription);
				pp.getPersistentCounterDescriptions().add(counterDescriptionEntity);
			}
		}
		if (model.getTransientCounterDescriptions().size() > 0) {
			for (final CounterDescriptionModel counterDescription: model.getTransientCounterDescriptions()) {
				final CounterDescriptionEntity counterDescriptionEntity = new CounterDescriptionEntity();
				counterDescriptionEntity.initialize(counterDescription);
				pp.getTransientCounterDescriptions().add(counterDescriptionEntity);
			}
		}
		// Parameters are copied the same way, with one new ParameterEntity per model appended to
		// the entity's own parameter list.
		for (final ParameterModel parameter: model.getParameters()) {
			final ParameterEntity parameterEntity = new ParameterEntity();
			parameterEntity.initialize(parameter);
			pp.getParameters().add(parameterEntity);
		}
		// A new ChargingPlanEntity is attached first, so the initialize call below runs on the
		// instance the price plan holds.
		pp.setChargingPlan(new ChargingPlanEntity());
		if (model.getChargingPlan() == null) {
			// When the model has no charging plan, the static default plan is used. That single
			// shared instance is handed to every such build; its default charge action uses
			// ChargingMode.forceNothing.
			pp.getChargingPlan().initialize(DEFAULT_CHARGING_PLAN_MODEL, builder);
		} else {
			pp.getChargingPlan().initialize(model.getChargingPlan(), builder);
		}
		return pp;
	}

	/**
	 * @param pp Price plan to export
	 * @return the price plan model describing the price plan
	 */
	public static PricePlanModel exportLogicAsPricePlanModel(final PricePlanEntity pp) {
		if (pp == null) {
			// A null entity yields null rather than an exception, unlike buildLogic, which throws
			// on null input.
			return null;
		}
		// Name, description, free text and currency code go through the constructor. The model's
		// own lists are then filled in the same order that buildLogic reads them.
		final PricePlanModel model = new PricePlanModel(pp.getName(), pp.getDescription(), pp.getFreeText(), pp.getCurrencyCode());
		
		for (UsageRateEntity entity: pp.getUsageRates()) {
			model.getUsageRates().add(RateFactory.exportAsUsageRateModel(entity));
		}
		for (RecurringRateEntity entity: pp.getRecurringRates()) {
			model.getRecurringRates().add(RateFactory.exportAsRecurringRateModel(entity));
		}
		for (OneShotRateEntity entity: pp.getOneShotRates()) {
			model.getOneShotRates().add(RateFactory.exportAsOneShotRateModel(entity));
		}
		for (CounterDescriptionEntity entity: pp.getPersistentCounterDescriptions()) {
			model.getPersistentCounterDescriptions().add(entity.export());
		}
		for (CounterDescriptionEntity entity: pp.getTransientCounterDescriptions()) {
			model.getTransientCounterDescriptions().add(entity.export());
		}
		for (ParameterEntity entity: pp.getParameters()) {
			model.getParameters().add(entity.export());
		}
		// The charging plan is exported only when the entity has one; otherwise the model's
		// charging plan is left as its constructor set it.
		if (pp.getChargingPlan() != null) {
			model.setChargingPlan(pp.getChargingPlan().export());
		}
		return model;
	}
	
	/**
	 * Builds logic contained in a Refill Logic Tree model.
	 * @param refillLogicTreeModel the {@link RefillLogicTreeModel} model used to create the logic hierarchy
	 * @param builder  the {@link IEmptyComponentBuilder} used to create the components hierarchy
	 * @return the built price plan entity
	 * @throws InvalidInitializationException if model or builder are null
	 */
	public static PricePlanEntity buildLogic(final RefillLogicTreeModel refillLogicTreeModel, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		if (refillLogicTreeModel == null) {
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "empty refillLogicTreeModel");
		}
		if (builder == null) {
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "empty builder");
		}
		final PricePlanEntity pp = new PricePlanEntity();

		// The name is not read from the refill model; every entity built here gets the fixed
		// REFILL_LOGIC_DEFAULT_NAME.
		pp.setName(REFILL_LOGIC_DEFAULT_NAME);

		// The refill rate model types go to RateFactory build methods of the same names as in the
		// price plan overload and land in the same usage, recurring and one-shot collections.
		for (final RefillUsageRateModel usageRate: refillLogicTreeModel.getUsageRates()) {
			final UsageRateEntity usageRateEntity = RateFactory.buildUsageRate(usageRate, builder);
			pp.addUsageRate(usageRateEntity);
		}
		for (final RefillRecurringRateModel recurringRate: refillLogicTreeModel.getRecurringRates()) {
			final RecurringRateEntity recurringRateEntity = RateFactory.buildRecurringRate(recurringRate, builder);
			pp.addRecurringRate(recurringRateEntity);
		}
		for (final RefillOneShotRateModel oneShotRate: refillLogicTreeModel.getOneShotRates()) {
			final OneShotRateEntity oneShotRateEntity = RateFactory.buildOneShotRate(oneShotRate, builder);
			pp.addOneShotRate(oneShotRateEntity);
		}
		// Account event refills are handled only in this overload. They become account event rate
		// entities, which exportLogicAsRefillModel turns back into account event refill models.
		for (final AccountEventRefillModel accountEventRefill: refillLogicTreeModel.getAccountEventRefills()) {
			final AccountEventRateEntity accountEventRateEntity = RateFactory.buildAccountEventRate(accountEventRefill, builder);
			pp.addAccountEventRate(accountEventRateEntity);
		}
		if (refillLogicTreeModel.getPersistentCounterDescriptions().size() > 0) {
			for (final CounterDescriptionModel counterDescription: refillLogicTreeModel.getPersistentCounterDescriptions()) {
				final CounterDescriptionEntity counterDescriptionEntity = new CounterDescriptionEntity();
				counterDescriptionEntity.initialize(counterDescription);
				pp.getPersistentCounterDescriptions().add(counterDescriptionEntity);
			}
		}
		if (refillLogicTreeModel.getTransientCounterDescriptions().size() > 0) {
			for (final CounterDescriptionModel counterDescription: refillLogicTreeModel.getTransientCounterDescriptions()) {
				final CounterDescriptionEntity counterDescriptionEntity = new CounterDescriptionEntity();
				counterDescriptionEntity.initialize(counterDescription);
				pp.getTransientCounterDescriptions().add(counterDescriptionEntity);
			}
		}
		for (final ParameterModel parameter: refillLogicTreeModel.getParameters()) {
			final ParameterEntity parameterEntity = new ParameterEntity();
			parameterEntity.initialize(parameter);
			pp.getParameters().add(parameterEntity);
		}
		pp.setChargingPlan(new ChargingPlanEntity());
		// The refill charging plan is always the static default, whatever the refill model holds,
		// and the same shared model instance is passed on each call.
		pp.getChargingPlan().initialize(DEFAULT_REFILL_CHARGING_PLAN_MODEL, builder);
		return pp;
	}
	
	/**
	 * Builds logic contained in an Allowance Logic Tree model.
	 * @param allowanceLogicTreeModel the {@link AllowanceLogicTreeModel} model used to create the logic hierarchy
	 * @param builder  the {@link IEmptyComponentBuilder} used to create the components hierarchy
	 * @return the built price plan entity
	 * @throws InvalidInitializationException if model or builder are null
	 */
	public static PricePlanEntity buildLogic(final AllowanceLogicTreeModel allowanceLogicTreeModel, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		if (allowanceLogicTreeModel == null) {
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "empty allowanceLogicTreeModel");
		}
		if (builder == null) {
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "empty builder");
		}
		final PricePlanEntity pp = new PricePlanEntity();

		// As with refill trees, the name is fixed rather than taken from the model.
		pp.setName(ALLOWANCE_LOGIC_DEFAULT_NAME);

		for (final AllowanceRecurringRateModel recurringRate: allowanceLogicTreeModel.getRecurringRates()) {
			final RecurringRateEntity recurringRateEntity = RateFactory.buildRecurringRate(recurringRate, builder);
			pp.addRecurringRate(recurringRateEntity);
		}
		for (final AllowanceOneShotRateModel oneShotRate: allowanceLogicTreeModel.getOneShotRates()) {
			final OneShotRateEntity oneShotRateEntity = RateFactory.buildOneShotRate(oneShotRate, builder);
			pp.addOneShotRate(oneShotRateEntity);
		}
		// Allowance event rates are built through RateFactory.buildUsageRate but stored as event
		// rates, a collection separate from usage rates. exportLogicAsAllowanceModel reads them
		// back from getEventRates.
		for (final AllowanceEventRateModel eventRate: allowanceLogicTreeModel.getEventRates()) {
			final EventRateEntity eventRateEntity = RateFactory.buildUsageRate(eventRate, builder);
			pp.addEventRate(eventRateEntity);
		}

		if (allowanceLogicTreeModel.getPersistentCounterDescriptions().size() > 0) {
			for (final CounterDescriptionModel counterDescription: allowanceLogicTreeModel.getPersistentCounterDescriptions()) {
				final CounterDescriptionEntity counterDescriptionEntity = new CounterDescriptionEntity();
				counterDescriptionEntity.initialize(counterDescription);
				pp.getPersistentCounterDescriptions().add(counterDescriptionEntity);
			}
		}
		if (allowanceLogicTreeModel.getTransientCounterDescriptions().size() > 0) {
			for (final CounterDescriptionModel counterDescription: allowanceLogicTreeModel.getTransientCounterDescriptions()) {
				final CounterDescriptionEntity counterDescriptionEntity = new CounterDescriptionEntity();
				counterDescriptionEntity.initialize(counterDescription);
				pp.getTransientCounterDescriptions().add(counterDescriptionEntity);
			}
		}
		for (final ParameterModel parameter: allowanceLogicTreeModel.getParameters()) {
			final ParameterEntity parameterEntity = new ParameterEntity();
			parameterEntity.initialize(parameter);
			pp.getParameters().add(parameterEntity);
		}
		// No charging plan is attached in this overload, so the returned entity holds only
		// whatever charging plan its constructor gives it.
		return pp;
	}

	/** 
	 * @return Default charging plan model used when building refill logic.
	 */
	public static ChargingPlanModel getDefaultRefillChargingPlanModel() {
		// The shared static instance is returned, not a copy. A change made through it also
		// changes what later refill builds pass to their charging plans.
		return DEFAULT_REFILL_CHARGING_PLAN_MODEL;
	}

	/**
	 * Export to Refill Logic Tree Model.
	 * @param pp the price plan to export
	 * @return Refill Logic Tree Model
	 */
	public static RefillLogicTreeModel exportLogicAsRefillModel(PricePlanEntity pp) {
		if (pp == null) {
			return null;
		}
		// Only rates, account event refills, counter descriptions and parameters are written here;
		// the entity's name and charging plan do not reach the refill model.
		RefillLogicTreeModel model = new RefillLogicTreeModel();

		for (UsageRateEntity entity: pp.getUsageRates()) {
			model.getUsageRates().add(RateFactory.exportAsRefillUsageRateModel(entity));
		}
		for (RecurringRateEntity entity: pp.getRecurringRates()) {
			model.getRecurringRates().add(RateFactory.exportAsRefillRecurringRateModel(entity));
		}
		for (OneShotRateEntity entity: pp.getOneShotRates()) {
			model.getOneShotRates().add(RateFactory.exportAsRefillOneShotRateModel(entity));
		}
		for (AccountEventRateEntity entity: pp.getAccountEventRates()) {
			model.getAccountEventRefills().add(RateFactory.exportAsAccountEventRefillModel(entity));
		}
		for (CounterDescriptionEntity entity: pp.getPersistentCounterDescriptions()) {
			model.getPersistentCounterDescriptions().add(entity.export());
		}
		for (CounterDescriptionEntity entity: pp.getTransientCounterDescriptions()) {
			model.getTransientCounterDescriptions().add(entity.export());
		}
		for (ParameterEntity entity: pp.getParameters()) {
			model.getParameters().add(entity.export());
		}
		return model;
	}
	
	/**
	 * Export to Allowance Logic Tree Model.
	 * @param pp the price plan to export
	 * @return Allowance Logic Tree Model
	 */
	public static AllowanceLogicTreeModel exportLogicAsAllowanceModel(PricePlanEntity pp) {
		if (pp == null) {
			return null;
		}
		// Usage rates, account event rates and the charging plan are not read here. Only
		// recurring, one-shot and event rates, counters and parameters reach the allowance model.
		AllowanceLogicTreeModel model = new AllowanceLogicTreeModel();

		for (RecurringRateEntity entity: pp.getRecurringRates()) {
			model.getRecurringRates().add(RateFactory.exportAsAllowanceRecurringRateModel(entity));
		}
		for (OneShotRateEntity entity: pp.getOneShotRates()) {
			model.getOneShotRates().add(RateFactory.exportAsAllowanceOneShotRateModel(entity));
		}
		for (EventRateEntity entity: pp.getEventRates()) {
			model.getEventRates().add(RateFactory.exportAsAllowanceEventRateModel(entity));
		}
		for (CounterDescriptionEntity entity: pp.getPersistentCounterDescriptions()) {
			model.getPersistentCounterDescriptions().add(entity.export());
		}
		for (CounterDescriptionEntity entity: pp.getTransientCounterDescriptions()) {
			model.getTransientCounterDescriptions().add(entity.export());
		}
		for (ParameterEntity entity: pp.getParameters()) {
			model.getParameters().add(entity.export());
		}
		return model;
	}


	/**
	 * Static fields and initializers run in textual order when the class loads, before any static
	 * method can run. The methods above therefore always see both default models fully built, even
	 * though they are declared below them.
	 */
	private static final ChargingPlanModel DEFAULT_CHARGING_PLAN_MODEL = new ChargingPlanModel();
	static {
		DEFAULT_CHARGING_PLAN_MODEL.setName("defaultChargingPlan");
		// Builds the chain plan → default charge → default charge action, named
		// "defaultChargingPlan", "defaultCharge" and "defaultChargeAction".
		final DefaultChargeModel defaultCharge = new DefaultChargeModel();
		DEFAULT_CHARGING_PLAN_MODEL.setDefaultCharge(defaultCharge);
		defaultCharge.setName("defaultCharge");
		final DefaultChargeActionModel defaultChargeAction = new DefaultChargeActionModel();
		defaultCharge.setRateComponent(defaultChargeAction);
		defaultChargeAction.setName("defaultChargeAction");
		defaultChargeAction.setChargingMode(ChargingMode.forceNothing);
	}
	
	private static final ChargingPlanModel DEFAULT_REFILL_CHARGING_PLAN_MODEL = new ChargingPlanModel();
	static {
		DEFAULT_REFILL_CHARGING_PLAN_MODEL.setName("defaultRefillChargingPlan");
		final ExtendedRefillChargeActionModel refill = new ExtendedRefillChargeActionModel();
		// The refill action targets the charging reference named "_prepaid_reference_".
		refill.setToChargingReference("_prepaid_reference_");
		// The blocking, closing and locking date modifications are taken from the action and
		// filled in place, so all three follow one naming pattern.
		updateStateDateModification(refill.getBlockingDateModification(), "blocking");
		updateStateDateModification(refill.getClosingDateModification(), "closing");
		updateStateDateModification(refill.getLockingDateModification(), "locking");
        // Unlike the default plan, this plan's default charge uses the
        // ExtendedRefillChargeActionModel as its rate component, and no name is set on that
        // action.
        DefaultChargeModel defaultCharge = new DefaultChargeModel();
        defaultCharge.setName("defaultCharge");
        defaultCharge.setRateComponent(refill);
        DEFAULT_REFILL_CHARGING_PLAN_MODEL.setDefaultCharge(defaultCharge);
	}
	
	private static void updateStateDateModification(ExtendedRefillChargeActionModel.StateDateNamedModification modification, String stateDateName) {
		// The state name is prefixed with the internal category's name and an underscore, and each
		// of the four property names then adds its own suffix. For example, for "closing", with
		// the internal name written as I, the names are I_closing_date_operation_,
		// I_closing_date_set_value_, I_closing_date_duration_ and I_closing_date_duration_unit_.
		stateDateName = DetailCategory.INTERNAL.getName() +  "_" + stateDateName;
		modification.setOperationName(stateDateName + "_date_operation_");
		modification.setSetDateName(stateDateName + "_date_set_value_");
		modification.setDurationName(stateDateName + "_date_duration_");
		modification.setDurationUnitName(stateDateName + "_date_duration_unit_");
	}

	/**
	 * Fixed names given to entities built from refill and allowance logic trees, since those
	 * overloads read no name from their models.
	 */
	private static final String REFILL_LOGIC_DEFAULT_NAME = "Refill Logic Tree";

	private static final String ALLOWANCE_LOGIC_DEFAULT_NAME = "Allowance Logic Tree";
}
