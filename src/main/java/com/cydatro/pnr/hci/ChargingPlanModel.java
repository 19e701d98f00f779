package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.refilllogic.hci.RefillChargeActionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Object model of the chargingPlan element, which defines the charging plan.
 * 
 */
public class ChargingPlanModel implements XMLMarshallable, ContextualNode {

	/**
	 * Returns the name of this charging plan.
	 * 
	 * @return the charging plan name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of this chargingPlan.
	 *  
	 * @param name the charging plan name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the description of this charging plan.
	 * 
	 * @return the charging plan description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Sets the description of this chargingPlan.
	 * 
	 * @param description the charging plan description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the usageCharge model with the given name. If no usageCharge has the given name, <code>null</code> is returned.
	 * 
	 * @param usageChargeName the usage charge name
	 * @return the usageCharge model with the given name or <code>null</code>
	 */
	public UsageChargeModel getUsageCharge(String usageChargeName) {
		// Names may repeat. Only the first match in list order is returned.
		for (UsageChargeModel usageCharge : usageCharges) {
			if(usageCharge.getName().equals(usageChargeName)) {
				return usageCharge;
			}
		}
		return null;
	}
	
	/**
	 * Adds an usageCharge. The given usageCharge can have the same name than another usageCharge.
	 * 
	 * @param usageCharge the given usageCharge
	 */
	public void addUsageCharge(UsageChargeModel usageCharge) {
		// A null charge is ignored without error.
		if (usageCharge == null) {
			return;
		}
		usageCharges.add(usageCharge);
		usageCharge.setParent(this);
	}
	
	/**
	 * Removes the first occurrence of a usageCharge of the usageCharges list which has the specified name. If no one matches, the call is ignored. This method returns the usageCharge that
	 * has been removed.
	 * 
	 * @param usageChargeName the name of the UsageCharge to be removed
	 * @return the removed usageCharge, or null
	 */
	public UsageChargeModel removeUsageCharge(String usageChargeName) {
		for (int i=0; i<usageCharges.size(); i++) {
			UsageChargeModel uc = usageCharges.get(i);
			// Only the first charge with this name is removed.
			if (uc.getName().equals(usageChargeName)) {
				return removeUsageCharge(i);
			}
		}
		return null;
	}
	
	/**
	 * Removes the specified usageCharge of the usageCharges list. This method returns the usageCharge that has been removed.
	 * 
	 * @param index the index of the usageCharge to be removed
	 * @return the removed usageCharge, or null
	 */
	public UsageChargeModel removeUsageCharge(int index) {
		// ArrayList.remove throws IndexOutOfBoundsException for an index out of range. The removed
		// charge is detached from this plan.
		UsageChargeModel uc = usageCharges.remove(index);
		if (uc != null) {
			uc.setParent(null);
		}
		return uc;
	}

	/**
	 * Gets the UsageCharges of this chargingPlan as a list.
	 * 
	 * @return an ordered list of UsageCharges
	 */
	public List<UsageChargeModel> getUsageCharges() {
		// View over the same list that only admits UsageChargeModel elements. Adding through it
		// does not set the parent the way addUsageCharge does.
		return checkedUsageCharges;
	}
	
	/**
	 * Gets the default charge of this chargingPlan.
	 * 
	 * @return the default charge, or null
	 */
	public DefaultChargeModel getDefaultCharge() {
		return defaultCharge;
	}
	
	/**
	 * Sets the default charge of this chargingPlan.
	 * 
	 * @param defaultCharge the default charge, or null
	 */
	public void setDefaultCharge(DefaultChargeModel defaultCharge) {
		// Detach first, then attach: setting the same instance again leaves it attached to this
		// plan. In the reverse order it would end with a null parent.
		if (this.defaultCharge != null) {
			this.defaultCharge.setParent(null);
		}
		if (defaultCharge != null) {
			defaultCharge.setParent(this);
		}
		this.defaultCharge = defaultCharge;
	}
	
