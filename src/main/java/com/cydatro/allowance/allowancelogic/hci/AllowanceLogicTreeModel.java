package com.cydatro.allowance.allowancelogic.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ChargeModel;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.CounterDescriptionModel;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.ParameterModel;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RateModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Model for allowance rating tree.
 */
public class AllowanceLogicTreeModel implements XMLMarshallable, ContextualNode
{
	/**
	 * Set the persistent counter descriptions.
	 * @param counterDescriptions The persistent counter descriptions.
	 */
	public void setPersistentCounterDescriptions(List<CounterDescriptionModel> counterDescriptions)
	{
		this.persistentCounterDescriptions = counterDescriptions;
	}
	
	/**
	 * Get the persistent counter descriptions.
	 * @return The persistent counter descriptions.
	 */
	public List<CounterDescriptionModel> getPersistentCounterDescriptions()
	{
		return this.persistentCounterDescriptions;
	}
	
	/**
	 * Set the transient counter descriptions.
	 * @param counterDescriptions The transient counter descriptions.
	 */
	public void setTransientCounterDescriptions(List<CounterDescriptionModel> counterDescriptions)
	{
		this.transientCounterDescriptions = counterDescriptions;
	}
	
	/**
	 * Get the transient counter descriptions.
	 * @return The transient counter descriptions.
	 */
	public List<CounterDescriptionModel> getTransientCounterDescriptions()
	{
		return this.transientCounterDescriptions;
	}
	
	/**
	 * Get the list of allowance event rates.
	 * @return the list of allowance event rates
	 */
	public List<AllowanceEventRateModel> getEventRates()
	{
		// Returns the live list, so changes to it bypass addEventRate and do not set the parent.
		assert eventRates != null;
		return eventRates;
	}
	
	/**
	 * Add an allowance event rate
	 * @param rate the allowance event rate model to add
	 */
	public void addEventRate(AllowanceEventRateModel rate)
	{
		eventRates.add(rate);
		rate.setParent(this);
	}
		
	/**
	 * Remove an allowance event model.
	 * @param index The index of the model.
	 */
	public void removeEventRate(int index)
	{
		// The rate's own remove() runs while it is still in the list; the list entry is dropped
		// after.
		if(eventRates.get(index)!=null)
		{
			eventRates.get(index).remove();
		}
		eventRates.remove(index);
	}
	
	/**
	 * Get the allowance event rate at index.
	 * @param index the index of the event rate to get
	 * @return the allowance event rate at index
	 */
	public AllowanceEventRateModel getEventRate(int index)
	{
		return eventRates.get(index);
	}
	
	/**
	 * Get the list of allowance recurring rates.
	 * @return the list of allowance recurring rates
	 */
	public List<AllowanceRecurringRateModel> getRecurringRates()
	{
		assert this.recurringRates != null;
		return this.recurringRates;
	}

	/**
	 * Add list of recurring rates
	 * @param rates list of rates 
	 */
	public void addRecurringRates(List<AllowanceRecurringRateModel> rates){
		for (AllowanceRecurringRateModel rec : rates){
			this.addRecurringRate(rec);
		}
	}
	
	/**
	 * Add an allowance recurring rate.
	 * @param rate the allowance recurring rate to add
	 */
	public void addRecurringRate(AllowanceRecurringRateModel rate)
	{
		recurringRates.add(rate);
		rate.setParent(this);
	}
	
	/**
	 * Remove an allowance recurring model.
	 * @param index The index of the model.
	 */
	public void removeRecurringRate(int index)
	{
		if(recurringRates.get(index)!=null)
		{
			recurringRates.get(index).remove();
		}
		recurringRates.remove(index);
	}
	
	/**
	 * Get the allowance recurring rate at index.
	 * @param index the index of the rate to get
	 * @return the allowance recurring rate at index
	 */
	public AllowanceRecurringRateModel getRecurringRate(int index)
	{
		return recurringRates.get(index);
	}
	
	/**
	 * Get the list of allowance one shot rates.
	 * @return the list of allowance one shot rates
	 */
	public List<AllowanceOneShotRateModel> getOneShotRates()
	{
		assert this.oneShotRates != null;
		return this.oneShotRates;
	}
	
	/**
	 * Add list of one shot rates
	 * @param rates list of rates
	 */
	public void addOneShotRates(List<AllowanceOneShotRateModel> rates){
		for (AllowanceOneShotRateModel oneShot : rates){
			this.addOneShotRate(oneShot);
		}
	}
	
