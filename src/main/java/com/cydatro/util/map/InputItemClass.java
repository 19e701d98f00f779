/*
 * Holds a catalog item class: an id, a description, a service provider, and a list of property
 * descriptions that starts empty and is handed out directly for callers to fill. A valid item has
 * a non-empty id and no repeated property names.
 */
package com.cydatro.util.map;

import com.cydatro.pnr.hci.ICatalogObject;
import com.cydatro.pnr.hci.PropertyDescriptionModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class InputItemClass implements ICatalogObject
{
    public InputItemClass()
    {
        // Id and description start null, but the list is still created.
        this(null, null);
    }

    public InputItemClass(String id, String description)
    {
        this.id = id;
        this.description = description;
        this.listofPropertyDesc = new ArrayList<PropertyDescriptionModel>();
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String desc)
    {
        this.description = desc;
    }

    public String getId()
    {
        return this.id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    /**
     * The owner is the service provider; there is no separate field.
     */
    public String getOwner()
    {
        return getServiceProvider();
    }
    
    public String getServiceProvider()
    {
        return this.serviceProvider;
    }

    public void setServiceProvider(String owner)
    {
        this.serviceProvider = owner;
    }
    
    public List<PropertyDescriptionModel> getPropertyDescriptions()
    {
        // Returns the live list, not a copy, so callers that add to it change this object.
        return this.listofPropertyDesc;
    }
    
    public boolean checkValidity()
    {
        if(id == null || id.equals(""))
        {
            return false;
        }
        HashSet<String> pdescNames = new HashSet<String>();
        Iterator<PropertyDescriptionModel> it = getPropertyDescriptions().iterator();
        PropertyDescriptionModel p;
        while(it.hasNext())
        {
            p = it.next();
            // add returns false on a repeat, so names "a", "b", "a" fail at the third entry; two
            // null names also count as a repeat, and an empty list passes.
            if(!pdescNames.add(p.getName()))
            {
                return false;
            }
        }
        return true;
    }
    
    private String id;
    private String description;
    private List<PropertyDescriptionModel> listofPropertyDesc;
    private String serviceProvider;
}