	/**
	 * Gets the recurring charge of this chargingPlan.
	 * 
	 * @return the recurring charge, or null
	 */
	public RecurringChargeModel getRecurringCharge() {
		return recurringCharge;
	}
	
	/**
	 * Sets the recurring charge of this chargingPlan.
	 * 
	 * @param recurringCharge the recurring charge, or null
	 */
	public void setRecurringCharge(RecurringChargeModel recurringCharge) {
		if (this.recurringCharge != null) {
			this.recurringCharge.setParent(null);
		}
		if (recurringCharge != null) {
			recurringCharge.setParent(this);
		}
		this.recurringCharge = recurringCharge;
	}
	
	/**
	 * Gets the one-shot charge of this chargingPlan.
	 * 
	 * @return the one-shot charge, or null
	 */
	public OneShotChargeModel getOneShotCharge() {
		return oneShotCharge;
	}
	
	/**
	 * Sets the one-shot charge of this chargingPlan.
	 * 
	 * @param oneShotCharge the one-shot charge, or null
	 */
	public void setOneShotCharge(OneShotChargeModel oneShotCharge) {
		if (this.oneShotCharge != null) {
			this.oneShotCharge.setParent(null);
		}
		if (oneShotCharge != null) {
			oneShotCharge.setParent(this);
		}
		this.oneShotCharge = oneShotCharge;
	}
	
	/**
	 * Collects the charging references used in this charging plan.
   	 * <p>
   	 * Using the <code>list</code> parameter
   	 * allows to not have a new list object built.
	 * 
	 * @param list the list to fill with the references set
	 */
	public void retreiveInternalChargingReferences(List<String> list) {
		// Appends to the list without clearing it or removing duplicates. Order: usage charges,
		// recurring, one-shot, default.
		for (UsageChargeModel charge: usageCharges) {
			retreiveInternalChargingReferences(charge, list);
		}
		retreiveInternalChargingReferences(recurringCharge, list);
		retreiveInternalChargingReferences(oneShotCharge, list);
		retreiveInternalChargingReferences(defaultCharge, list);
	}
	
	/**
	 * Checks if the charging plan provides only internal charging references.
	 * 
	 * @return <code>true</code> if the charging plan provides only internal charging references
	 */
	public boolean hasOnlyInternalChargingReferences() {
		// Counts leaves that are not internal charge actions across all charges. An empty plan
		// returns true.
		int non_intref = 0;
		for (UsageChargeModel charge: usageCharges) {
			non_intref += getNonInternalChargingReferences(charge);
		}
		non_intref += getNonInternalChargingReferences(recurringCharge);
		non_intref += getNonInternalChargingReferences(oneShotCharge);
		non_intref += getNonInternalChargingReferences(defaultCharge);
		return non_intref == 0;
	}
	
	/**
	 * Constructs an empty chargingPlan model.
	 */
	public ChargingPlanModel() {}
	
