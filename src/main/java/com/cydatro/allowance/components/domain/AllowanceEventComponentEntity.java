package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowanceEventComponentModel;
import com.cydatro.allowance.domain.AllowanceCounter;
import com.cydatro.allowance.domain.AllowanceParameter;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.allowance.domain.IAllowanceContextTransaction;
import com.cydatro.allowance.domain.IAllowanceManager;
import com.cydatro.chrono.domain.Period;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.RatingContextData;
import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.Property;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The implementation of the AllowanceEventComponent pricing component domain
 * entity.
 * 
 * Submits the allowance event built from the rating context to the available
 * allowances. By default the allowances are sorted on their id ascending; sort
 * clauses can be added to change this order.
 * 
 */
public class AllowanceEventComponentEntity extends RateComponentEntity {

	/**
	 * The property includeRootContractAllowances (default value false).
	 * Indicates should the allowances of the root contract be included in the
	 * to eval allowances of the current component.
	 */
	private boolean includeRootContractAllowances;
	
	/**
	 * The property allowanceClass. Allowance class of the allowance event.
	 */
	private String allowanceEventClass;
	
	/**
	 * The property allowanceClassProperties.
	 */
	private List<AllowanceEventClassProperty> allowanceEventClassProperties = new ArrayList<AllowanceEventClassProperty>();
	
	/**
	 * The property allowanceClassPropertiesOutput. 
	 * The properties from the chargeable item that should be available for properties computation. 
	 */
	private List<Property> allowanceEventOutputProperties = new ArrayList<Property>();

	/**
	 * The ids of the output properties without the prefix. 
	 */
	private List<Integer> allowanceEventOutputWithoutPrefixProperties = new ArrayList<Integer>();

	/**
	 * The descriptions of the computed properties the output values are written to.
	 */
	private List<PropertyGlobalContext.GlobalPropertyDescription> allowanceEventOutputPropertyIds = new ArrayList<PropertyGlobalContext.GlobalPropertyDescription>();
	

	/**
	 * The property allOrNothing (default value false).
	 * Should the component consume all the allowances or nothing? 
	 * If the property is true and the component cannot consume all the available allowances then nothing will be consumed. 
	 * if the property is false then the component will consume some allowances or all the available allowances.
	 */
	private boolean allOrNothing = false;
	
	/**
	 * The property monitoredProperty. The chargeable item property whose value
	 * is checked; when it is not positive there is nothing left to debit.
	 */
	private String monitoredProperty;
	
	/**
	 * The property monitoredPropertyId. The id of the monitoredProperty.
	 */
	private int monitoredPropertyId = -1;

	/**
	 * sort options. The sort is a list a couple (property, order)
	 */
	private List<DebitAllowancesComponentEntitySort> orderBy = new ArrayList<DebitAllowancesComponentEntitySort>();
	
	/****************************************************
	 * Getters and setters for the component properties.
	 ****************************************************/
	
	/**
	 * Retrieves whether the component should consider root contract allowances.
	 * @return includeRootContractAllowances
	 */
	public boolean isIncludeRootContractAllowances() {
		return includeRootContractAllowances;
	}

	/**
	 * Sets whether the component should include the allowances of the root
	 * contract. 
	 * @param includeRootContractAllowances
	 */
	public void setIncludeRootContractAllowances(boolean includeRootContractAllowances) {
		this.includeRootContractAllowances = includeRootContractAllowances;
	}

	/**
	 * Retrieves the monitored property.
	 * @return monitoredProperty
	 */
	public String getMonitoredProperty() {
		return monitoredProperty;
	}

	/**
	 * Sets the monitored property and resolves its id.
	 * @param monitoredProperty
	 */
	public void setMonitoredProperty(String monitoredProperty) {
		this.monitoredProperty = monitoredProperty;
		// A null or empty name leaves the id unchanged, which is -1 unless it was set before.
		if (!Utilities.isEmpty(monitoredProperty)) {
			this.monitoredPropertyId = PropertyGlobalContext.getGlobalNameIdFromShortName(monitoredProperty);
		}
	}

