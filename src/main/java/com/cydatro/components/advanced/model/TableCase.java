package com.cydatro.components.advanced.model;

import com.cydatro.pnr.domain.PropertyGlobalContext;

/**
 * A class holding a case of 'match a value' in the definition of a
 * 'table based assignement of property' component. This class encapsulates
 * a comparison between a given property and a reference value. If the
 * comparison is true, another property value is assigned with
 * a given reference value.
 */
public class TableCase {

    /**
     * Constant representing an empty comparison/assignement
     */
    public static final int NO_OP = 0;

    /**
     * Constant representing the equal comparison operator.
     */
    public static final int EQ = 1;

    /**
     * Constant representing the greater than comparison operator.
     */
    public static final int GR = 2;

    /**
     * Constant representing the lesser than comparison operator.
     */
    public static final int LE = 3;

    /**
     * Constant representing the greater or equal comparison operator.
     */
    public static final int GEQ = 4;

    /**
     * Constant representing the lesser or equal comparison operator.
     */
    public static final int LEQ = 5;

    /**
     * Constant representing the prefix comparison operator.
     */
    public static final int PRE = 6;

    /**
     * Constant representing the suffix comparison operator.
     */
    public static final int SUF = 7;

    /**
     * Constant representing the substring comparison operator.
     */
    public static final int SUB = 8;

    protected int operator;
    protected String comparisonPropertyName;
    /**
     * Resolved from comparisonPropertyName by setComparisonPropertyName only. Assigning the name
     * field directly leaves this description out of step with the name.
     */
    protected PropertyGlobalContext.GlobalPropertyDescription comparisonPropertyNameId;
    /**
     * Held as a plain Object. Nothing here checks that it suits the operator or the compared
     * property.
     */
    protected Object comparisonPropertyValue;
    protected String propertyToSet;
    protected PropertyGlobalContext.GlobalPropertyDescription propertyToSetId;
    /**
     * Held as a plain Object. Nothing here checks its type against propertyToSet.
     */
    protected Object valueToSet;


    /**
     * Empty constructor.
     */
    public TableCase() {
    }


    /**
     * Complete constructor.
     *
     * @param operator The comparison operator. Possible values: the static
     * EQ, GR, LE, GEQ, LEQ, PRE, SUF, SUB and NO_OP static variables of this class.
     * @param comparisonPropertyName The name of the property to compare.
     * @param comparisonPropertyValue The reference value to compare with.
     * @param propertyToSet The name of the property which is assigned
     * if the comparison is true.
     * @param valueToSet The value which is assigned to propertyToSet
     * if the comparison is true.
     */
    public TableCase(int operator,
            String comparisonPropertyName,
            java.lang.Object comparisonPropertyValue,
            String propertyToSet,
            java.lang.Object valueToSet) {
        // Any int is accepted, including values outside the NO_OP to SUB constants.
        this.operator = operator;
        // The two names go through their setters so that their global property descriptions are
        // resolved at construction. Plain field assignment would leave both ids null.
        setComparisonPropertyName(comparisonPropertyName);
        this.comparisonPropertyValue = comparisonPropertyValue;
        setPropertyToSet(propertyToSet);
        this.valueToSet = valueToSet;
    }


    /**
     * Sets the comparison operator.
     *
     * @param operator The comparison operator. Possible values: the static
     * EQ, GR, LE, GEQ, LEQ, PRE, SUF, SUB and NO_OP static variables of this class.
     */
    public void setOperator(int operator) {
        // No range check is made, so a value outside NO_OP..SUB is stored as given.
        this.operator = operator;
    }


    /**
     * Gets the comparison operator.
     *
     * @return Returns the comparison operator. Possible values: the static
     * EQ, GR, LE, GEQ, LEQ, PRE, SUF, SUB and NO_OP static variables of this class.
     */
    public int getOperator() {
        return operator;
    }


    /**
     * Sets the name of the property to compare.
     *
     * @param comparisonPropertyName The name of the property to compare.
     */
    public void setComparisonPropertyName(String comparisonPropertyName) {
        this.comparisonPropertyName = comparisonPropertyName;
        // The description is looked up again on every call, so it always matches the last name
        // set.
        this.comparisonPropertyNameId =
                PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(comparisonPropertyName);
    }


    /**
     * Gets the name of the property to compare.
     *
     * @return Returns The name of the property to compare.
     */
    public String getComparisonPropertyName() {
        return comparisonPropertyName;
    }


    /**
     * Sets the reference value to compare with.
     *
     * @param comparisonPropertyValue The reference value to compare with.
     */
    public void setComparisonPropertyValue(java.lang.Object
            comparisonPropertyValue) {
        this.comparisonPropertyValue = comparisonPropertyValue;
    }


    /**
     * Gets the reference value to compare with.
     *
     * @return Returns the reference value to compare with.
     */
    public java.lang.Object getComparisonPropertyValue() {
        return comparisonPropertyValue;
    }


    /**
     * Gets the identifier of the property to compare.
     *
     * @return Returns the identifier of the property to compare.
     */
    public PropertyGlobalContext.GlobalPropertyDescription
            getComparisonPropertyNameId() {
        // Null after the empty constructor until setComparisonPropertyName is called.
        return comparisonPropertyNameId;
    }


    /**
     * Sets the name of the property which is assigned if the comparison
     * is true.
     *
     * @param propertyToSet The name of the property which is assigned
     * if the comparison is true.
     */
    public void setPropertyToSet(String propertyToSet) {
        this.propertyToSet = propertyToSet;
        // Looked up again on every call, so it always matches the last name set.
        this.propertyToSetId =
                PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyToSet);
    }


    /**
     * Gets the name of the property which is assigned if the comparison
     * is true.
     *
     * @return Returns the name of the property which is assigned
     * if the comparison is true.
     */
    public String getPropertyToSet() {
        return propertyToSet;
    }


    /**
     * Gets the identifier of the property which is assigned if the comparison
     * is true.
     *
     * @return Returns the identifier of the property which is assigned
     * if the comparison is true.
     */
    public PropertyGlobalContext.GlobalPropertyDescription
            getPropertyToSetId() {
        // Null after the empty constructor until setPropertyToSet is called.
        return propertyToSetId;
    }


    /**
     * Sets the value which is assigned to propertyToSet if the comparison
     * is true.
     *
     * @param valueToSet The value which is assigned to propertyToSet
     * if the comparison is true.
     */
    public void setValueToSet(java.lang.Object valueToSet) {
        this.valueToSet = valueToSet;
    }


    /**
     * Gets the value which is assigned to propertyToSet if the comparison
     * is true.
     *
     * @return Returns the value which is assigned to propertyToSet
     * if the comparison is true.
     */
    public java.lang.Object getValueToSet() {
        return valueToSet;
    }
}
