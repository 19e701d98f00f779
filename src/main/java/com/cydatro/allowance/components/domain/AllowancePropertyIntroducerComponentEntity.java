/*
 * Selects allowances from the rating context's allowance manager, filters them by the configured
 * clause properties, and writes both their count and properties derived from them into the rating
 * context. Afterwards it rates its first sub component. Configuration arrives either from a model
 * in initialize or from parallel BigDecimal and String lists, and the matching getters and export
 * turn it back into lists. rate begins an allowance-context transaction and runs selectAllowances,
 * which builds each allowance and keeps those passing every clause. It then sets the count under
 * allowanceCountPropertyId and runs generateProperties, rolling the transaction back in finally
 * before sub component rating. The count description is only resolved by
 * setAllowanceCountProperty, so that must run before rate.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.allowance.domain.IAllowanceContextTransaction;
import com.cydatro.allowance.domain.IAllowanceManager;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Find property selected in input parameters and insert it as output parameter
 */
public class AllowancePropertyIntroducerComponentEntity extends RateComponentEntity {

	public boolean isIncludeRootContractAllowances() {
		return includeRootContractAllowances;
	}

	public void setIncludeRootContractAllowances(boolean includeRootContractAllowances) {
		this.includeRootContractAllowances = includeRootContractAllowances;
	}

	public String getAllowanceCountProperty() {
		return allowanceCountProperty;
	}

	public PropertyGlobalContext.GlobalPropertyDescription getAllowanceCountPropertyId() {
		return allowanceCountPropertyId;
	}

	/**
	 * Keeps the name and its description together: the description is resolved from the short name
	 * in the COMPUTED category, and rate writes the allowance count under it.
	 */
	public void setAllowanceCountProperty(String allowanceCountProperty) {
		this.allowanceCountProperty = allowanceCountProperty;
		allowanceCountPropertyId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(allowanceCountProperty, DetailCategory.COMPUTED);
	}

	/**
	 * Returns the internal list itself, so changes made by callers affect clause selection.
	 */
	public List<ClausePropertyEntity> getClauseProperties() {
		return clauseProperties;
	}

	public void addClauseProperty(ClausePropertyEntity clauseProperty) {
		clauseProperties.add(clauseProperty);
	}

	/**
	 * Appends one clause per index only when all five lists have an entry there; for example 3
	 * names with only 2 values give 2 clauses, and the third name is dropped.
	 */
	public void setClausePropertiesFromModel(List<String> clausePropertyNames, List<Integer> clausePropertyTypes,
			List<AllowancePropertyIntroducerComponentModel.IClauseOperator> clausePropertyOperators, List<Boolean> clausePropertyValuesIsReference,
			List<Object> clausePropertyValues) {
		if (!Utilities.isEmpty(clausePropertyNames)) {
			for (int i = 0; i < clausePropertyNames.size(); i++) {
				
				if (clausePropertyTypes.size() > i && clausePropertyOperators.size() > i
						&& clausePropertyValuesIsReference.size() > i && clausePropertyValues.size() > i) {
					clauseProperties.add(new ClausePropertyEntity(clausePropertyNames.get(i), clausePropertyTypes.get(i), clausePropertyOperators.get(i),
							clausePropertyValuesIsReference.get(i), clausePropertyValues.get(i)));
				}
				
			}
		}
	}
	