	/**
	 * Retrieves whether the component should consume all the available allowances.
	 * 
	 * @return allOrNothing
	 */
	public boolean isAllOrNothing() {
		return allOrNothing;
	}

	/**
	 * Sets whether the component should consume all the available allowances or nothing.
	 * 
	 * @param allOrNothingPropertyValue
	 */
	public void setAllOrNothing(String allOrNothingPropertyValue) {
		if (allOrNothingPropertyValue != null) {
			// Any text other than "true", ignoring case, gives false.
			this.allOrNothing = Boolean.valueOf(allOrNothingPropertyValue);
		}
		else {
			this.allOrNothing = false;
		}
	}


	/**
	 * Entries are appended to the current list and nothing is cleared, so each call adds criteria.
	 * Unless one entry is "a.i", an ascending id criterion is appended last so that ties always
	 * resolve. For example, ["p.rank"] gives p.rank, then a.i ascending.
	 */
	public void setOrderBy(List<String> sortPropertyNames,
			Map<String, Integer> sortPropertyTypes,
			Map<String, Boolean> sortPropertyOrders
			) {
		boolean minSort = false;
		if (!Utilities.isEmpty(sortPropertyNames)) {
			String propName;
			for (String s : sortPropertyNames) {
				propName = s;
				// A key missing from either map gives type 1 and ascending order.
				orderBy.add(new DebitAllowancesComponentEntitySort(sortPropertyTypes.get(s), s, sortPropertyOrders.get(propName)));
				if (orderBy.get(orderBy.size()-1).internalType == DebitAllowancesComponentEntitySort.INTERNAL_ALLOWANCE_ID) {
					minSort = true;
				}
			}
		}
		
		if (!minSort) {
			orderBy.add(new DebitAllowancesComponentEntitySort(1, "a.i", false));
		}
	}
	
	/**
	 * Consume the allowances if they authorize.
	 */
	@Override
	public void rate(RatingContext ratingContext, ILineItem lineItem)
			throws InvalidRatingContextException {
		// Both paths below end by rating the first child component, so at least one child must
		// exist.
		BigDecimal monitoredPropertyValue = null;
		IAllowanceContextTransaction openTransaction = null;
		RatingContextData allowanceEvent = this.buildChargeableItem(ratingContext);
		try {
			// if monitoredProperty != null and monitoredPropertyValue <=0 then
			// nothing to debit
			if (this.getMonitoredProperty() != null) {
				monitoredPropertyValue = (BigDecimal) allowanceEvent.get(monitoredPropertyId);
				// A null value, meaning the property is absent from the event, turns monitoring
				// off for this rating: the loop never stops early and all-or-nothing cannot roll
				// back. The early path copies the untouched event values to the outputs and opens
				// no allowance transaction.
				if ((monitoredPropertyValue != null) && (monitoredPropertyValue.compareTo(BigDecimal.ZERO) <= 0)) {
					this.updateRatingContextWithOuputProperties(ratingContext, allowanceEvent);
					this.getRateComponents().get(0).rate(ratingContext, lineItem);
					return;
				}
			}
	
			IAllowanceManager allowanceManager = ratingContext.getRatingContextProvider()
					.getAllowanceManager();
			IAllowanceContextTransaction allowanceContextMgr;
	
			List<IAllowance> allowanceList;
			allowanceContextMgr = allowanceManager.getAllowanceContextTransaction();
			// Every normal path from here ends in either the rollback or the commit below.
			allowanceContextMgr.begin();
			openTransaction = allowanceContextMgr;
	
			
			// The same chargeable item is built by every allowance in buildAllowanceList and then
			// passed to authorize.
			ChargeableItem chargeableItem = new ChargeableItem(allowanceEventClass);
			allowanceList = buildAllowanceList(ratingContext, 
					chargeableItem, 
					allowanceManager);
	
			// Each allowance authorizes the event returned by the previous one, so debits
			// accumulate along the sorted order. Once the monitored value reaches zero or below,
			// it is clamped to zero and the remaining allowances are skipped. For example, 10
			// becoming 4 and then -2 stops after the second allowance with a value of 0.
			RatingContextData authorizedEvent = allowanceEvent;
			for (IAllowance allowance : allowanceList) {
				authorizedEvent = allowance.authorize(chargeableItem, authorizedEvent, ratingContext.getDate()
						, ratingContext.getCurrencyCode(), lineItem, ratingContext);
				if (monitoredPropertyValue != null) {
					monitoredPropertyValue = (BigDecimal) authorizedEvent.get(monitoredPropertyId);
					if (monitoredPropertyValue.compareTo(BigDecimal.ZERO) <= 0) {
						monitoredPropertyValue = BigDecimal.ZERO;
						break;
					}
				}
			}
	
			// Rollback needs a monitored value still above zero, so all-or-nothing has no effect
			// without a monitored property. The event is rebuilt from the context so the outputs
			// carry the values from before any authorization.
			openTransaction = null;
			if (this.allOrNothing && (monitoredPropertyValue != null) && (monitoredPropertyValue.compareTo(BigDecimal.ZERO) > 0)) {
				// consume nothing
				allowanceContextMgr.rollback();
				allowanceEvent = this.buildChargeableItem(ratingContext);
				updateRatingContextWithOuputProperties(ratingContext, allowanceEvent);
			} else {
				allowanceContextMgr.commit();
				updateRatingContextWithOuputProperties(ratingContext, authorizedEvent);
			}
		} finally {
			// This is the per-thread instance reused by the next rating on this thread. On normal
			// paths the outputs were already copied into the context, so they must be copied
			// before this point.
			allowanceEvent.clear();
			if (openTransaction != null) {
				openTransaction.rollback();
			}
		}
		
		this.getRateComponents().get(0).rate(ratingContext, lineItem);
	}