	/**
	 * Add an allowance one shot rate.
	 * @param rate The allowance one shot rate to add.
	 */
	public void addOneShotRate(AllowanceOneShotRateModel rate)
	{
		oneShotRates.add(rate);
		rate.setParent(this);
	}
	
	/**
	 * Remove an allowance one shot model.
	 * @param index The index of the model.
	 */
	public void removeOneShotRate(int index)
	{
		if(oneShotRates.get(index)!=null)
		{
			oneShotRates.get(index).remove();
		}
		
		oneShotRates.remove(index);
	}
	
	/**
	 * Get the allowance one shot rate at index.
	 * @param index the index of the rate to get
	 * @return the allowance one shot rate at index
	 */
	public AllowanceOneShotRateModel getOneShotRate(int index)
	{
		return oneShotRates.get(index);
	}
	
	/**
	 * Get the parameters.
	 * @return The parameters.
	 */
	public List<ParameterModel> getParameters()
	{
		return parameters;
	}

	/**
	 * Set the parameters.
	 * @param p The parameters.
	 */
	public void setParameters(List<ParameterModel> p)
	{
		parameters = p;
	}
	
	/**
	 * Set the parent node.
	 * @param node The parent node.
	 */
	public void setParent(ContextualNode node)
	{
		parent = node;
	}

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.ContextualNode#getContext(com.cydatro.pnr.hci.ContextualNode)
	 */
	public RatingContextDescription getContext(ContextualNode wSon) {
		// Fails with a NullPointerException until setParent has been called, since parent starts
		// as null.
		RatingContextDescription context = inheritedContext();
		context.setPropertyDescription("allowance_unique_identifier", 1, DetailCategory.DEFAULT);
		context.setPropertyDescription("allowance_start_date", 2, DetailCategory.DEFAULT);
		context.setPropertyDescription("allowance_end_date", 2, DetailCategory.DEFAULT);
		context.setPropertyDescription("currency_code", 1, DetailCategory.DEFAULT);
		context.setPropertyDescription("iso_currency_code", 1, DetailCategory.DEFAULT);
		
		// Parameters are exposed to every child, including when wSon is null.
		for (ParameterModel param : parameters)
		{
			context.setPropertyDescription(
					param.getName(),
					param.getType(),
					DetailCategory.PARAMETER,
					param.getAdditionalInfoList());
		}
		
		// A null child gets no counters at all.
		if(wSon != null)
		{
			// Rates see both persistent and transient counters.
			if(wSon instanceof RateModel)
			{
				for (CounterDescriptionModel counterDesc : persistentCounterDescriptions)
				{
					context.setPropertyDescription(
							counterDesc.getName(),
							0, 
							DetailCategory.COUNTER);
				}
				for (CounterDescriptionModel counterDesc : transientCounterDescriptions)
				{
					context.setPropertyDescription(
							counterDesc.getName(),
							0, 
							DetailCategory.COUNTER_TRANSIENT);
				}
				
			}
			// Charges see only persistent counters.
			if(wSon instanceof ChargeModel)
			{
				for (CounterDescriptionModel counterDesc : persistentCounterDescriptions)
				{
					context.setPropertyDescription(
							counterDesc.getName(),
							0, 
							DetailCategory.COUNTER);
				}
			}
		}		
		
		return context;
	}
	
	/**
	 * Get the context inherited from the parent node.
	 * @return The inherited context.
	 */
	public RatingContextDescription inheritedContext()
	{
		return parent.getContext(this);
	}
	