	/**
	 * Variant taking BigDecimal codes and String flags, in the form the getters below produce.
	 * Reading stops at the first null name; a null type becomes 1 and a null operator code leaves
	 * the operator null. Every other list must be at least as long as the names read, otherwise
	 * get throws IndexOutOfBoundsException.
	 */
	public void setClauseProperties(List<String> clausePropertyNames, List<BigDecimal> clausePropertyTypes,
			List<BigDecimal> clausePropertyOperators, List<String> clausePropertyValuesIsReference,
			List<Object> clausePropertyValues) {
		if (!Utilities.isEmpty(clausePropertyNames)) {
			
			IClauseOperatorEntity operator = null;
			for (int i = 0; i < clausePropertyNames.size(); i++) {
				String propertyName = clausePropertyNames.get(i);
				if(propertyName == null){
					break;
				}
				BigDecimal propertyType = clausePropertyTypes.get(i);
				BigDecimal propertyOperator = clausePropertyOperators.get(i);
				// Boolean.valueOf gives true only for "true" in any case; null or any other text
				// becomes false.
				Boolean propertyValueIsReference = Boolean.valueOf(clausePropertyValuesIsReference.get(i));
				Object propertyValue = clausePropertyValues.get(i);
				operator = null;
				int type = propertyType != null ? propertyType.intValue() :  1;
				if (propertyOperator != null) {
					// The operator is looked up from its id together with the clause type, so the
					// same id can depend on the type.
					operator =  ClausePropertyEntity.getClauseOperatorFromId(propertyOperator.intValue(), type);
				}
				clauseProperties.add(new ClausePropertyEntity(propertyName, type, operator,
						propertyValueIsReference, propertyValue));			
			}
		}
	}

