/*
 * Validates, exposes and serializes the settings of a component that reduces one detail property
 * to up to five named results: a count, a sum, a minimum, a maximum and an average, the last four
 * each with a default value. The model holds one child component, and getContext builds the
 * context for it by adding each configured result name as a computed property. addChild reads the
 * settings back from "property" elements, and marshal writes them under the same names followed by
 * the child, so a written model can be read again.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

/**
 * This model allows rate writers to handle detail properties having
 * several values. Rate writers should give the following information:
 * <ul>
 * <li> the name of the detail property
 * <li> the name of the resulting count
 * <li> the name and the default value of the sum of the property
 * <li> the name and the default value of the minimum value of the property
 * <li> the name and the default value of the maximum value of the property
 * <li> the name and the default value of the average value of the property
 * </ul> 
 * The resulting names are added as computed properties to the context
 * of the child component.
 */
public class MultiValuedEvaluatorModel extends RateComponentModel {

    /**
     * Detail property being evaluated; checkValidity requires it to be non-empty and accepted by
     * the context under one of two checks, and which check passes decides which result names are
     * allowed.
     */
    private String propertyName;
    /**
     * Name of the count result; the only result with no default value, and the only result allowed
     * when propertyName passes check 5.
     */
    private String countPropertyName;
    private String sumPropertyName;
    /**
     * Required by checkValidity whenever sumPropertyName is set, and required to be null when only
     * the count is allowed; defaultMin, defaultMax and defaultAvg follow the same rule with their
     * own names.
     */
    private BigDecimal defaultSum;
    private String minPropertyName;
    private BigDecimal defaultMin;
    private String maxPropertyName;
    private BigDecimal defaultMax;
    private String avgPropertyName;
    private BigDecimal defaultAvg;

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setCountPropertyName(String countPropertyName) {
        this.countPropertyName = countPropertyName;
    }

    public String getCountPropertyName() {
        return countPropertyName;
    }

    public void setSumPropertyName(String sumPropertyName) {
        this.sumPropertyName = sumPropertyName;
    }

    public String getSumPropertyName() {
        return sumPropertyName;
    }

    public void setDefaultSum(BigDecimal defaultSum) {
        this.defaultSum = defaultSum;
    }

    public BigDecimal getDefaultSum() {
        return defaultSum;
    }

    public void setMinPropertyName(String minPropertyName) {
        this.minPropertyName = minPropertyName;
    }

    public String getMinPropertyName() {
        return minPropertyName;
    }

    public void setDefaultMin(BigDecimal defaultMin) {
        this.defaultMin = defaultMin;
    }

    public BigDecimal getDefaultMin() {
        return defaultMin;
    }

    public void setMaxPropertyName(String maxPropertyName) {
        this.maxPropertyName = maxPropertyName;
    }

    public String getMaxPropertyName() {
        return maxPropertyName;
    }

    public void setDefaultMax(BigDecimal defaultMax) {
        this.defaultMax = defaultMax;
    }

    public BigDecimal getDefaultMax() {
        return defaultMax;
    }

    public void setAvgPropertyName(String avgPropertyName) {
        this.avgPropertyName = avgPropertyName;
    }

    public String getAvgPropertyName() {
        return avgPropertyName;
    }

    public void setDefaultAvg(BigDecimal defaultAvg) {
        this.defaultAvg = defaultAvg;
    }

    public BigDecimal getDefaultAvg() {
        return defaultAvg;
    }

    /**
     * A single child: checkValidity looks only at index 0 and fails if it is absent.
     */
    public int getMaxChildCount() {
        return 1;
    }

    public boolean checkValidity() {
        if ((getName() == null) || (getName().equals("")))
            return false;

        // Taken from the parent, so parent must be set before checkValidity is called.
        RatingContextDescription rcd = parent
                .getContext(this);

        if ((propertyName == null) || (propertyName.equals("")))
            return false;
        // When the context accepts propertyName under check 5, only a count may be produced:
        // countPropertyName must be set, and every other result name and every default must be
        // empty, so a stray defaultSum alone makes the model invalid.
        if (rcd.isPropertyValid(propertyName, 5)) {
            // only the count result may be set
            if ((countPropertyName == null) || (countPropertyName.equals("")))
                return false;
            if (((sumPropertyName != null) && (!sumPropertyName.equals("")))
                    || ((minPropertyName != null) && (!minPropertyName
                            .equals("")))
                    || ((maxPropertyName != null) && (!maxPropertyName
                            .equals("")))
                    || ((avgPropertyName != null) && (!avgPropertyName
                            .equals("")))
                    || ((defaultSum != null) || (defaultMin != null)
                            || (defaultMax != null) || (defaultAvg != null)))
                return false;
        } else {
            // at least one of the result properties, each with its default value
            if (rcd.isPropertyValid(propertyName, 4)) {
                // Under check 4 at least one result name must be non-empty; for example,
                // minPropertyName alone with defaultMin given passes, while minPropertyName alone
                // without defaultMin fails at the checks that follow.
                if (((countPropertyName == null) || (countPropertyName.equals("")))
                        && ((sumPropertyName == null) || (sumPropertyName
                                .equals("")))
                        && ((minPropertyName == null) || (minPropertyName
                                .equals("")))
                        && ((maxPropertyName == null) || (maxPropertyName
                                .equals("")))
                        && ((avgPropertyName == null) || (avgPropertyName
                                .equals("")))) {
                    return false;
                }
                // Each named sum, min, max or avg result needs its default; a count needs none.
                if ((sumPropertyName != null) && (!sumPropertyName.equals("")))
                    if (defaultSum == null)
                        return false;
                if ((minPropertyName != null) && (!minPropertyName.equals("")))
                    if (defaultMin == null)
                        return false;
                if ((maxPropertyName != null) && (!maxPropertyName.equals("")))
                    if (defaultMax == null)
                        return false;
                if ((avgPropertyName != null) && (!avgPropertyName.equals("")))
                    if (defaultAvg == null)
                        return false;
            } else {
                // A property that passes neither check cannot be evaluated by this component.
                return false;
            }

        }
        // The child component must exist and be valid
        if (getChildAt(0) == null)
            return false;
        // Validity is recursive: this model is valid only if its child exists and is itself valid.
        return getChildAt(0).checkValidity();
    }

