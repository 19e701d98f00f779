/*
 * Links a usage rate model to a refill item by name and extends the rating context handed to
 * children with that item's property descriptions. The name (riName) and the cached list of
 * property descriptions (refillableItems) are shared state: setting a different name clears the
 * cache, getContext fills it on demand, and a failed check or lookup clears both. getContext also
 * adds the default refill properties to the context in the DEFAULT category and the item's
 * properties in the ITEM category. setAttributes and marshal read and write the model as a
 * "refillUsage" XML element.
 */
package com.cydatro.refilllogic.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.pnr.hci.SharedObjectsRetriever;
import com.cydatro.pnr.hci.UsageRateModel;
import com.cydatro.util.Utilities;
import com.cydatro.util.map.InputItemClass;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class RefillUsageRateModel extends UsageRateModel
{
    public void setRefillItemName(String name)
    {
        // A different name drops the cached descriptions so the next getContext looks them up for
        // the new item; setting the same name keeps the cache.
        if(!Utilities.equalsString(name, riName))
        {
            refillableItems = null;
        }
            
        this.riName = name;
    }

    public String getRefillItemName()
    {
        return riName;
    }
    
    public void setUsageId(String usageId)
    {
        this.usageId = usageId;
    }
    
    public String getUsageId()
    {
        return usageId;
    }
    
    /**
     * Checks run in order and stop at the first failure.
     */
    public boolean checkValidity()
    {
        if(Utilities.isEmpty(getName()))
        {
            return false;
        }
        if(Utilities.isEmpty(getUsageId()))
        {
            return false;
        }
        RateComponentModel rateComponent = getRateComponent();
        if(rateComponent == null || !rateComponent.checkValidity())
        {
            return false;
        }
        if(riName == null || riName.equals(""))
        {
            return false;
        }
        else
        {
            RatingContextDescription context = inheritedContext();
            // A name the context rejects is cleared along with the cache, so later calls fail at
            // the empty-name check instead.
            if(!context.isRefillItemValid(riName))
            {
                riName = null;
                refillableItems = null;
                return false;
            }
        }
        return true;
    }
    
    /**
     * With no refill item name this returns the inherited context unchanged; otherwise it changes
     * that context in place by adding property descriptions before returning it.
     */
    public RatingContextDescription getContext(ContextualNode child)
    {
        RatingContextDescription context = inheritedContext();
        if(riName == null || riName.equals(""))
        {
            return context;
        }
        
        //try to get list of refillable item property descriptions
        if(refillableItems == null)
        {
            SharedObjectsRetriever retriever =  context.getSharedObjectsRetriever();

            InputItemClass ric = null;
            Method m = null;
            try
            {
                // The refill item class is loaded by name at run time; if it cannot be loaded, the
                // exception is printed and ric stays null.
                Class clazz = Class.forName("com.cydatro.refillitem.hci.RefillItemClassModel");
                ric = (InputItemClass) retriever.getSpecifiedObject(clazz, riName, false);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodError e)
            {
                e.printStackTrace();
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            // If no object was found, the cache stays null and riName is kept, so the next call
            // tries the lookup again.
            if(ric == null)
            {
                return context;
            }
            
            refillableItems =  ric.getPropertyDescriptions();
        }

       //add default refill and refillable item properties to context
        if(refillableItems != null)
        {
            //a default property description named "_refill_currency_" also brings in "_refill_iso_currency_"
            List<PropertyDescriptionModel> listOfPd = context.getDefaultPropertyDescriptionsForRefill();
            Iterator<PropertyDescriptionModel> it = listOfPd.iterator();
            PropertyDescriptionModel pd;
            while(it.hasNext())
            {
                pd = it.next();
                if(Utilities.equalsString(pd.getName(), "_refill_currency_"))
                {
                    // The ISO currency description is set just before the "_refill_currency_"
                    // description itself, in the same DEFAULT category.
                    context.setPropertyDescription(new PropertyDescriptionModel("_refill_iso_currency_", "", 1), DetailCategory.DEFAULT);
                }
                
                context.setPropertyDescription(pd, DetailCategory.DEFAULT);
            }
            
            // add refillable item properties
            it = refillableItems.iterator();
            // Item properties are set after all defaults, in the ITEM category.
            while(it.hasNext())
            {
                context.setPropertyDescription(it.next(), DetailCategory.ITEM);
            }
        }
        else // assume refill item no longer exists in repository
        {
            // Only reached when the item class returned a null list; clearing the name makes later
            // calls return the plain inherited context.
            riName = null;
            refillableItems = null;
        }
        
        return context;
    }

    public void setAttributes(XMLAttributes atts)
    {
        // riName goes through setRefillItemName, so loading a name that differs from the current
        // one also clears the cache.
        super.setAttributes(atts);
        setRefillItemName(atts.getValue("riName"));
        setUsageId(atts.getValue("usageId"));
    }

    protected String getTagName()
    {
            return TAG_NAME;
    }
    
    public void marshal(XMLOutputter output)
    {
        // riName and usageId use the attribute names that setAttributes reads back; the rate
        // component is written as nested output only when present.
        output.startTag(getTagName());
        output.addAttribute("riName", getRefillItemName());
        output.addAttribute("name", getName());
        output.addAttribute("usageId", getUsageId());
        output.addAttribute("description", getDescription());
        if(getRateComponent() != null)
        {
            getRateComponent().marshal(output);
        }
        output.endTag(getTagName());
    }
    
    private String riName;
    private String usageId;
    //remembers list of property descriptions specified by currently assigned refill item
    private transient List<PropertyDescriptionModel> refillableItems = null;
    public static final String TAG_NAME = "refillUsage";
}