	private List<IAllowance> buildAllowanceList(RatingContext ratingContext, ChargeableItem chargeableItem,
			IAllowanceManager allowanceManager) {
		List<IAllowance> allowanceList;
		// The list returned by the manager is filtered and sorted in place.
		allowanceList = allowanceManager.getAvailableAllowances(this.includeRootContractAllowances, true, true);
		// build to exclude allowances that should not be considered
		List<IAllowance> allowanceToDelete = new ArrayList<IAllowance>();
		// Allowances whose build returns false are collected and removed after the loop, since
		// removing while iterating would throw ConcurrentModificationException.
		for (IAllowance a : allowanceList) {
			if (!a.build(chargeableItem, ratingContext.getDate(), ratingContext.getCurrencyCode(), ratingContext
					,IAllowance.AllowanceContext.EVENT)) {
				allowanceToDelete.add(a);
			}
		}
		allowanceList.removeAll(allowanceToDelete);
		
		// sort
		return sortAllowances(allowanceList);
	}
	
	
	/**
	 * Sort the allowances. By default, sort on allowances id asc  
	 * @param availableAllowances
	 * 
	 * @return the sorted list of allowance
	 */
	protected List<IAllowance> sortAllowances(List<IAllowance> availableAllowances) {
		// Collections.sort is stable, so allowances equal on every criterion keep the manager's
		// order.
		Collections.sort(availableAllowances, new AllowanceManagerDefaultSorter(orderBy));
		return availableAllowances;
	}
	
	
	private void updateRatingContextWithOuputProperties(
			RatingContext ratingContext, RatingContextData allowanceEvent) {
		// The three output lists are read in parallel by index and must match in length and order.
		// addOutputProperty fills them together.
		for (int i=0 ; i<(allowanceEventOutputProperties.size()); i++) {
			ratingContext.setProperty(allowanceEventOutputPropertyIds.get(i)
					, allowanceEvent.get(allowanceEventOutputWithoutPrefixProperties.get(i).intValue()));
		}
	}

	/**
	 * Per-thread reusable chargeable item data.
	 */
	private static final ThreadLocal<RatingContextData> localRatingContextData = new ThreadLocal<RatingContextData>();
	