    /**
     * Starts from the parent's context for this node and adds the result names to it; the child
     * argument is not consulted, so any child receives the same additions.
     */
    public RatingContextDescription getContext(ContextualNode child) {
        RatingContextDescription rcd = parent
                .getContext(this);
        PropertyDescriptionModel pd;
        // The five blocks differ only in the getter: each result name that is not null becomes a
        // description with null and 0 as its other arguments, registered under
        // DetailCategory.COMPUTED.
        if (getCountPropertyName() != null) {
            pd = new PropertyDescriptionModel(getCountPropertyName(), null,
                    0);
            rcd.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        if (getSumPropertyName() != null) {
            pd = new PropertyDescriptionModel(getSumPropertyName(), null,
                    0);
            rcd.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        if (getMinPropertyName() != null) {
            pd = new PropertyDescriptionModel(getMinPropertyName(), null,
                    0);
            rcd.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        if (getMaxPropertyName() != null) {
            pd = new PropertyDescriptionModel(getMaxPropertyName(), null,
                    0);
            rcd.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        if (getAvgPropertyName() != null) {
            pd = new PropertyDescriptionModel(getAvgPropertyName(), null,
                    0);
            rcd.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        return rcd;
    }

    /**
     * Restores a setting from a "property" element by its name: result and property names pass
     * through ComponentProperty.translate, defaults through getDecimalValue, and a property whose
     * name matches none of the ten is ignored.
     */
    public void addChild(String tagName, XMLMarshallable subElement) {
        if ("property".equals(tagName)) {
            ComponentProperty property = (ComponentProperty) subElement;
            if ("propertyName".equals(property.getName())) {
                this.setPropertyName(ComponentProperty.translate(property
                        .getStringValue()));
            } else if ("countPropertyName".equals(property.getName())) {
                this.setCountPropertyName(ComponentProperty.translate(property
                        .getStringValue()));
            } else if ("sumPropertyName".equals(property.getName())) {
                this.setSumPropertyName(ComponentProperty.translate(property
                        .getStringValue()));
            } else if ("defaultSum".equals(property.getName())) {
                this.setDefaultSum(property.getDecimalValue());
            } else if ("minPropertyName".equals(property.getName())) {
                this.setMinPropertyName(ComponentProperty.translate(property
                        .getStringValue()));
            } else if ("defaultMin".equals(property.getName())) {
                this.setDefaultMin(property.getDecimalValue());
            } else if ("maxPropertyName".equals(property.getName())) {
                this.setMaxPropertyName(ComponentProperty.translate(property
                        .getStringValue()));
            } else if ("defaultMax".equals(property.getName())) {
                this.setDefaultMax(property.getDecimalValue());
            } else if ("avgPropertyName".equals(property.getName())) {
                this.setAvgPropertyName(ComponentProperty.translate(property
                        .getStringValue()));
            } else if ("defaultAvg".equals(property.getName())) {
                this.setDefaultAvg(property.getDecimalValue());
            }
        }
        // Other tags are handled by the superclass.
        else
            super.addChild(tagName, subElement);
    }

    /**
     * Each of the ten settings is passed to ComponentProperty.marshal under the name addChild
     * reads, whether set or not, inside one component element typed multiValuedEvaluator.
     */
    public void marshal(XMLOutputter output) {
        output.startTag("component");
        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "multiValuedEvaluator");

        ComponentProperty.marshal(output, "propertyName", propertyName);
        ComponentProperty.marshal(output, "countPropertyName", countPropertyName);
        ComponentProperty.marshal(output, "sumPropertyName", sumPropertyName);
        ComponentProperty.marshal(output, "defaultSum", defaultSum);
        ComponentProperty.marshal(output, "minPropertyName", minPropertyName);
        ComponentProperty.marshal(output, "defaultMin", defaultMin);
        ComponentProperty.marshal(output, "maxPropertyName", maxPropertyName);
        ComponentProperty.marshal(output, "defaultMax", defaultMax);
        ComponentProperty.marshal(output, "avgPropertyName", avgPropertyName);
        ComponentProperty.marshal(output, "defaultAvg", defaultAvg);

        // Children are written after the properties, inside the same component element.
        marshallChildren(output);
        output.endTag("component");
    }
}