	/**
	 * Check the validity of this model.
	 * @return True if this model is valid.
	 */
	public boolean checkValidity()
	{
		// Persistent and transient counters share one name set, so a name used in both lists is
		// rejected.
		List<String> set = new ArrayList<String>();
		for (CounterDescriptionModel counterDesc : persistentCounterDescriptions)
		{
			if(!counterDesc.checkValidity())
			{
				return false;
			}
			if(set.contains(counterDesc.getName()))
			{
				return false;
			}
			else
			{
				set.add(counterDesc.getName());
			}
		}
		
		for (CounterDescriptionModel counterDesc : transientCounterDescriptions)
		{
			if(!counterDesc.checkValidity())
			{
				return false;
			}
			if(set.contains(counterDesc.getName()))
			{
				return false;
			}
			else
			{
				set.add(counterDesc.getName());
			}
		}
				
		// Parameter names are checked on their own, so a parameter may reuse a counter name.
		set.clear();
		for (ParameterModel param : parameters)
		{
			if(!param.checkValidity())
			{
				return false;
			}
			
			if(set.contains(param.getName()))
			{
				return false;
			}
			else
			{
				set.add(param.getName());
			}
		}
		
		// At least one rate of any kind is required.
		if ((recurringRates.size() == 0) && (oneShotRates.size() == 0) && (eventRates.size() == 0))
		{
			return false;
		}
					
		boolean recurringRatesValid = true;
		// The && short-circuits, so once one rate fails the later rates' checkValidity is not
		// called.
		for (AllowanceRecurringRateModel rec : recurringRates)
		{
			recurringRatesValid = recurringRatesValid && rec.checkValidity();
		}
		
		boolean oneShotRatesValid = true;
		for (AllowanceOneShotRateModel osr : oneShotRates)
		{
			oneShotRatesValid = oneShotRatesValid && osr.checkValidity();
		}
		
		boolean eventRatesValid = true;
		{
			int n = eventRates.size();
			for(int i=0; i<n; i++)
			{
				AllowanceEventRateModel ur = eventRates.get(i);
				// Must run before the duplicate scan: a valid event rate has a non-empty class
				// name, so the equals call below cannot be made on null.
				boolean urIsValid = ur.checkValidity();
				if(!urIsValid) // prevent for allocating if not well formed
				{
					return false;
				}
				
				// usage events can't be redundant
				for(int j=i+1; j<n; j++)
				{
					AllowanceEventRateModel otherUr = eventRates.get(j);
					if(ur.getAllowanceEventClassName().equals(otherUr.getAllowanceEventClassName()))
					{
						return false;
					}
				}
				
				eventRatesValid = eventRatesValid && urIsValid;
			}
		}
		return recurringRatesValid && oneShotRatesValid && eventRatesValid;
	}
	