	/**
	 * Returns one instance per thread, cleared and refilled on every call, so a previous result on
	 * the same thread is overwritten. It is keyed by the name id of each event property, and
	 * contextual values are resolved through the context.
	 */
	private RatingContextData buildChargeableItem(RatingContext ratingContext)
			throws InvalidRatingContextException {
		RatingContextData data = localRatingContextData.get();
		if (data == null) {
			data = new RatingContextData();
			localRatingContextData.set(data);
		}
		else {
			data.clear();
		}
		for (AllowanceEventClassProperty property : allowanceEventClassProperties) {
			data.put(property.getAllowanceEventPropertyNameId().getNameId(), property.getValue(ratingContext));
		}
		
		return data;
	}


	/**
	 * Implementation of the <code>initialize</code> method. Initializes the
	 * local attributes of the entity with the properties carried by the model.
	 * 
	 * @param model
	 *            the configuration model
	 * 
	 * @param componentBuilder
	 *            the builder used to assemble the model.
	 * 
	 * @throws InvalidInitializationException
	 *             if the initialization fails
	 */
	@Override
	public void initialize(XMLMarshallable model,
			IEmptyComponentBuilder componentBuilder)
			throws InvalidInitializationException {
		AllowanceEventComponentModel debitAllowance = (AllowanceEventComponentModel) model;
		super.initialize(debitAllowance, componentBuilder);
	
		this.includeRootContractAllowances = debitAllowance.isIncludeRootContractAllowances();
		this.allOrNothing = debitAllowance.isAllOrNothing();
		this.setMonitoredProperty(debitAllowance.getMonitoredProperty());
		// setOrderBy appends to the current sort list and adds the id criterion when absent.
		this.setOrderBy(debitAllowance.getSortPropertyNames(), debitAllowance.getSortPropertyTypes(), debitAllowance.getSortPropertyDescendingOrders());
		
		this.allowanceEventClass = debitAllowance.getAllowanceEventClass();
		// Properties follow the order of the names list. A name without a matching "e."-prefixed
		// property is skipped, and only the first match is taken.
		for (String name : debitAllowance.getAllowanceEventClassPropertyNames()) {
		   for (ComponentProperty prop: debitAllowance.getAllowanceEventClassProperties()) {
			   // the properties are added in the order of the allowance event class property names
			   if (prop.getName().equals("e." + name)){
				   allowanceEventClassProperties.add(new AllowanceEventClassProperty(prop));
				   break;
			   }
		   }
		}
		for (ComponentProperty prop : debitAllowance.getAllowanceEventClassOutputPropertyNames()) {
			// Output properties are kept with type 1.
			addOutputProperty(new Property(prop.getName(), 1, prop.getStringValue()));
		}
	}

	/**
	 * Implementation of the <code>export</code> method. Returns the model that
	 * represents the entity.
	 * 
	 * @return the exported model.
	 */
	@Override
	public XMLMarshallable export() {
		AllowanceEventComponentModel result = new AllowanceEventComponentModel();
		result.setIncludeRootContractAllowances(includeRootContractAllowances);
		result.setAllOrNothing(allOrNothing);
		DebitAllowancesComponentEntitySort s;
		// The appended id criterion is exported too, so loading the export again finds "a.i" and
		// appends no second one.
		for (int i=0; i<orderBy.size() ;i++) {
			s = orderBy.get(i);
			result.addSortProperty(i, s.name, s.type, s.desc);
		}
		result.setAllowanceEventClass(this.allowanceEventClass);
		result.setMonitoredProperty(monitoredProperty);
		
		int type;
		boolean contextual;
		for (AllowanceEventClassProperty p : allowanceEventClassProperties) {
			contextual = false;
			// Reverses getPropertyType: 0 maps to model type 1, 2 to 2, and 1 or unknown to 0. The
			// types 100, 101 and 102 map to 1, 0 and 2, flagged contextual, so export followed by
			// initialize keeps the internal type.
			switch (p.getType()) {
			case 0 :
				type = 1;
				break;
			case 2 :
				type = 2;
				break;
			case 100 :
				type = 1;
				contextual = true;
				break;
			case 101 :
				type = 0;
				contextual = true;
				break;
			case 102 :
				type = 2;
				contextual = true;
				break;
			default :
				type = 0;
				break;
			}
			result.getAllowanceEventClassProperties().add(new ComponentProperty(p.getName(), type, p.getValue(), contextual));
		};
		
		for (Property p : allowanceEventOutputProperties) {
			// Output properties are exported with type 0 and are never contextual.
			result.getAllowanceEventClassOutputPropertyNames().add(new ComponentProperty(p.getName(), 0, p.getValue(), false));
		}
		
		super.export(result);
		return result;
	}

