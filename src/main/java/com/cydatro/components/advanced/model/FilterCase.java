/*
 * Holds one case of a filter: an operator code, the name of the property the case writes, and a
 * comparison operand given as another property name or as a constant string. Each name setter also
 * resolves the name to a global property description and caches it in the matching Id field. The
 * name and its description therefore stay in step only when changed through those setters. Target
 * names are resolved as short names in the COMPUTED category, while comparison names are resolved
 * as full names.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.hci.DetailCategory;

public class FilterCase {

    /**
     * Operators are plain int codes. FilterModel.checkValidity accepts only 1 to 6, so NO_OP or
     * any other value makes the filter invalid.
     */
    public final static int NO_OP = 0;
    public final static int EQUALS = 1;
    public final static int STARTS_WITH = 2;
    public final static int ENDS_WITH = 3;
    public final static int CONTAINS = 4;
    public final static int REGEX = 5;
    public final static int REGEX_CAPTURING_GROUP = 6;

    protected String targetPropertyName;
    protected PropertyGlobalContext.GlobalPropertyDescription targetPropertyNameId;

    protected int operator;
    protected String comparisonPropertyName;
    protected PropertyGlobalContext.GlobalPropertyDescription comparisonPropertyNameId;
    protected String comparisonValue;

    /**
     * Leaves operator at 0 (NO_OP) and every name, description and value null. FilterModel creates
     * cases this way and fills them one property at a time.
     */
    public FilterCase() {
    }

    public FilterCase(int operator, String targetPropertyName,
                      String comparisonPropertyName, String comparisonValue) {
        super();
        this.operator = operator;
        // Setters are used for names so their descriptions get resolved; the constant value has no
        // derived field and is assigned directly.
        setTargetPropertyName(targetPropertyName);
        setComparisonPropertyName(comparisonPropertyName);
        this.comparisonValue = comparisonValue;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getOperator() {
        return this.operator;
    }

    public void setTargetPropertyName(String name) {
        this.targetPropertyName = name;
        // Resolved as a short name in the COMPUTED category, the same category under which
        // FilterModel.getContext registers target names.
        this.targetPropertyNameId = PropertyGlobalContext
                .getGlobalPropertyDescriptionFromShortName(
                        this.targetPropertyName, DetailCategory.COMPUTED);
    }

    public String getTargetPropertyName() {
        return this.targetPropertyName;
    }

    public void setComparisonPropertyName(String name) {
        this.comparisonPropertyName = name;
        // Unlike the target, the comparison name is resolved as a full name, with no category.
        comparisonPropertyNameId = PropertyGlobalContext
                .getGlobalPropertyDescriptionFromFullName(name);
    }

    public String getComparisonPropertyName() {
        return this.comparisonPropertyName;
    }

    public PropertyGlobalContext.GlobalPropertyDescription getComparisonPropertyNameId() {
        return this.comparisonPropertyNameId;
    }

    public void setComparisonValue(String value) {
        this.comparisonValue = value;
    }

    public String getComparisonValue() {
        return this.comparisonValue;
    }

    public PropertyGlobalContext.GlobalPropertyDescription getTargetPropertyNameId() {
        return this.targetPropertyNameId;
    }

}
