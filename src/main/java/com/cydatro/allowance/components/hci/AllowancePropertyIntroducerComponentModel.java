/*
 * Holds the settings of a rating component that has at most one child: a flag for including root
 * contract allowances, the name of an allowance count property, a set of clause rules and a set of
 * generated properties. The clause rules and the generated properties are each kept as parallel
 * lists, where index i across every list of one set describes one entry. addChild fills the lists
 * from XML "property" children one list at a time, and marshal writes them back under the same
 * names. checkValidity tests that the lists line up and that their entries are complete, and then
 * defers to the child. getContext gives the child its parent's context with the count property and
 * the generated properties added as computed entries.
 */
package com.cydatro.allowance.components.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AllowancePropertyIntroducerComponentModel extends RateComponentModel {

	//	 Includes root contract contextual allowances in the sub contract context
	private boolean includeRootContractAllowances;
	
	/**
	 * checkValidity rejects an empty value, and getContext describes it to the child as a computed
	 * property with type code 0.
	 */
	private String allowanceCountProperty;
	
	// Clause properties
	private List<String> clausePropertyNames = new ArrayList<String>();
	private List<Integer> clausePropertyTypes = new ArrayList<Integer>();
	private List<IClauseOperator> clausePropertyOperators = new ArrayList<IClauseOperator>();
	/**
	 * When an entry is true, the value at the same index is a String that names a context property
	 * rather than a literal.
	 */
	private List<Boolean> clausePropertyValuesIsReference = new ArrayList<Boolean>();
	/**
	 * marshal writes these as Date, BigDecimal or String depending on their runtime class.
	 */
	private List<Object> clausePropertyValues = new ArrayList<Object>();

	
	public static final String COMPONENT_TYPE = "allowancePropertyIntroducer";

	public static final String INCLUDE_ROOT_CONTRACT_ALLOWANCES_PROPERTY = "includeRootContractAllowances";
	public static final String ALLOWANCE_COUNT_PROPERTY_NAME = "allowance.count.property.name";
	
	public static final String CLAUSE_PROPERTY_NAME = "clause.property.name";
	public static final String CLAUSE_PROPERTY_TYPE = "clause.property.type";
	public static final String CLAUSE_PROPERTY_OPERATOR = "clause.property.operator";
	public static final String CLAUSE_PROPERTY_VALUE_IS_REFERENCE = "clause.property.value.is.reference";
	public static final String CLAUSE_PROPERTY_VALUE = "clause.property.value";

	public boolean isIncludeRootContractAllowances() {
		return includeRootContractAllowances;
	}

	public void setIncludeRootContractAllowances(boolean includeRootContractAllowances) {
		this.includeRootContractAllowances = includeRootContractAllowances;
	}

	public String getAllowanceCountProperty() {
		return allowanceCountProperty;
	}

	public void setAllowanceCountProperty(String allowanceCountProperty) {
		this.allowanceCountProperty = allowanceCountProperty;
	}

	/**
	 * Appends one entry to each of the five lists, so entries added through this method stay
	 * aligned by index.
	 */
	public void addClauseProperty(String propertyName, int type, IClauseOperator operator, Boolean isReference, Object value) {
		clausePropertyNames.add(propertyName);
		clausePropertyTypes.add(type);
		clausePropertyOperators.add(operator);
		clausePropertyValuesIsReference.add(isReference);
		clausePropertyValues.add(value);
	}

	/**
	 * Each getter returns a read-only view, so callers can change the lists only through the add,
	 * set and clear methods.
	 */
	public List<String> getClausePropertyNames() {
		return Collections.unmodifiableList(clausePropertyNames);
	}

	public List<Integer> getClausePropertyTypes() {
		return Collections.unmodifiableList(clausePropertyTypes);
	}

	public List<IClauseOperator> getClausePropertyOperators() {
		return Collections.unmodifiableList(clausePropertyOperators);
	}

	public List<Boolean> getClausePropertyValuesIsReference() {
		return Collections.unmodifiableList(clausePropertyValuesIsReference);
	}

	public List<Object> getClausePropertyValues() {
		return Collections.unmodifiableList(clausePropertyValues);
	}

	/**
	 * Changes nothing unless the index is in range for both lists and the clause at that index is
	 * marked as a reference; an out-of-range index or a literal clause is ignored without error.
	 */
	public void setClausePropertyValue(int index, String propertyName) {
		if (index < 0 || index >= this.clausePropertyValuesIsReference.size() || index >= this.clausePropertyValues.size() || !this.clausePropertyValuesIsReference.get(index)) { return; }
		this.clausePropertyValues.set(index, propertyName);
	}

	// Generated properties
	private List<String> generatedPropertyNames = new ArrayList<String>();
	private List<Integer> generatedPropertyTypes = new ArrayList<Integer>();
	private List<GeneratedPropertyOperator> generatedPropertyOperators = new ArrayList<GeneratedPropertyOperator>();
	private List<String> generatedPropertyOrigins = new ArrayList<String>();

	public static final String GENERATED_PROPERTY_NAME = "generated.property.name";
	public static final String GENERATED_PROPERTY_TYPE = "generated.property.type";
	public static final String GENERATED_PROPERTY_OPERATOR = "generated.property.operator";
	public static final String GENERATED_PROPERTY_ORIGIN = "generated.property.origin";

	public void addGeneratedProperty(String propertyName, int type, GeneratedPropertyOperator operator, String origin) {
		generatedPropertyNames.add(propertyName);
		generatedPropertyTypes.add(type);
		generatedPropertyOperators.add(operator);
		generatedPropertyOrigins.add(origin);
	}

	public List<String> getGeneratedPropertyNames() {
		return Collections.unmodifiableList(generatedPropertyNames);
	}

	public List<Integer> getGeneratedPropertyTypes() {
		return Collections.unmodifiableList(generatedPropertyTypes);
	}

	public List<GeneratedPropertyOperator> getGeneratedPropertyOperators() {
		return Collections.unmodifiableList(generatedPropertyOperators);
	}

	public List<String> getGeneratedPropertyOrigins() {
		return Collections.unmodifiableList(generatedPropertyOrigins);
	}

	/**
	 * Empties all nine lists but leaves the flag and the count property name unchanged.
	 */
	public void clearProperties() {
		clausePropertyNames.clear();
		clausePropertyOperators.clear();
		clausePropertyTypes.clear();
		clausePropertyValues.clear();
		clausePropertyValuesIsReference.clear();
		generatedPropertyNames.clear();
		generatedPropertyOperators.clear();
		generatedPropertyTypes.clear();
		generatedPropertyOrigins.clear();
	}

	@Override
	public int getMaxChildCount() {
		// Only child 0 is used, by both checkValidity and marshalling.
		return 1;
	}

	@Override
	public boolean checkValidity() {
		// The parent's context is used here, not the one from this class's getContext, so a
		// reference value cannot name a generated property.
		RatingContextDescription context = this.parent.getContext(this);
		if (this.getChildAt(0) == null) { return false; }
		// Checks run in order, and the method returns at the first failure.
		if (Utilities.isEmpty(allowanceCountProperty)) { return false; }
		// Clause rules
		if (!(this.clausePropertyNames.size() == this.clausePropertyTypes.size() &&
				this.clausePropertyNames.size() == this.clausePropertyOperators.size() &&
				this.clausePropertyNames.size() == this.clausePropertyValuesIsReference.size() &&
				this.clausePropertyNames.size() == this.clausePropertyValues.size())) { return false; }
		// Clause rules details
		for (int i = 0; i < this.clausePropertyNames.size(); i++) {
			if (Utilities.isEmpty(this.clausePropertyNames.get(i)) || 
					this.clausePropertyTypes.get(i) == null ||
					this.clausePropertyOperators.get(i) == null ||
					this.clausePropertyValuesIsReference.get(i) == null ||
					this.clausePropertyValues.get(i) == null) { return false; }
			// A reference value must name a property that the parent context accepts, through
			// isPropertyValid, for the clause's type code.
			if (this.clausePropertyValuesIsReference.get(i) && !context.isPropertyValid((String) this.clausePropertyValues.get(i), this.clausePropertyTypes.get(i))) { return false; }
		}
		// Generated property
		if (!(this.generatedPropertyNames.size() == this.generatedPropertyTypes.size() &&
				this.generatedPropertyNames.size() == this.generatedPropertyOperators.size() &&
				this.generatedPropertyNames.size() == this.generatedPropertyOrigins.size())) { return false; }
		// Generated property details
		for (int i = 0; i < this.generatedPropertyNames.size(); i++) {
			// A null operator here comes from getOperatorFromString finding no matching name while
			// the XML was read.
			if (Utilities.isEmpty(this.generatedPropertyNames.get(i)) ||
					this.generatedPropertyTypes.get(i) == null ||
					this.generatedPropertyOperators.get(i) == null ||
					Utilities.isEmpty(this.generatedPropertyOrigins.get(i))) { return false; }
		}
		// The child decides the result only after all of this component's own checks have passed.
		return this.getChildAt(0).checkValidity();
	}
	
	@Override
	public RatingContextDescription getContext(ContextualNode child) {
		// The child argument is not used; every child sees the same added entries.
		RatingContextDescription context = this.parent.getContext(this);
		// Adds allowance count property to context
		if (!Utilities.isEmpty(allowanceCountProperty)) {
			PropertyDescriptionModel pdm = new PropertyDescriptionModel(allowanceCountProperty, null, 0);
			context.setPropertyDescription(pdm, DetailCategory.COMPUTED);
		}
		// Adds generated properties to the context
		for (int i = 0; i < this.generatedPropertyNames.size(); i++) {
			// Generated entries with an empty name are skipped rather than described.
			if (!Utilities.isEmpty(this.generatedPropertyNames.get(i))) {
				PropertyDescriptionModel pdm = new PropertyDescriptionModel(this.generatedPropertyNames.get(i), null, this.generatedPropertyTypes.get(i).intValue());
				context.setPropertyDescription(pdm, DetailCategory.COMPUTED);
			}
		}
		return context;
	}
	
	@Override
	public void addChild(String tagName, XMLMarshallable child) {
		// Each known property name appends to, or sets, its own field; unknown property names are
		// ignored, and tags other than "property" go to the superclass.
		if ("property".equals(tagName)) {
			ComponentProperty property = (ComponentProperty) child;
			String propName = property.getName();
			if (INCLUDE_ROOT_CONTRACT_ALLOWANCES_PROPERTY.equals(propName)) {
				this.includeRootContractAllowances = Boolean.valueOf(property.getStringValue());
			} else if (ALLOWANCE_COUNT_PROPERTY_NAME.equals(propName)) {
				this.allowanceCountProperty = property.getStringValue();
			} else if (CLAUSE_PROPERTY_NAME.equals(propName)) {
				this.clausePropertyNames.add(property.getStringValue());
			} else if (CLAUSE_PROPERTY_TYPE.equals(propName)) {
				// getType maps "number" to 0 and "date" to 2; any other text, including null,
				// becomes 1.
				this.clausePropertyTypes.add(getType(property.getStringValue()));
			} else if (CLAUSE_PROPERTY_OPERATOR.equals(propName)) {
				// The operator is resolved against the type of the most recently added clause
				// name, so within each clause the name and type must come before the operator, or
				// get fails with an index error. For example, name "zone", then type "string",
				// then operator "startsWith" gives StringClauseOperator.STARTS_WITH, while an
				// unmatched operator name gives null.
				IClauseOperator operator = getClauseOperatorFromName(property.getStringValue(), this.clausePropertyTypes.get(this.clausePropertyNames.size() - 1));
				this.clausePropertyOperators.add(operator);
			} else if (CLAUSE_PROPERTY_VALUE_IS_REFERENCE.equals(propName)) {
				this.clausePropertyValuesIsReference.add(Boolean.valueOf(property.getBooleanValue()));
			} else if (CLAUSE_PROPERTY_VALUE.equals(propName)) {
				// The raw value object is kept as it is, with no conversion by type code.
				this.clausePropertyValues.add(property.getValue());
			} else if (GENERATED_PROPERTY_NAME.equals(propName)) {
				this.generatedPropertyNames.add(property.getStringValue());
			} else if (GENERATED_PROPERTY_TYPE.equals(propName)) {
				this.generatedPropertyTypes.add(getType(property.getStringValue()));
			} else if (GENERATED_PROPERTY_OPERATOR.equals(propName)) {
				// Returns null when the text matches none of "greatest", "lowest" or "sum".
				GeneratedPropertyOperator operator = GeneratedPropertyOperator.getOperatorFromString(property.getStringValue());
				this.generatedPropertyOperators.add(operator);
			} else if (GENERATED_PROPERTY_ORIGIN.equals(propName)) {
				this.generatedPropertyOrigins.add(property.getStringValue());
			}
		} else {
			super.addChild(tagName, child);
		}
	}

	@Override
	public void marshal(XMLOutputter output) {
		// Writes the properties under the same names that addChild reads, so the output can be
		// read back into an equal model.
		output.startTag("component");
		output.addAttribute("name", this.name);
		output.addAttribute("description", this.description);
		output.addAttribute("type", COMPONENT_TYPE);

		ComponentProperty.marshal(output, INCLUDE_ROOT_CONTRACT_ALLOWANCES_PROPERTY, String.valueOf(this.includeRootContractAllowances));
		ComponentProperty.marshal(output, ALLOWANCE_COUNT_PROPERTY_NAME, this.allowanceCountProperty);

		for (int index = 0; index < this.clausePropertyNames.size(); index++) {
			// A clause is written only when every parallel list has an entry at this index; for
			// example, with 3 names and 2 values, only indexes 0 and 1 are written.
			if (this.clausePropertyTypes.size() > index && this.clausePropertyOperators.size() > index && this.clausePropertyValuesIsReference.size() > index && this.clausePropertyValues.size() > index) {
				ComponentProperty.marshal(output, CLAUSE_PROPERTY_NAME, this.clausePropertyNames.get(index));
				ComponentProperty.marshal(output, CLAUSE_PROPERTY_TYPE, getTypeValue(this.clausePropertyTypes.get(index)));
				IClauseOperator operator = this.clausePropertyOperators.get(index);
				ComponentProperty.marshal(output, CLAUSE_PROPERTY_OPERATOR, (operator == null ? null : operator.getPrettyName()));
				ComponentProperty.marshal(output, CLAUSE_PROPERTY_VALUE_IS_REFERENCE, this.clausePropertyValuesIsReference.get(index).booleanValue());
				// The value overload is chosen by runtime class, and a value that is neither a
				// Date nor a BigDecimal is cast to String.
				if (this.clausePropertyValues.get(index) instanceof Date) ComponentProperty.marshal(output, CLAUSE_PROPERTY_VALUE, (Date) this.clausePropertyValues.get(index));
				else if(this.clausePropertyValues.get(index) instanceof BigDecimal) ComponentProperty.marshal(output, CLAUSE_PROPERTY_VALUE, (BigDecimal) this.clausePropertyValues.get(index));
				else ComponentProperty.marshal(output, CLAUSE_PROPERTY_VALUE, (String) this.clausePropertyValues.get(index));
			}
		}

		for (int index = 0; index < this.generatedPropertyNames.size(); index++) {
			// Uses the same rule as for clauses: trailing generated entries that are missing a
			// part are not written.
			if (this.generatedPropertyTypes.size() > index && this.generatedPropertyOperators.size() > index && this.generatedPropertyOrigins.size() > index) {
				ComponentProperty.marshal(output, GENERATED_PROPERTY_NAME, this.generatedPropertyNames.get(index));
				ComponentProperty.marshal(output, GENERATED_PROPERTY_TYPE, getTypeValue(this.generatedPropertyTypes.get(index)));
				GeneratedPropertyOperator operator = this.generatedPropertyOperators.get(index);
				ComponentProperty.marshal(output, GENERATED_PROPERTY_OPERATOR, operator == null ? null : operator.getPrettyName());
				ComponentProperty.marshal(output, GENERATED_PROPERTY_ORIGIN, this.generatedPropertyOrigins.get(index));
			}
		}

		// The child is written inside the component tag, after all of the properties.
		marshallChildren(output);

		output.endTag("component");
	}
	
	// Type codes: 0 = number, 1 = string, 2 = date
	private static Integer getType(String value) {
		// Null and any unrecognised text default to code 1.
		if (value == null) { return 1; }
		if ("number".equals(value)) { return 0; }
		if ("date".equals(value)) { return 2; }
		return 1;
	}
	
	/**
	 * Reverses getType: for example, "number" becomes 0 and then "number" again; null gives null,
	 * and any code outside 0 to 2 becomes "string".
	 */
	private static String getTypeValue(Integer type) {
		if (type == null) { return null; }
		switch (type) {
		case 0:
			return "number";

		case 1:
			return "string";
			
		case 2:
			return "date";
			
		default:
			return "string";
		}
	}

	/**
	 * prettyName is the text stored in XML; each type code has its own set of operators.
	 */
	public interface IClauseOperator {
		public String getPrettyName();
		public int getId();
	}
	
	public enum StringClauseOperator implements IClauseOperator {
		/**
		 * Ids start at 0 in each operator enum and overlap between them, so an id alone does not
		 * identify an operator without its type code.
		 */
		EQUALS("equals", 0), STARTS_WITH("startsWith", 1), ENDS_WITH("endsWith", 2), CONTAINS("contains", 3);

		private String prettyName;
		private int id;
		
		private StringClauseOperator(String prettyName, int id) {
			this.prettyName = prettyName;
			this.id = id;
		}
		
		public String getPrettyName() {
			return prettyName;
		}

		public int getId() {
			return id;
		}
	}
	
	public enum DateClauseOperator implements IClauseOperator {
		EQUALS("equals", 0), BEFORE("before", 1), AFTER("after", 2), BEFORE_OR_EQUALS("beforeOrEquals", 3), AFTER_OR_EQUALS("afterOrEquals", 4);

		private String prettyName;
		private int id;
		
		private DateClauseOperator(String prettyName, int id) {
			this.prettyName = prettyName;
			this.id = id;
		}
		
		public String getPrettyName() {
			return prettyName;
		}

		public int getId() {
			return id;
		}
	}
	
	public enum NumberClauseOperator implements IClauseOperator {
		EQUALS("equals", 0), GREATER_THAN("greaterThan", 1), LOWER_THAN("lowerThan", 2), GREATER_THAN_OR_EQUAL_TO("greaterThanOrEqualTo", 3), LOWER_THAN_OR_EQUAL_TO("lowerThanOrEqualTo", 4);

		private String prettyName;
		private int id;
		
		private NumberClauseOperator(String prettyName, int id) {
			this.prettyName = prettyName;
			this.id = id;
		}
		
		public String getPrettyName() {
			return prettyName;
		}

		public int getId() {
			return id;
		}
	}
	
	/**
	 * Both lookups scan the values in order and return null when nothing matches.
	 */
	public enum GeneratedPropertyOperator {
		GREATEST("greatest", 0), LOWEST("lowest", 1), SUM("sum", 2);
		
		private String prettyName;
		private int id;
		
		private GeneratedPropertyOperator(String prettyName, int id) {
			this.prettyName = prettyName;
			this.id = id;
		}
		
		public static GeneratedPropertyOperator getOperatorFromString(String operatorName) {
			for (GeneratedPropertyOperator operator: GeneratedPropertyOperator.values()) {
				if (operator.getPrettyName().equals(operatorName)) { return operator; }
			}
			return null;
		}
		
		public static GeneratedPropertyOperator getOperatorFromId(int id) {
			for (GeneratedPropertyOperator operator: GeneratedPropertyOperator.values()) {
				if (operator.getId() == id) { return operator; }
			}
			return null;
		}

		public String getPrettyName() {
			return prettyName;
		}

		public int getId() {
			return id;
		}
	}
	
	/**
	 * Picks the operator enum from the type code and matches on prettyName, searching string
	 * operators for any unknown code. For example, "before" with type 0 returns null because
	 * number operators have no "before", while "equals" exists in every set.
	 */
	public static IClauseOperator getClauseOperatorFromName(String operatorName, int type) throws IllegalArgumentException {
		switch (type) {
		case 0:
			for (NumberClauseOperator operator: NumberClauseOperator.values()) {
				if (operator.getPrettyName().equals(operatorName)) { return operator; }
			}
			break;

		case 1:
			for (StringClauseOperator operator: StringClauseOperator.values()) {
				if (operator.getPrettyName().equals(operatorName)) { return operator; }
			}
			break;
		case 2:
			for (DateClauseOperator operator: DateClauseOperator.values()) {
				if (operator.getPrettyName().equals(operatorName)) { return operator; }
			}
			break;
		default:
			for (StringClauseOperator operator: StringClauseOperator.values()) {
				if (operator.getPrettyName().equals(operatorName)) { return operator; }
			}
			break;
		}
		return null;
	}
}