	/**
	 * Return the list of the properties to sort
	 * @return the names of the sort properties
	 */
	public List<String> getSortPropertyNames() {
		List<String> result = new ArrayList<String>();
		DebitAllowancesComponentEntitySort s;
		for (int i=0; i<orderBy.size() ;i++) {
			s = orderBy.get(i);
			result.add(s.name);
		}
		return result;
	}

	/**
	 * Return the list of the type of the properties to sort
	 * @return the types of the sort properties
	 */
	public List<BigDecimal> getSortPropertyTypes() {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		DebitAllowancesComponentEntitySort s;
		for (int i=0; i<orderBy.size() ;i++) {
			s = orderBy.get(i);
			result.add(BigDecimal.valueOf(s.type));
		}
		return result;
	}

	/**
	 * Return the list of the sort orders
	 * @return the sort orders, one for descending and zero for ascending
	 */
	public List<BigDecimal> getSortPropertyOrders() {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		DebitAllowancesComponentEntitySort s;
		for (int i=0; i<orderBy.size() ;i++) {
			s = orderBy.get(i);
			// Descending reads back as 1 and ascending as 0, which setSortProperties accepts.
			result.add(s.desc ? BigDecimal.ONE : BigDecimal.ZERO);
		}
		return result;
	}

	/**
	 * Define the list of property to sort
	 * @param propertyNames
	 * @param propertyTypes
	 * @param propertyOrders
	 */
	public void setSortProperties(List<String> propertyNames,
			List<BigDecimal> propertyTypes, List<BigDecimal> propertyOrders) {
		boolean minSort = false;
		if (!Utilities.isEmpty(propertyNames)) {
			String rateProperty;
			BigDecimal typeProperty;
			BigDecimal orderProperty;
			Integer type = null;
			Boolean order = null;
			
			// Rows with a null name are skipped. propertyTypes and propertyOrders must be at least
			// as long as propertyNames.
			for (int i=0; i<propertyNames.size() ;i++) {
				rateProperty = propertyNames.get(i);
				if (rateProperty == null) continue;
				 typeProperty = propertyTypes.get(i);
				 orderProperty = propertyOrders.get(i);
				 type = null;
				 order = null;
				
				if (typeProperty != null) {
					// intValue truncates, so 2.7 gives type 2.
					type = Integer.valueOf(typeProperty.intValue());
				}
				else {
					type = 1;
				}
				
				if (orderProperty != null) {
					// The order is descending only when the value equals one numerically, so 1.00
					// counts but 2 is ascending.
					order = Boolean.valueOf(BigDecimal.ONE.compareTo(orderProperty) == 0);
				}
				else {
					order = Boolean.valueOf(false);
				}
				
				orderBy.add(new DebitAllowancesComponentEntitySort(type, rateProperty, order));
				if (orderBy.get(orderBy.size()-1).internalType == DebitAllowancesComponentEntitySort.INTERNAL_ALLOWANCE_ID) {
					minSort = true;
				}
			}
		}

		
		
		// The same id tie-breaker rule applies as in setOrderBy.
		if (!minSort) {
			orderBy.add(new DebitAllowancesComponentEntitySort(1, "a.i", Boolean.FALSE));
		}
	}
	
	
	/**
	 * Get the allowance event class
	 * 
	 * @return the allowance event class
	 */
	public String getAllowanceEventClass() {
		return allowanceEventClass;
	}

