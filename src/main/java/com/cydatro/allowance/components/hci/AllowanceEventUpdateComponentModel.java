/*
 * Holds the settings of the allowance event update rating component: a list of event property
 * values, plus one child component. addChild keeps only property children whose names start with
 * "e." and strips that prefix before storing them. marshal adds the prefix back, so names survive
 * a write and read through XML. checkValidity checks each stored property's type, name and value
 * against the rating context from the parent and rejects duplicate names. It then requires the
 * child and defers to the child's own check.
 */
package com.cydatro.allowance.components.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.util.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AllowanceEventUpdateComponentModel extends RateComponentModel
{

    /**
     * @see com.cydatro.pnr.hci.ComponentModel#addChild(java.lang.String,
     *      com.cydatro.hci.XMLMarshallable)
     */
    @Override
    public void addChild(String tagName, XMLMarshallable child)
    {
        if ("property".equals(tagName))
        {
            ComponentProperty property = (ComponentProperty) child;
            String propName = property.getName();
            // Property children with a null name or without the "e." prefix are dropped without
            // error.
            if (propName != null && propName.startsWith(ALLOWANCE_EVENT_PROPERTY_PREFIX))
            {
                // The property object is renamed in place, so for example "e.amount" is stored as
                // "amount".
                property.setName(propName.substring(ALLOWANCE_EVENT_PROPERTY_PREFIX.length()));
                this.allowanceEventPropertyValues.add(property);
            }
        }
        else
        {
            super.addChild(tagName, child);
        }
    }

    /**
     * @see com.cydatro.pnr.hci.ComponentModel#marshal(com.cydatro.hci.XMLOutputter)
     */
    @Override
    public void marshal(XMLOutputter output)
    {
        output.startTag("component");
        output.addAttribute("name", this.name);
        output.addAttribute("description", this.description);
        output.addAttribute("type", COMPONENT_TYPE);

        for (ComponentProperty cp : allowanceEventPropertyValues)
        {
            // Re-adds the prefix that addChild stripped, so a marshalled component reads back with
            // the same names.
            cp.marshal(output, ALLOWANCE_EVENT_PROPERTY_PREFIX + cp.getName());
        }
        
        marshallChildren(output);
        output.endTag("component");
    }

    /**
     * @see com.cydatro.pnr.hci.ComponentModel#getMaxChildCount()
     */
    @Override
    public int getMaxChildCount()
    {
        return 1;
    }

    /**
     * @see com.cydatro.pnr.hci.ComponentModel#checkValidity()
     */
    @Override
    public boolean checkValidity()
    {
        // The context comes from the parent, so the parent must be set before this method is
        // called.
        RatingContextDescription context = this.parent.getContext(this);

        Iterator<ComponentProperty> allowanceEventPropertyValuesIterator = this.allowanceEventPropertyValues.iterator();
        ComponentProperty p;
        HashSet<String> propertyNameSet = new HashSet<>();
        
        while (allowanceEventPropertyValuesIterator.hasNext())
        {
            p = allowanceEventPropertyValuesIterator.next();
            
            int propertyType;
            // Maps the component property type code to the code that isPropertyValid expects: 0
            // becomes 1, 1 becomes 0 and 2 stays 2. Any other code makes the component invalid.
            switch (p.getType())
            {
            case 0 :
               propertyType = 1;
               break;

            case 1 :
               propertyType = 0;
               break;
               
            case 2 :
               propertyType = 2;
               break;
               
            default :
                // Unknown allowanceEventUpdate property type
                return false;
            }
            
            if (Utilities.isEmpty(p.getName()))
            {
                return false;
            }

            // A property whose value names another property must name one that the context knows
            // with the mapped type. A literal value only has to be non-null.
            if (p.isPropertyNameValue())
            {
                if (p.getPropertyNameValue() == null)
                {
                    return false;
                }
                if (!context.isPropertyValid(p.getPropertyNameValue(), propertyType))
                {
                    return false;
                }
            }
            else
            {
                if (p.getValue() == null)
                {
                    return false;
                }
            }
            
            // Names are compared after the prefix is removed, so two properties both named "e.x"
            // are both stored as "x" and make the component invalid.
            if (propertyNameSet.contains(p.getName()))
            {
                return false;
            }
            else
            {
                propertyNameSet.add(p.getName());
            }
        }
        // The one child allowed by getMaxChildCount is also required.
        if (getChildAt(0) == null)
        {
            return false;
        }
        // An invalid child makes this component invalid too.
        return getChildAt(0).checkValidity();
    }


    /**
     * Get a list of provided allowance event properties
     * @return a List of ComponentProperty
     */
    public List<ComponentProperty> getAllowanceEventProperties()
    {
        // The live list is returned, so changes made by a caller affect what marshal writes and
        // what checkValidity checks.
        return this.allowanceEventPropertyValues;
    }
    
    /**
     * Static definitions of the Allowance Event class properties
     */
    private final List<ComponentProperty> allowanceEventPropertyValues = new ArrayList<>();

    public static final String COMPONENT_TYPE = "allowanceEventUpdate";

    public static final String ALLOWANCE_EVENT_PROPERTY_PREFIX = "e.";
}