	/**
	 * Constructs a chargingPlan model with the given name and description.
	 * 
	 * @param name the chargingPlan name
	 * @param description the chargingPlan description
	 */
	public ChargingPlanModel(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Checks that all contained models are individually valid.
	 * 
	 * @return <code>true</code> if all contained models are valid
	 */
	public boolean checkValidity() {
		// The first invalid part ends the check. Parts that are null are skipped.
		if (getName() == null || getName().equals("")) {
			return false;
		}
		if (defaultCharge != null && !defaultCharge.checkValidity()) {
			return false;
		} 
		for (UsageChargeModel usageCharge : usageCharges) {
			if (!usageCharge.checkValidity()) {
				return false;
			}
		}
	 	if (recurringCharge != null && !recurringCharge.checkValidity()) {
			return false;
		}
	 	if (oneShotCharge != null && !oneShotCharge.checkValidity()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Return the parent of this contextual node.
	 * 
	 * @return the parent node
	 */
	public PricePlanModel getParent() {
		// The parent must be a PricePlanModel or this cast throws ClassCastException.
		return (PricePlanModel) parent;
	}

	/**
	 * {@inheritDoc}
	 */	
	public void setParent(ContextualNode parent) {
		this.parent = parent;
	}


	/**
	 * {@inheritDoc}
	 */
	public RatingContextDescription getContext(ContextualNode child) {
		// Context comes from the parent, so the parent must be set before this is called.
		return parent.getContext(child);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public RatingContextDescription inheritedContext() {
		return parent.getContext(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAttributes(XMLAttributes atts) {
		name = atts.getValue("name");
		description = atts.getValue("description");
	}

	/**
	 * {@inheritDoc}
	 */
	public void addChild(String tagName, XMLMarshallable child) {
		// Unknown children are ignored. A second default, recurring or one-shot charge replaces
		// the first one.
		if (child instanceof DefaultChargeModel) {
			setDefaultCharge((DefaultChargeModel)child);
		} else if (child instanceof UsageChargeModel) {
			addUsageCharge((UsageChargeModel)child);
		} else if (child instanceof RecurringChargeModel) {
			setRecurringCharge((RecurringChargeModel)child);
		} else if (child instanceof OneShotChargeModel) {
			setOneShotCharge((OneShotChargeModel)child);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addCharacterData(String cData) {}

	/**
	 * {@inheritDoc}
	 */
	public void marshal(XMLOutputter output) {
		// Children are written in a fixed order regardless of the order they were parsed in.
		output.startTag("chargingPlan");
		output.addAttribute("name", name);
		output.addAttribute("description", description);
		for (UsageChargeModel usageCharge : usageCharges) {
			usageCharge.marshal(output);
		}
		if (recurringCharge != null) {
			recurringCharge.marshal(output);
		}
		if (oneShotCharge != null) {
			oneShotCharge.marshal(output);
		}
		if (defaultCharge != null) {
			defaultCharge.marshal(output);
		}
		output.endTag("chargingPlan");
	}

	private static final void retreiveInternalChargingReferences(RateComponentModel rc, List<String> list) {
		if (rc == null) {
			return;
		}
		// An internal charge action contributes its own reference, and its children are not
		// visited.
		if (rc instanceof InternalChargeActionModel) {
			InternalChargeActionModel internalChargeAction = (InternalChargeActionModel)rc;
			if (internalChargeAction.getInternalChargingReference() != null) {
				list.add(internalChargeAction.getInternalChargingReference());
			}
		} else if (rc instanceof RefillChargeActionModel) {
			// A refill action contributes both its source and target references, when set.
			RefillChargeActionModel refillChargeAction = (RefillChargeActionModel)rc;
			if (refillChargeAction.getFromChargingReference() != null) {
				list.add(refillChargeAction.getFromChargingReference());
			}
			if (refillChargeAction.getToChargingReference() != null) {
				list.add(refillChargeAction.getToChargingReference());
			}
		} else {
			for (RateComponentModel child : rc.children) {
				retreiveInternalChargingReferences(child, list);
			}
		}
	}

	private int getNonInternalChargingReferences(RateComponentModel rc) {
		int non_intref = 0;
		if (rc == null) {
			return 0;
		}
		for (RateComponentModel child : rc.children) {
			// A node with no children is a leaf. Only leaves are counted, and the top-level charge
			// itself is never tested.
			if (child.getChildCount() == 0) {
				if (!(child instanceof InternalChargeActionModel)) {
					non_intref++;
				}
			} else {
				non_intref += getNonInternalChargingReferences(child);
			}
		}
		return non_intref;
	}

	private String name;
	private String description;
	
	private final List<UsageChargeModel> usageCharges = new ArrayList<UsageChargeModel>();
	@SuppressWarnings("unchecked")
	private final List<UsageChargeModel> checkedUsageCharges = Collections.checkedList(usageCharges, UsageChargeModel.class);
	private RecurringChargeModel recurringCharge;
	private OneShotChargeModel oneShotCharge;
	private DefaultChargeModel defaultCharge;

	private ContextualNode parent;
}
