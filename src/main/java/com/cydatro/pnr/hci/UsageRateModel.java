/*
 * Prices the use of the one chargeable item named by ciName. It validates that name against the
 * context inherited from its parent. Once its object code is a valid chargeable item class, it
 * extends that context with base, default and item properties. It reads and writes the name as the
 * ciName attribute around the parent's XML content. getContext and availableCINames clear ciName
 * and productId when the context rejects them.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;

import java.util.List;

/**
 * This class is given a technical description of a price depending on the use
 * of a chargeable item.
 */
public class UsageRateModel extends RateModel {

    public UsageRateModel() {
    }

    /** @hci.property usageChargeableItem */
    public void setChargeableItemName(String name) {
        this.ciName = name;
    }

    /** @hci.property */
    public String getChargeableItemName() {
        return this.ciName;
    }

    /**
     * A null or empty name is invalid. A name unknown to the context still passes if the object
     * code for this rate is a valid chargeable item class. ciName is cleared only when both checks
     * fail.
     */
    public boolean checkValidity() {
        if (!super.checkValidity()) {
            return false;
        }
        if (ciName != null && !ciName.equals("")) {
            RatingContextDescription context = inheritedContext();
            if (!context.isCIValid(ciName)) {
                Object oc = context.getObjectCodeFor(this);
                if(!context.isChargeableItemClassValid(oc)) {
                    ciName = null;
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public RatingContextDescription getContext(ContextualNode node) {
        RatingContextDescription context = inheritedContext();

        Object objectCode = context.getObjectCodeFor(this);
        if (context.isChargeableItemClassValid(objectCode)) {
            if (context.isPropagationSensitive()) {
                context.setPropertyDescription(RatingContextDescription.BASE_AMOUNT, 0, DetailCategory.DEFAULT);
                context.setPropertyDescription(RatingContextDescription.BASE_CURRENCY_CODE, 1, DetailCategory.DEFAULT);
                context.setPropertyDescription(RatingContextDescription.BASE_ISO_CURRENCY_CODE, 1, DetailCategory.DEFAULT);
            }
            // The defaults are registered before the description lookup, so they are present even
            // when getCIDescriptionFor returns null.
            for(PropertyDescriptionModel propertyDescription: context.getDefaultPropertyDescriptions())
              context.setPropertyDescription(propertyDescription, DetailCategory.DEFAULT);
            ChargeableItemDescriptionModel cid = context.getCIDescriptionFor(objectCode);
            if (cid == null) {
                return context;
            }
            for(PropertyDescriptionModel aFullNamedProperty: cid.getPropertyDescriptions())
                context.setPropertyDescription(aFullNamedProperty, DetailCategory.ITEM);
        } else {
            // After this, checkValidity returns false, and availableCINames passes null to
            // availableCINamesForRating.
            ciName = null;
            productId = null;
        }
        return context;
    }

    public List<QualifiedChargeableItemDescription> availableCINames() {
        RatingContextDescription context = inheritedContext();
        if (!context.isCIValid(ciName)) {
            ciName = null;
            productId = null;
        }
        return context.availableCINamesForRating(ciName);
    }

    public void setAttributes(XMLAttributes attributes) {
        super.setAttributes(attributes);
        ciName = attributes.getValue("ciName");
        if (ciName == null) {
            ciName = attributes.getValue("ciname");
        }
        // The literal "_any_rc_name_" is stored as null, meaning no specific item, and
        // checkValidity then rejects it.
        if (ciName != null && ciName.equals("_any_rc_name_")) {
            ciName = null;
        }
    }


    /**
     * The ciName attribute is added right after the start tag, so it comes before whatever the
     * parent's marshal writes inside the element.
     */
    public void marshal(XMLOutputter outputter) {
        outputter.startTag(getTagName());
        outputter.addAttribute("ciName", ciName);
        super.marshal(outputter);
        outputter.endTag(getTagName());
    }

    protected String getTagName() {
        return TAG_NAME;
    }

    private String ciName;
    private String productId;

    String getProductId()
    {
    	return productId;
    }

    void setProductId(String productId)
    {
    	this.productId = productId;
    }

    public static final String TAG_NAME = "usage";

    public final static String ANY_CI_NAME = "_any_ci_name_";

}
