/*
 * A charging plan built from a ChargingPlanModel and exported back into one. It holds usage
 * charges keyed by charge name, plus at most one recurring, one one-shot and one default charge.
 * initialize creates each charge entity and has it initialize from its own model with the shared
 * builder, and export rebuilds a model from the current charges. getUsageCharge picks the usage
 * charge for a chargeable item, and retrieveInternalChargingReferences walks each charge's rate
 * component tree to collect charging references.
 */
package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.pnr.hci.ChargingPlanModel;
import com.cydatro.pnr.hci.UsageChargeModel;
import com.cydatro.util.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargingPlanEntity {
	
	
	public long getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Map<String, UsageChargeEntity> getUsageCharges() {
		return this.usageCharges;
	}
	
	/**
	 * Returns the first usage charge, in HashMap iteration order, whose item name is the wildcard
	 * "_any_ci_name_" or equals the given name, or null if none matches. Because that order is
	 * unspecified, when a wildcard charge and an exact match both exist, either may be returned.
	 */
	public UsageChargeEntity getUsageCharge(String chargeableItemName) {
		for (UsageChargeEntity usageCharge : this.usageCharges.values()) {
			if (Utilities.equalsObject("_any_ci_name_", usageCharge.getChargeableItemName()) ||
				Utilities.equalsObject(chargeableItemName, usageCharge.getChargeableItemName())) {
				return usageCharge;
			}
		}
		return null;
	}
	
	public RecurringChargeEntity getRecurringCharge() {
		return this.recurringCharge;
	}
	
	public void setRecurringCharge(RecurringChargeEntity recurringCharge) {
		this.recurringCharge = recurringCharge;
	}
	
	public OneShotChargeEntity getOneShotCharge() {
		return this.oneShotCharge;
	}
	
	public void setOneShotCharge(OneShotChargeEntity oneShotCharge) {
		this.oneShotCharge = oneShotCharge;
	}
	
	public DefaultChargeEntity getDefaultCharge() {
		return this.defaultCharge;
	}
	
	public void setDefaultCharge(DefaultChargeEntity defaultCharge) {
		this.defaultCharge = defaultCharge;
	}
	
	/**
	 * Appends to the caller's list without clearing it, so earlier entries and repeated references
	 * both remain. A null list collects nothing.
	 */
	public void retrieveInternalChargingReferences(List<String> list) {
		if (list == null) {
			return;
		}
		for (UsageChargeEntity usageCharge : usageCharges.values()) {
			retrieveInternalChargingReferences(usageCharge,list);
		}
		retrieveInternalChargingReferences(recurringCharge,list);
		retrieveInternalChargingReferences(oneShotCharge,list);
		retrieveInternalChargingReferences(defaultCharge,list);
	}

	/**
	 * Existing state is not cleared first. Optional charges are replaced only when the model has
	 * them. An exception partway through leaves the plan partly filled.
	 */
	public void initialize(ChargingPlanModel chargingPlanModel, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		setName(chargingPlanModel.getName());
		setDescription(chargingPlanModel.getDescription());
		for (UsageChargeModel usageChargeModel : chargingPlanModel.getUsageCharges()) {
			UsageChargeEntity usageCharge = new UsageChargeEntity();
			usageCharge.initialize(usageChargeModel, builder);
			// Charges are keyed by their own name, not by chargeable item name, so a later charge
			// with the same name replaces an earlier one.
			usageCharges.put(usageCharge.getName(), usageCharge);
		}
		if (chargingPlanModel.getRecurringCharge() != null) {
			recurringCharge = new RecurringChargeEntity();
			recurringCharge.initialize(chargingPlanModel.getRecurringCharge(), builder);
		}
		if (chargingPlanModel.getOneShotCharge() != null) {
			oneShotCharge = new OneShotChargeEntity();
			oneShotCharge.initialize(chargingPlanModel.getOneShotCharge(), builder);
		}
		if (chargingPlanModel.getDefaultCharge() != null) {
			defaultCharge = new DefaultChargeEntity();
			defaultCharge.initialize(chargingPlanModel.getDefaultCharge(), builder);		
		}
	}
	
	/**
	 * Usage charges are added in HashMap iteration order, so their order in the model is not
	 * fixed. uniqueId is not carried into the model.
	 */
	public ChargingPlanModel export() {
		ChargingPlanModel model = new ChargingPlanModel(name, description);
		for (UsageChargeEntity usageCharge : usageCharges.values()) {
			model.addUsageCharge(usageCharge.export());
		}
		if (recurringCharge != null) {
			model.setRecurringCharge(recurringCharge.export());
		}
		if (oneShotCharge != null) {
			model.setOneShotCharge(oneShotCharge.export());
		}
		if (defaultCharge != null) {
			model.setDefaultCharge(defaultCharge.export());
		}
		return model;
	}

	/**
	 * The search is depth-first. A component that is an IChargingReference is treated as a leaf
	 * and its children are not searched, and a null reference adds nothing. Any other component is
	 * descended into through its children.
	 */
	private static final void retrieveInternalChargingReferences(RateComponentEntity rc, List<String> list) {
		if (rc == null) {
			return;
		}
		if (rc instanceof IChargingReference) {
			IChargingReference internalChargeAction = (IChargingReference)rc;
			if (internalChargeAction.getChargingReference() != null) {
				list.add(internalChargeAction.getChargingReference());
			}
		} else {
			for (RateComponentEntity child : rc.getRateComponents()) {
				retrieveInternalChargingReferences(child,list);
			}
		}
	}
	/**
	 * Neither initialize nor export sets or reads this; only its setter assigns it.
	 */
	private long uniqueId;
	private String name;
	private String description;	
	private HashMap<String, UsageChargeEntity> usageCharges = new HashMap<String, UsageChargeEntity>();
	private RecurringChargeEntity recurringCharge;
	private OneShotChargeEntity oneShotCharge;
	private DefaultChargeEntity defaultCharge;
}