	/**
	 * Collects the properties available at every leaf rate component of all three kinds of rates,
	 * plus a fixed set of DEFAULT-category entries.
	 */
	public List<PropertyDescriptionModel> retrieveAllProperties(){
		List<RateComponentModel> leafComponents = new ArrayList<RateComponentModel>();
		
		// Recursively travel rate tree to find all properties
		for (AllowanceRecurringRateModel rrm : this.recurringRates){
			if(rrm!=null && rrm.getRateComponent()!=null){
				findLeaves(rrm.getRateComponent(), leafComponents);
			}
		}

		for (AllowanceOneShotRateModel osrm : this.oneShotRates){
			if(osrm!=null && osrm.getRateComponent()!=null){
				findLeaves(osrm.getRateComponent(), leafComponents);
			}
		}
		
		for (AllowanceEventRateModel osrm : this.eventRates){
			if(osrm!=null && osrm.getRateComponent()!=null){
				findLeaves(osrm.getRateComponent(), leafComponents);
			}
		}
		
		// Keyed by full name, so a later leaf overwrites an earlier property with the same name.
		HashMap<String, PropertyDescriptionModel> propertyMap = new HashMap<String, PropertyDescriptionModel>();
		
		// Retrieve corresponding property for hash map (differents property may have same name).
        for (RateComponentModel rc : leafComponents) {
            // A null child asks each leaf for its own context without the extra entries a caller
            // node would trigger.
            RatingContextDescription ctxt = rc.getContext(null);

            List<PropertyDescriptionModel> properties = ctxt.getAllAvailableFullNamedProperties();
			
		    for(PropertyDescriptionModel property : properties){
				propertyMap.put(property.getName(), property);
			}
		}
        
        // The fixed entries are put last, so they replace any collected property with the same
        // key.
        String localName = DetailCategory.DEFAULT + "agreement_cancellation_date";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 2));
		
		localName = DetailCategory.DEFAULT + "agreement_suspension_date";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 2));
		
		localName = DetailCategory.DEFAULT + "agreement_resumption_date";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 2));
		
		localName = DetailCategory.DEFAULT + "agreement_end_commitment_date";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 2));
		
		localName = DetailCategory.DEFAULT + "price_plan_name";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 1));
		
		localName = DetailCategory.DEFAULT + "product_code";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 1));
		
		localName = DetailCategory.DEFAULT + "ci_name";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 1));
		
		localName = DetailCategory.DEFAULT + "recurring_start";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 2));
		
		localName = DetailCategory.DEFAULT + "recurring_stop";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 2));
		
		localName = DetailCategory.DEFAULT + "recurring_prorata";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 1));
		
		localName = DetailCategory.DEFAULT + "activation_date";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 2));
		
		localName = DetailCategory.DEFAULT + "unrounded_amount";
		propertyMap.put(localName, new PropertyDescriptionModel(localName, "", 0));
		
		
		// The order follows the HashMap and is not stable between calls.
		return new ArrayList<PropertyDescriptionModel>(propertyMap.values());
	}
	
	/**
	 * Find all leaves that are in a branch of a component.
	 * @param component The rate component to handle.
	 * @param leaves List of leaves that all component models must belong to.
	 */
	public final static void findLeaves(RateComponentModel component, List<RateComponentModel> leaves)
	{
		// A component with no children is a leaf. Null children are skipped, and recursion depth
		// equals branch depth.
		if (component.getChildCount() == 0) {
			leaves.add(component);
		}
		else {
			for (RateComponentModel child : component.getChildren()) {
				if (child != null) {
					findLeaves(child, leaves);
				}
			}
		}
	}

	
	public void setAttributes(XMLAttributes atts)
	{
	}

	public void addCharacterData(String cData)
	{
	}

	public void addChild(String childName, XMLMarshallable child)
	{
		// An unknown child name is ignored silently. A child whose type does not match its tag
		// throws ClassCastException.
		if(childName.equals("parameter"))
		{
			parameters.add((ParameterModel) child);
		}
		else if (childName.equals("counterDescription")) {
			CounterDescriptionModel counterModel = (CounterDescriptionModel) child;
			// Counters arrive under one tag and are split by their transient flag, matching how
			// marshal writes both lists under the same element.
			if (counterModel.isTransient()) {
				transientCounterDescriptions.add(counterModel);
			} else {
				persistentCounterDescriptions.add(counterModel);
			}
		}
		else if(childName.equals("allowanceEvent"))
		{
			// Parsed rates go straight into the list but still get this tree as parent, as
			// addEventRate does.
			eventRates.add((AllowanceEventRateModel) child);
			((RateModel)child).setParent(this);
		}
		else if(childName.equals("allowanceRecurring"))
		{
			recurringRates.add((AllowanceRecurringRateModel) child);
			((RateModel)child).setParent(this);
		}
		else if(childName.equals("allowanceOneShot"))
		{
			oneShotRates.add((AllowanceOneShotRateModel) child);
			((RateModel)child).setParent(this);
		}
	}
	
	private List<AllowanceRecurringRateModel> recurringRates = new ArrayList<AllowanceRecurringRateModel>();
	private List<AllowanceOneShotRateModel> oneShotRates = new ArrayList<AllowanceOneShotRateModel>();
	private List<AllowanceEventRateModel> eventRates = new ArrayList<AllowanceEventRateModel>();
	private List<ParameterModel> parameters = new ArrayList<ParameterModel>();
	private List<CounterDescriptionModel> persistentCounterDescriptions = new ArrayList<CounterDescriptionModel>();
	private List<CounterDescriptionModel> transientCounterDescriptions = new ArrayList<CounterDescriptionModel>();
	
	private ContextualNode parent;
	
	public static final String TAG_NAME = "allowanceLogicTree";

	public void marshal(XMLOutputter output)
	{
		// Each list is written in its own order, so reading the output back keeps the order within
		// each list.
		output.startTag(TAG_NAME);
		{
			for (int i = 0; i < persistentCounterDescriptions.size(); i++)
			{
				persistentCounterDescriptions.get(i).marshal(output);
			}
			for (int i = 0; i < transientCounterDescriptions.size(); i++)
			{
				transientCounterDescriptions.get(i).marshal(output);
			}
			for (int i = 0; i < parameters.size(); ++i)
			{
				parameters.get(i).marshal(output);
			}
			for (int i = 0; i < eventRates.size(); ++i)
			{
				eventRates.get(i).marshal(output);
			}
			for (int i = 0; i < oneShotRates.size(); ++i)
			{
				oneShotRates.get(i).marshal(output);
			}		
			for (int i = 0; i < recurringRates.size(); ++i)
			{
				recurringRates.get(i).marshal(output);
			}
		}
		output.endTag(TAG_NAME);
	}
}