	/**
	 * Each of these getters builds a fresh list in clause order, so index i across names, types,
	 * operators, reference flags and values describes one clause, in the shape setClauseProperties
	 * reads back.
	 */
	public List<String> getClausePropertyNames() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < clauseProperties.size(); i++) {
			ClausePropertyEntity cp = clauseProperties.get(i);
			result.add(cp.getName());
		}
		return result;
	}

	public List<BigDecimal> getClausePropertyTypes() {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		for (int i = 0; i < clauseProperties.size(); i++) {
			ClausePropertyEntity cp = clauseProperties.get(i);
			result.add(BigDecimal.valueOf(cp.getType()));
		}
		return result;
	}

	public List<BigDecimal> getClausePropertyOperators() {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		for (int i = 0; i < clauseProperties.size(); i++) {
			ClausePropertyEntity cp = clauseProperties.get(i);
			result.add(BigDecimal.valueOf(cp.getOperator().getId()));
		}
		return result;
	}

	public List<String> getClausePropertyValuesIsReference() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < clauseProperties.size(); i++) {
			ClausePropertyEntity cp = clauseProperties.get(i);
			// Flags are written as "true" or "false", which setClauseProperties parses back
			// through Boolean.valueOf.
			result.add(cp.isReferenceValue().toString());
		}
		return result;
	}

	public List<Object> getClausePropertyValues() {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < clauseProperties.size(); i++) {
			ClausePropertyEntity cp = clauseProperties.get(i);
			result.add(cp.getValue());
		}
		return result;
	}

	public List<GeneratedPropertyEntity> getGeneratedProperties() {
		return generatedProperties;
	}

	public void addGeneratedProperty(GeneratedPropertyEntity generatedProperty) {
		generatedProperties.add(generatedProperty);
	}

	/**
	 * Same index rule as for clauses: an entry is added only where types, operators and origins
	 * all have index i; the rest are dropped.
	 */
	public void setGeneratedPropertiesFromModel(List<String> generatedPropertyNames,
			List<Integer> generatedPropertyTypes, List<AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator> generatedPropertyOperators,
			List<String> generatedPropertyOrigins) {
		if (!Utilities.isEmpty(generatedPropertyNames)) {
			for (int i = 0; i < generatedPropertyNames.size(); i++) {
				
				if (generatedPropertyTypes.size() > i && generatedPropertyOperators.size() > i
						&& generatedPropertyOrigins.size() > i) {
					generatedProperties.add(new GeneratedPropertyEntity(generatedPropertyNames.get(i),
							generatedPropertyTypes.get(i), generatedPropertyOperators.get(i),
							generatedPropertyOrigins.get(i)));
				}
				
			}
		}
	}
	
	/**
	 * Reading stops at the first null name; a null type defaults to 1 and a null operator code
	 * leaves the operator null.
	 */
	public void setGeneratedProperties(List<String> generatedPropertyNames,
			List<BigDecimal> generatedPropertyTypes, List<BigDecimal> generatedPropertyOperators,
			List<String> generatedPropertyOrigins) {
		if (!Utilities.isEmpty(generatedPropertyNames)) {
			
			AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator operator = null;
			for (int i = 0; i < generatedPropertyNames.size(); i++) {
				String propertyName = generatedPropertyNames.get(i);
				if(propertyName == null){
					break;
				}
				BigDecimal propertyType = generatedPropertyTypes.get(i);
				BigDecimal propertyOperator = generatedPropertyOperators.get(i);
				String propertyOrigin = generatedPropertyOrigins.get(i);
				operator = null;
				int type = propertyType != null ? propertyType.intValue() :  1;
				if (propertyOperator != null) {
					operator =  AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator.getOperatorFromId(propertyOperator.intValue());
				}
				generatedProperties.add(new GeneratedPropertyEntity(propertyName, type, operator,
						propertyOrigin));			
			}
		}
	}

	/**
	 * Fresh lists in generated-property order; index i across these getters describes one entry,
	 * in the shape setGeneratedProperties reads back.
	 */
	public List<String> getGeneratedPropertyNames() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < generatedProperties.size(); i++) {
			GeneratedPropertyEntity cp = generatedProperties.get(i);
			result.add(cp.getName());
		}
		return result;
	}

	public List<BigDecimal> getGeneratedPropertyTypes() {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		for (int i = 0; i < generatedProperties.size(); i++) {
			GeneratedPropertyEntity cp = generatedProperties.get(i);
			result.add(BigDecimal.valueOf(cp.getType()));
		}
		return result;
	}

	public List<BigDecimal> getGeneratedPropertyOperators() {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		for (int i = 0; i < generatedProperties.size(); i++) {
			GeneratedPropertyEntity cp = generatedProperties.get(i);
			result.add(BigDecimal.valueOf(cp.getOperator().getId()));
		}
		return result;
	}

	public List<String> getGeneratedPropertyOrigins() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < generatedProperties.size(); i++) {
			GeneratedPropertyEntity cp = generatedProperties.get(i);
			result.add(cp.getOrigin());
		}
		return result;
	}

	private boolean includeRootContractAllowances;
	private String allowanceCountProperty;
	private PropertyGlobalContext.GlobalPropertyDescription allowanceCountPropertyId;
	private List<ClausePropertyEntity> clauseProperties = new ArrayList<ClausePropertyEntity>();
	private List<GeneratedPropertyEntity> generatedProperties = new ArrayList<GeneratedPropertyEntity>();

	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		AllowancePropertyIntroducerComponentModel propertyIntroducerModel = (AllowancePropertyIntroducerComponentModel) model;
		// The clause and generated lists are appended to, so initializing the same entity twice
		// adds every entry a second time.
		super.initialize(model, builder);
		includeRootContractAllowances = propertyIntroducerModel.isIncludeRootContractAllowances();
		// Routed through the setter so allowanceCountPropertyId is resolved together with the
		// name.
		setAllowanceCountProperty(propertyIntroducerModel.getAllowanceCountProperty());
		setClausePropertiesFromModel(propertyIntroducerModel.getClausePropertyNames(),
				propertyIntroducerModel.getClausePropertyTypes(), propertyIntroducerModel.getClausePropertyOperators(),
				propertyIntroducerModel.getClausePropertyValuesIsReference(), propertyIntroducerModel
						.getClausePropertyValues());

		setGeneratedPropertiesFromModel(propertyIntroducerModel.getGeneratedPropertyNames(),
				propertyIntroducerModel.getGeneratedPropertyTypes(),
				propertyIntroducerModel.getGeneratedPropertyOperators(),
				propertyIntroducerModel.getGeneratedPropertyOrigins());
	}

	@Override
	public XMLMarshallable export() {
		AllowancePropertyIntroducerComponentModel model = new AllowancePropertyIntroducerComponentModel();
		super.export(model);
		model.setIncludeRootContractAllowances(includeRootContractAllowances);
		model.setAllowanceCountProperty(allowanceCountProperty);
		// Each clause and generated property is handed to the model as its separate parts, in list
		// order.
		for (int i = 0; i < clauseProperties.size(); i++) {
			ClausePropertyEntity cp = clauseProperties.get(i);
			model.addClauseProperty(cp.getName(), cp.getType(), cp.getOperator(), cp.isReferenceValue(), cp.getValue());
		}
		for (int i = 0; i < generatedProperties.size(); i++) {
			GeneratedPropertyEntity gp = generatedProperties.get(i);
			model.addGeneratedProperty(gp.getName(), gp.getType(), gp.getOperator(), gp.getOrigin());
		}

		return model;
	}

	@Override
	public void rate(RatingContext ratingContext, ILineItem lineItem) throws InvalidRatingContextException {

		// Get current properties and allowances from ratingContext
		IAllowanceManager allowanceManager = ratingContext.getRatingContextProvider().getAllowanceManager();
		// The transaction wraps selection and property generation only; sub component rating runs
		// after it has ended.
		IAllowanceContextTransaction transaction = allowanceManager.getAllowanceContextTransaction();

		transaction.begin();
		// The count is written before generated properties, and is 0 when nothing is selected; an
		// InvalidRatingContextException from generateProperties skips sub component rating.
		try {

		// Select allowances for the clause
		List<IAllowance> selectedAllowances = selectAllowances(allowanceManager, ratingContext);

		// Insert number of selected allowances
		ratingContext.setProperty(allowanceCountPropertyId, new BigDecimal(selectedAllowances.size()));

		// Generate properties
		generateProperties(selectedAllowances, allowanceManager, ratingContext);


		} finally {
			// The transaction is ended with rollback, not commit, whether the steps above
			// succeeded or threw.
			transaction.rollback();
		}

		// Allow sub components to be rated.
		getRateComponents().get(0).rate(ratingContext, lineItem);
	}

	/**
	 * Only root contract allowances are configurable here; root product and sub contract
	 * allowances are never requested. Each fetched allowance is built for the context's date and
	 * currency in PROPERTY context, then kept if every clause accepts it. For example, with
	 * clauses A and B, an allowance that A accepts but B rejects is dropped.
	 */
	List<IAllowance> selectAllowances(IAllowanceManager allowanceManager, RatingContext ratingContext) {

		// 1. Get allowances

		List<IAllowance> allowances = allowanceManager.getAvailableAllowances(
				includeRootContractAllowances, // Get root contract allowances?
				false, // get root product allowances?
				false); // get sub contract allowances?

		// Every fetched allowance is built, including those the clauses later reject.
		for (IAllowance allowance : allowances) {
			// build the allowance for the current rating date and currency
			allowance.build(null, ratingContext.getDate(), ratingContext.getCurrencyCode(), ratingContext, IAllowance.AllowanceContext.PROPERTY);
		}
		// 2. Select allowances
		List<IAllowance> selectedAllowances = new ArrayList<IAllowance>();
		if (Utilities.isEmpty(getClauseProperties())) {
			// With no clauses the manager's own list is returned, not a copy.
			selectedAllowances = allowances;
		} else {
			for (Iterator iterator = allowances.iterator(); iterator.hasNext();) {
				IAllowance allo = (IAllowance) iterator.next();
				if ( checkClauses(allo, getClauseProperties(), ratingContext)) {
					selectedAllowances.add(allo);
				}
			}
		}
		return selectedAllowances;
	}

	/**
	 * Logical AND over the clauses, returning false at the first rejection; an empty list accepts
	 * every allowance.
	 */
	private boolean checkClauses(IAllowance allowance, List<ClausePropertyEntity> clausePropertyList, RatingContext ratingContext) {
		// Test every element of clausePropertyList 
		for (ClausePropertyEntity clauseProperty : clausePropertyList) {
			if (!clauseProperty.accept(allowance, ratingContext)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For each generated property, works out a default from the origin prefix, then collects one
	 * value per selected allowance. It sets the result of getGeneratedPropertyValue(values,
	 * default) under the property's description.
	 */
	private void generateProperties(List<IAllowance> selectedAllowances, IAllowanceManager allowanceManager,
			RatingContext ratingContext) throws InvalidRatingContextException {
		for (Iterator iter = getGeneratedProperties().iterator(); iter.hasNext();) {
			GeneratedPropertyEntity generatedProperty = (GeneratedPropertyEntity) iter.next();

			String originProperty = generatedProperty.getOrigin();

			List<Object> values = new ArrayList<Object>();

			Object defaultValue = null;
			// A "p." origin names a parameter: type 2 takes its default from the date parameter
			// getter and type 0 from the number parameter getter. Any other type leaves the
			// default null and fails below. For example, origin "p.limit" with type 0 reads number
			// parameter "limit".
			if (originProperty.startsWith("p.")) { //parameter
				String parameterName = originProperty.substring("p.".length());
				if(generatedProperty.getType() == 2){
					defaultValue = allowanceManager.getAllowanceInterfaceDateParameter(parameterName);
				}else if(generatedProperty.getType() == 0){
					defaultValue = allowanceManager.getAllowanceInterfaceNumberParameter(parameterName);
				}

			} else if (originProperty.startsWith("c.")) { //counter
				String counterName = originProperty.substring("c.".length());
				defaultValue = allowanceManager.getAllowanceInterfaceCounter(counterName);
			} else if ("a.a".equals(originProperty)||
					"a.e".equals(originProperty)) { //start or end date of allowance
				defaultValue = RatingContextDescription.DATE_MAX_VALUE;
			} else if ("a.i".equals(originProperty)) { //ID of allowance
				defaultValue = BigDecimal.valueOf(-1);
			}

			// A null default is a configuration error raised before any allowance is read. It
			// comes from an unrecognised origin, a "p." type other than 0 or 2, or a manager
			// getter returning null.
			if (defaultValue == null) {
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
				"Invalid generated property: " + originProperty);
			}

			for (Iterator iterator = selectedAllowances.iterator(); iterator.hasNext();) {
				IAllowance allo = (IAllowance) iterator.next();
				// "a.a" and "a.e" add the validity start or end only when it is not null, so
				// values can hold fewer entries than there are selected allowances.
				if ("a.a".equals(originProperty)) {
					if (allo.getValidityPeriod().getStart() != null) {
						values.add(allo.getValidityPeriod().getStart());
					}
				} else if ("a.e".equals(originProperty)) {
					if (allo.getValidityPeriod().getEnd() != null) {
						values.add(allo.getValidityPeriod().getEnd());
					}
				} else if ("a.i".equals(originProperty)) {
					// The allowance id is added as a BigDecimal, matching the -1 default used for
					// this origin.
					values.add(BigDecimal.valueOf(allo.getId()));
				} else if (originProperty.startsWith("p.")) {
					// Parameter and counter values are read from each allowance under the name
					// after the two-character prefix.
					values.add(allo.getParameter(originProperty.substring("p.".length())).getValue());
				} else if (originProperty.startsWith("c.")) {
					values.add(allo.getCounter(originProperty.substring("c.".length())).getValue());
				} else {
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
					"Invalid generated property: " + originProperty);
				}
			}

			// With no allowances selected, values is empty and getGeneratedPropertyValue receives
			// only the default to work with.
			ratingContext.setProperty(generatedProperty.getGeneratedPropertyDescription(), generatedProperty
					.getGeneratedPropertyValue(values, defaultValue));
		}
	}


}
