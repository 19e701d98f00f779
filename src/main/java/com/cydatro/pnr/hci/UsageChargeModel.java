package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.List;

/**
 * This class expresses the fact that a charge is due when a specified chargeable
 * item customer usage occurs.
 */
public class UsageChargeModel extends ChargeModel {

    /**
     * Retrieve the value of the chargeable item name property.
     * This method returns the technical name of the chargeable
     * item called by this subscription price plan charge
     * @return the technical name of the chargeable item
     * @hci.property
     */
    public String getChargeableItemName() {
        return chargeableItemName;
    }

    /**
     * Set the value of the chargeable item name property.
     * This method set the technical name of the chargeable
     * item called by this subscription price plan charge
     * @param chargeableItemName a string indicating the
     * technical name of a chargeable item
     * @hci.property usageChargeableItem
     */
    public void setChargeableItemName(String chargeableItemName) {
        this.chargeableItemName = chargeableItemName;
    }

    /** {@inheritDoc} */
    public RatingContextDescription getContext(ContextualNode node) {
        RatingContextDescription context = inheritedContext();
        Object objectCode = context.getObjectCodeFor(this);
        if (context.isChargeableItemClassValid(objectCode)) {
            if (context.isPropagationSensitive()) {
                context.setPropertyDescription(RatingContextDescription.BASE_AMOUNT, 0, DetailCategory.DEFAULT);
                context.setPropertyDescription(RatingContextDescription.BASE_CURRENCY_CODE, 1, DetailCategory.DEFAULT);
                context.setPropertyDescription(RatingContextDescription.BASE_ISO_CURRENCY_CODE, 1, DetailCategory.DEFAULT);
            }
            ChargeableItemDescriptionModel cid = context.getCIDescriptionFor(objectCode);
            // Returning here also skips the default descriptions. UsageRateModel adds those before
            // this lookup.
            if (cid == null) {
                return context;
            }
            for(PropertyDescriptionModel propertyDescription: context.getDefaultPropertyDescriptions())
              context.setPropertyDescription(propertyDescription, DetailCategory.DEFAULT);
            for(PropertyDescriptionModel aFullNamedProperty: cid.getPropertyDescriptions())
                context.setPropertyDescription(aFullNamedProperty, DetailCategory.ITEM);
        }
        else {
            // Side effect: an invalid class code clears the name, so checkValidity fails
            // afterwards.
            chargeableItemName = null;
        }
        return context;
    }


    public List<QualifiedChargeableItemDescription> availableCINames() {
        RatingContextDescription context = inheritedContext();
        // An invalid name is cleared first, and the list is then built for null.
        if (!context.isCIValid(chargeableItemName)) {
            chargeableItemName = null;
        }
        return context.availableCINamesForCharging(chargeableItemName);
    }

    public RatingContextDescription inheritedContext() {
        // parent must be a ChargingPlanModel, or this throws ClassCastException. The context comes
        // from the enclosing price plan.
        PricePlanModel pp = ((ChargingPlanModel)parent).getParent();
        return pp.getContext(this);
    }


    public boolean checkValidity() {
        // A charge without a chargeable item name is never valid.
        return (chargeableItemName != null && super.checkValidity());
    }


    public void setAttributes(XMLAttributes attributes) {
        super.setAttributes(attributes);
        chargeableItemName = attributes.getValue("chargeableItemName");
    }

    public void addChild(String tagName, XMLMarshallable child) {
        // A nested property named chargeableItemName overrides the attribute read in
        // setAttributes. Other property names are ignored, and other tags go to the superclass.
        if ("property".equals(tagName)) {
            ComponentProperty prop = (ComponentProperty)child;
            if ("chargeableItemName".equals(prop.getName())) {
                chargeableItemName = prop.getStringValue();
            }
        }
        else {
            super.addChild(tagName, child);
        }
    }

    public void marshal(XMLOutputter outputter) {
        outputter.startTag("usageCharge");
        outputter.addAttribute("name", getName());
        outputter.addAttribute("description", getDescription());
        outputter.addAttribute("chargeableItemName", chargeableItemName);
        marshallChildren(outputter);
        outputter.endTag("usageCharge");
    }

    private String chargeableItemName;
    private String productId;
    
    String getProductId()
    {
    	return productId;
    }
    
    void setProductId(String productId)
    {
    	this.productId = productId;
    }
}