	/**
	 * Set the allowance event class
	 * @param allowanceEventClass the allowance event class
	 */
	public  void setAllowanceEventClass(String allowanceEventClass) {
		this.allowanceEventClass = allowanceEventClass;
	}

	/**
	 * Get the  method parameter list
	 * 
	 * @return the method parameter list
	 */
	public List<AllowanceEventClassProperty> getProperties() {
		return allowanceEventClassProperties;
	}

	/**
	 * Get the output property list
	 * 
	 * @return the output property list
	 */
	public List<Property> getOutputProperties() {
		return allowanceEventOutputProperties;
	}

	/**
	 * Add a parameter to the method parameter list.
	 * 
	 * @param property
	 *            a method parameter
	 */
	public void addProperty(Property property) {
		// Names without the "e." prefix are ignored without error.
		if (property.getName().startsWith("e.")) {
			allowanceEventClassProperties.add(new AllowanceEventClassProperty(property));
		}
	}

	
	/**
	 * Add a parameter to the method output property list.
	 * 
	 * @param property
	 *            a method output property
	 */
	public void addOutputProperty(Property property) {
		if (property.getName().startsWith("o.")) {
			// the output properties are not full name. they are just prefix with 'o'.
			// we move them to a full name to use the normal 'get' and 'set' services of the rating context.
			allowanceEventOutputProperties.add(property);
			// The value holds the short name of the computed property written to. The name minus
			// its prefix is the event property read, so "o.amount" reads "amount".
			allowanceEventOutputPropertyIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName((String) property.getValue(), DetailCategory.COMPUTED));
			allowanceEventOutputWithoutPrefixProperties.add(PropertyGlobalContext.getGlobalNameIdFromShortName(removePrefixFromOutputPropertyName(property)));
		}
	}

	/**
	 * Remove the prefix of the property name
	 * @param property the property whose name is stripped
	 * @return the property name without its two character prefix, or null if the property is null
	 */
	public static String removePrefixFromOutputPropertyName(Property property) {
		if (property == null) return null;
		// Strips two characters, the length of both "e." and "o.", so "o.amount" gives "amount".
		return property.getName().substring("e.".length());
	}

	


	/**
	 * Values that are property names, resolved at rating, give 100 for type 1, 102 for 2 and 101
	 * otherwise. Literal values give 0 for 1, 2 for 2 and 1 otherwise. For example, (true, 2)
	 * gives 102.
	 */
	public static int getPropertyType(boolean isPropertyNameValue, int modelType) {
		if (isPropertyNameValue) {
			switch (modelType) {
			case 1 :
				return 100;
			case 2 :
				return 102;
			default :
				return 101;
			}
		}
		switch (modelType) {
		case 1 :
			return 0;
		case 2 :
			return 2;
		default :
			return 1;
		}
	}

	/**
	 * This is an inner class, not static, because contextual values are resolved through the
	 * enclosing entity's getPropertyValue.
	 */
	public class AllowanceEventClassProperty extends Property {
		private AllowanceEventClassProperty(ComponentProperty p) {
			super(p.getName(), getPropertyType(p.isPropertyNameValue(), p.getType()), p.getValue());
			deducePrivateProperties();
		}

		private AllowanceEventClassProperty(Property p) {
			super(p.getName(), p.getType(), p.getValue());
			deducePrivateProperties();
		}

		public Property getNewProperty(RatingContext ratingContext) throws InvalidRatingContextException {
			Property ciProperty = new Property();
			ciProperty.setName(allowanceEventPropertyName);
			// Contextual types 100, 101 and 102 produce item types 0, 1 and 2 with the value read
			// from the context. Literal types keep their own value.
			switch (this.getType()) {
			case 0 :
				ciProperty.setType(0);
				ciProperty.setValue(this.getValue());
				break;
			case 2 :
				ciProperty.setType(2);
				ciProperty.setValue(this.getValue());
				break;
			case 100 :
				ciProperty.setType(0);
				ciProperty.setValue(AllowanceEventComponentEntity.this.getPropertyValue(ratingContext, null, allowanceEventPropertyId));
				break;
			case 101 :
				ciProperty.setType(1);
				ciProperty.setValue(AllowanceEventComponentEntity.this.getPropertyValue(ratingContext, null, allowanceEventPropertyId));
				break;
			case 102 :
				ciProperty.setType(2);
				ciProperty.setValue(AllowanceEventComponentEntity.this.getPropertyValue(ratingContext, null, allowanceEventPropertyId));
				break;
			default :
				ciProperty.setType(1);
				ciProperty.setValue(this.getValue());
			}

			return ciProperty;
		}

		public Object getValue(RatingContext ratingContext) throws InvalidRatingContextException {
			switch (this.getType()) {
			case 100 :
				return AllowanceEventComponentEntity.this.getPropertyValue(ratingContext, null, allowanceEventPropertyId);
			case 101 :
				return AllowanceEventComponentEntity.this.getPropertyValue(ratingContext, null, allowanceEventPropertyId);
			case 102 :
				return AllowanceEventComponentEntity.this.getPropertyValue(ratingContext, null, allowanceEventPropertyId);
			default :
				return this.getValue();
			}
		}

		private void deducePrivateProperties() {
			// Names must carry a two-character prefix. The rest is looked up as an item property.
			allowanceEventPropertyName = getName().substring("e.".length());
			allowanceEventPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(allowanceEventPropertyName, DetailCategory.ITEM);
			
			// if the property is a contextual property then this property is another type of property that contains the identifier to the contextual property
			switch (this.getType()) {
				case 100 :
					// For contextual types the value must be a String full property name. For
					// other types this id stays null.
					allowanceEventPropertyId =  PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)this.getValue());
					break;
				case 101 :
					allowanceEventPropertyId =  PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)this.getValue());
					break;
				case 102 :
					allowanceEventPropertyId =  PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)this.getValue());
					break;
			}		
		}

		public String getAllowanceEventPropertyName() {
			return allowanceEventPropertyName;
		}

		public PropertyGlobalContext.GlobalPropertyDescription getAllowanceEventPropertyNameId() {
			return allowanceEventPropertyNameId;
		}

		private String allowanceEventPropertyName;

		// integer identifier of the name of the property
		private PropertyGlobalContext.GlobalPropertyDescription allowanceEventPropertyNameId;

		// integer identifier of the name of property of the value
		private PropertyGlobalContext.GlobalPropertyDescription allowanceEventPropertyId;
	};
	
	private static class DebitAllowancesComponentEntitySort implements Comparator<IAllowance> {
		private DebitAllowancesComponentEntitySort(Integer type, String name, Boolean desc) {
			// A null type defaults to 1 and a null order to ascending. A null name throws
			// IllegalStateException.
			this.type = type != null ? type.intValue() : 1;
			this.desc = desc != null ? desc.booleanValue() : false;
			this.name = name;
			this.internalName = name;
			if (name == null) {
				throw new IllegalStateException();
			}
			// Names matching no prefix or fixed name stay parameter criteria, looked up by their
			// full name.
			if (name.startsWith("p.")) {
				internalType = DebitAllowancesComponentEntitySort.INTERNAL_ALLOWANCE_PARAMETER;
				internalName = this.name.substring("p.".length());
			}
			else if (name.startsWith("c.")) {
				internalType = DebitAllowancesComponentEntitySort.INTERNAL_ALLOWANCE_COUNTER;
				internalName = this.name.substring("c.".length());
			}
			else if ("a.i".equals(name)) {
				internalType = DebitAllowancesComponentEntitySort.INTERNAL_ALLOWANCE_ID;
			}
			else if ("a.a".equals(name)) {
				internalType = DebitAllowancesComponentEntitySort.INTERNAL_ALLOWANCE_ACTIVATION;
			}
			else if ("a.e".equals(name)) {
				internalType = DebitAllowancesComponentEntitySort.INTERNAL_ALLOWANCE_EXPIRATION;
			}
		}
		/**
		 * Compare the two allowances on this sort criterion, reversed when the order is descending.
		 */
		@Override
		public int compare(IAllowance allowance1, IAllowance allowance2) {
			// Descending swaps the arguments, which also moves missing dates first.
			return desc ? internalCompare(allowance2, allowance1) : internalCompare(allowance1, allowance2);
		}
		
		private int internalCompare(IAllowance allowance1, IAllowance allowance2) {
			AllowanceParameter p1;
			AllowanceParameter p2;
			AllowanceCounter c1;
			AllowanceCounter c2;
			Period<IAllowance> period1;
			Period<IAllowance> period2;
			switch(internalType) {
				case INTERNAL_ALLOWANCE_PARAMETER:
					p1 = allowance1.getParameter(internalName);
					p2 = allowance2.getParameter(internalName);
					// Only types 0 (BigDecimal) and 2 (Date) compare parameter values, which must
					// be non-null. Any other type reports equal, so the next criterion decides.
					switch (type) {
					case 0 :
						return ((BigDecimal) p1.getValue()).compareTo((BigDecimal) p2.getValue());
					case 2 :
						return ((Date) p1.getValue()).compareTo((Date) p2.getValue());
					default :
						return 0;
					}
				case INTERNAL_ALLOWANCE_COUNTER:
					c1 = allowance1.getCounter(internalName);
					c2 = allowance2.getCounter(internalName);
					return c1.getValue().compareTo(c2.getValue());
				case INTERNAL_ALLOWANCE_ACTIVATION:
					period1 = allowance1.getValidityPeriod();
					period2 = allowance2.getValidityPeriod();
					// In ascending order, an allowance with no start sorts after those with one.
					if (period1.getStart() == null) {
						if (period2.getStart() == null) {
							return 0;
						}
						else {
							return 1;
						}
					}
					else if(period2.getStart() == null) {
						return -1;
					}
					else {
						return period1.getStart().compareTo(period2.getStart()); 
					}
				case INTERNAL_ALLOWANCE_EXPIRATION:
					period1 = allowance1.getValidityPeriod();
					period2 = allowance2.getValidityPeriod();
					// In ascending order, allowances with no end sort after those with an end.
					if (period1.getEnd() == null) {
						if (period2.getEnd() == null) {
							return 0;
						}
						else {
							return 1;
						}
					}
					else if (period2.getEnd() == null) {
						return -1;
					}
					else {
						return period1.getEnd().compareTo(period2.getEnd()); 
					}
				case INTERNAL_ALLOWANCE_ID:
				// Unknown internal types also compare by id.
				default:
					return Long.valueOf(allowance1.getId()).compareTo(Long.valueOf(allowance2.getId()));
			}
		}
		private int type;
		private String name;
		private String internalName;
		private boolean desc = false;
		
		private int internalType = INTERNAL_ALLOWANCE_PARAMETER;
		
		private static final int INTERNAL_ALLOWANCE_PARAMETER = 0;
		private static final int INTERNAL_ALLOWANCE_COUNTER = 1;
		private static final int INTERNAL_ALLOWANCE_ID = 2;
		private static final int INTERNAL_ALLOWANCE_ACTIVATION = 3;
		private static final int INTERNAL_ALLOWANCE_EXPIRATION = 4;
	}
	
	/**
	 * AllowanceManagerDefaultSorter. Chains the sort comparators; the first
	 * non-zero result decides the order.
	 *
	 */
	private static class AllowanceManagerDefaultSorter implements Comparator<IAllowance> {
		private AllowanceManagerDefaultSorter(List<? extends Comparator<IAllowance>> orderBy) {
			this.orderBy = orderBy;
		}
		@Override
		public int compare(IAllowance o1,	IAllowance o2) {
			// A null or empty list makes all allowances equal.
			if (!Utilities.isEmpty(orderBy)) {
				int result = 0;
				for (Comparator<IAllowance> c : orderBy) {
					if ((result = c.compare(o1, o2)) != 0) {
						return result;
					}
				}
			}
			return 0;
		}
		
		private List<? extends Comparator<IAllowance>> orderBy;
	}
}
