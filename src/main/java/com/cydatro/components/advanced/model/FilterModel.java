/*
 * Describes a component, marshalled with type "filter", that compares one property against an
 * ordered list of FilterCase entries. Each case has an operator, an operand and a target property;
 * the component also has an "otherwise" property and one successor. XML loading depends on order:
 * setAttributes clears the cases, a "casesNumber" property creates that many empty cases, then
 * indexed properties such as "operator2" fill the case at that index. marshal writes casesNumber
 * before the indexed fields, so its output reloads in that order. getContext adds the otherwise
 * name and the target names as computed properties for the successor.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FilterModel extends RateComponentModel {

    private String comparedPropertyName;
    private String otherwisePropertyName;

    /**
     * A case's list index equals the numeric suffix of its marshalled property names.
     */
    private List<FilterCase> filterCases;

    public FilterModel() {
        this(null, null);
    }

    /**
     * The second argument becomes the otherwise property name.
     */
    public FilterModel(String comparedPropertyName, String computedPropertyName) {
        super();
        this.comparedPropertyName = comparedPropertyName;
        this.otherwisePropertyName = computedPropertyName;
        this.filterCases = new Vector<FilterCase>();
    }

    public void setComparedPropertyName(String name) {
        this.comparedPropertyName = name;
    }

    public String getComparedPropertyName() {
        return this.comparedPropertyName;
    }

    public void setOtherwisePropertyName(String name) {
        this.otherwisePropertyName = name;
    }

    public String getOtherwisePropertyName() {
        return this.otherwisePropertyName;
    }

    public List<FilterCase> getFilterCases() {
        return this.filterCases;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cydatro.pnr.hci.RateComponentModel#getMaxChildCount()
     */
    @Override
    public int getMaxChildCount() {
        return 1;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cydatro.pnr.hci.RateComponentModel#checkValidity()
     */
    @Override
    public boolean checkValidity() {

        if (getName() == null || getName().equals(""))
            return false;

        // Names are checked against the parent's context, so the target and otherwise names this
        // component adds in getContext are not visible here. The compared property must be
        // non-empty and valid there, and an empty case list is rejected.
        RatingContextDescription context = parent.getContext(this);

        // Check comparedProperty
        if (comparedPropertyName == null
                || comparedPropertyName.equals("")
                || !context.isPropertyValid(comparedPropertyName, 5))
            return false;

        // Check filter cases
        if (filterCases.isEmpty())
            return false;

        for (int i = 0; i < filterCases.size(); i++) {

            FilterCase filterCase = filterCases.get(i);

            // Check target property name
            if (filterCase.getTargetPropertyName() == null
                    || filterCase.getTargetPropertyName().equals(""))
                return false;

            // Check operator
            switch (filterCase.getOperator()) {
                // EQUALS has no operand check, so an EQUALS case with neither comparison property
                // nor value still passes.
                case FilterCase.EQUALS:
                    break;

                // STARTS_WITH falls through and shares the ENDS_WITH and CONTAINS checks.
                case FilterCase.STARTS_WITH:

                case FilterCase.ENDS_WITH:
                case FilterCase.CONTAINS:

                    // Check second operand
                    if (filterCase.getComparisonValue() == null) {
                        // Without a constant, the comparison property must be set and valid. When
                        // a constant is set, the property name is not checked at all.
                        if (filterCase.getComparisonPropertyName() == null
                                || filterCase.getComparisonPropertyName().equals(
                                "")
                                || !context.isPropertyValid(filterCase
                                .getComparisonPropertyName(), 1))
                            return false;
                    }
                    // Check constant value
                    else {
                        // Check proper operand value
                        if (!(filterCase.getComparisonValue() instanceof String))
                            return false;
                    }

                    break;

                // Regex operators need a constant pattern; a comparison property alone makes the
                // case invalid.
                case FilterCase.REGEX:
                case FilterCase.REGEX_CAPTURING_GROUP:

                    // Check second operand
                    if (filterCase.getComparisonValue() == null)
                        return false;

                    // Check proper operand value
                    if (!(filterCase.getComparisonValue() instanceof String))
                        return false;

                    // Check pattern compilation
                    try {
                        // Compiled only to catch syntax errors and then discarded, e.g. "a(b"
                        // fails here and the whole model is invalid.
                        Pattern.compile(filterCase.getComparisonValue());
                    } catch (PatternSyntaxException ex) {
                        return false;
                    }

                    break;

                // Any other code, including NO_OP, makes the model invalid.
                default:
                    return false;
            }
        }

        // Check successor
        if (getChildAt(0) == null)
            return false;

        // A missing successor is invalid; otherwise the result is the successor's own validity.
        return getChildAt(0).checkValidity();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.cydatro.pnr.hci.ContextualNode#getContext(com.cydatro.pnr.hci.ContextualNode
     * )
     */
    @Override
    public RatingContextDescription getContext(ContextualNode child) {

        // Inherit the context of the parent component model
        RatingContextDescription context = parent.getContext(this);

        // Add otherwise property name to context
        if (this.getOtherwisePropertyName() != null) {
            // The otherwise name and every non-null target name are registered in the COMPUTED
            // category; null names are skipped.
            PropertyDescriptionModel pd = new PropertyDescriptionModel(this
                    .getOtherwisePropertyName(), null, 5);
            context.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }

        // Add target property names to context
        for (int i = 0; i < filterCases.size(); i++) {
            FilterCase tableCase = filterCases.get(i);
            if (tableCase.getTargetPropertyName() != null) {
                PropertyDescriptionModel pd = new PropertyDescriptionModel(
                        tableCase.getTargetPropertyName(), null, 5);
                context.setPropertyDescription(pd, DetailCategory.COMPUTED);
            }
        }

        return context;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.cydatro.pnr.hci.RateComponentModel#setAttributes(com.cydatro.hci
     * .XMLAttributes)
     */
    @Override
    public void setAttributes(XMLAttributes attributes) {
        super.setAttributes(attributes);
        // Starting each load with no cases keeps cases from an earlier load from mixing with the
        // new ones.
        this.filterCases.clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.cydatro.pnr.hci.ContainerModel#addChild(java.lang.String,
     * com.cydatro.hci.XMLMarshallable)
     */
    @Override
    public void addChild(String tagName, XMLMarshallable child) {
        if ("property".equals(tagName)) {

            ComponentProperty prop = (ComponentProperty) child;

            if ("casesNumber".equals(prop.getName())) {
                // The decimal is cut to an int, e.g. 3 creates three empty cases, and zero or a
                // negative count leaves the list empty. Because the list is cleared first, indexed
                // fields read before casesNumber are lost.
                int casesNumber = prop.getDecimalValue().intValue();

                filterCases.clear();

                for (int i = 0; i < casesNumber; i++) {
                    filterCases.add(new FilterCase());
                }
            } else if ("comparedPropertyName".equals(prop.getName())) {
                setComparedPropertyName(ComponentProperty.translate(prop
                        .getStringValue()));
            } else if ("otherwisePropertyName".equals(prop.getName())) {
                setOtherwisePropertyName(ComponentProperty.translate(prop
                        .getStringValue()));
            } else if (prop.getName().startsWith("targetPropertyName")) {
                // 18 is the length of "targetPropertyName", so "targetPropertyName2" addresses
                // index 2. A suffix beyond the case count makes get throw
                // IndexOutOfBoundsException, and a non-numeric suffix makes parseInt throw
                // NumberFormatException.
                int index = Integer.parseInt(prop.getName().substring(18));
                FilterCase filterCase = filterCases.get(index);
                filterCase.setTargetPropertyName(ComponentProperty
                        .translate(prop.getStringValue()));
            } else if (prop.getName().startsWith("pComparison")) {
                // 11 is the length of both "pComparison" and "vComparison".
                int index = Integer.parseInt(prop.getName().substring(11));
                FilterCase filterCase = filterCases.get(index);
                filterCase.setComparisonPropertyName(ComponentProperty
                        .translate(prop.getStringValue()));
            } else if (prop.getName().startsWith("vComparison")) {
                int index = Integer.parseInt(prop.getName().substring(11));
                FilterCase filterCase = filterCases.get(index);
                // The constant is stored as given, without translate, unlike the property names.
                filterCase.setComparisonValue(prop.getStringValue());
            } else if (prop.getName().startsWith("operator")) {
                // 8 is the length of "operator"; the code is cut to an int like casesNumber.
                int index = Integer.parseInt(prop.getName().substring(8));
                FilterCase filterCase = filterCases.get(index);
                filterCase.setOperator(prop.getDecimalValue().intValue());
            }

        } else {
            super.addChild(tagName, child);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.cydatro.pnr.hci.ComponentModel#marshal(com.cydatro.hci.XMLOutputter
     * )
     */
    @Override
    public void marshal(XMLOutputter output) {

        output.startTag("component");
        output.addAttribute("name", this.name);
        output.addAttribute("description", this.description);
        output.addAttribute("type", "filter");

        ComponentProperty.marshal(output, "comparedPropertyName",
                this.comparedPropertyName);

        ComponentProperty.marshal(output, "otherwisePropertyName",
                this.otherwisePropertyName);

        // Written before the per-case fields so that reloading creates the cases before indexed
        // properties fill them.
        ComponentProperty.marshal(output, "casesNumber", BigDecimal
                .valueOf(filterCases.size()));

        // Add new case fields
        for (int i = 0; i < filterCases.size(); i++) {

            FilterCase tableCase = filterCases.get(i);

            ComponentProperty.marshal(output, "targetPropertyName" + i, tableCase
                    .getTargetPropertyName());

            ComponentProperty.marshal(output, "operator" + i, BigDecimal.valueOf(tableCase
                    .getOperator()));

            // Operands are written only when non-null, so after a reload the absent ones stay null
            // as they were.
            if (tableCase.getComparisonPropertyName() != null) {
                ComponentProperty.marshal(output, "pComparison" + i, tableCase
                        .getComparisonPropertyName());
            }

            if (tableCase.getComparisonValue() != null) {
                ComponentProperty.marshal(output, "vComparison" + i, tableCase
                        .getComparisonValue().toString());
            }
        }

        // Output successors
        marshallChildren(output);

        output.endTag("component");
    }

}
