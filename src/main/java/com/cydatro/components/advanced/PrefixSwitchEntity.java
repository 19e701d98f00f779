/*
 * Routes rating to one child rate component, chosen by the longest configured prefix that a string
 * property value starts with. When no prefix matches, it uses the component placed right after the
 * last prefix. initialize loads the property name and the prefix list from a PrefixSwitchModel and
 * then lets the superclass initialize from the same model; export builds such a model from the
 * current state. The rate component list must hold one entry per prefix in the same order, plus
 * one trailing default entry, or the index lookup in rate goes out of range.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.PrefixSwitchModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PrefixSwitchEntity extends RateComponentEntity
{
  
    public String getPropertyName()
    {
        return propertyName;
    }

    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
        // The global property description is resolved once here, so rate can read the value by
        // descriptor instead of by name.
        this.propertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
    }

    public List<String> getPrefixes()
    {
        return prefixes;
    }

    public void rate(RatingContext context, ILineItem lineItem) throws InvalidRatingContextException
    {
        String propertyValue;
        int prefixLen = 0;
        int prefixIndex = -1;

        propertyValue = getStringPropertyValue(context, null, this.propertyNameId );
        // Only a strictly longer match replaces the current choice, so the longest prefix wins
        // and, among equal-length matches, the earlier one wins; an empty prefix is never chosen
        // because its length is not above zero. Example: with prefixes ["33", "331"], the value
        // "33150" picks index 1, while "34" matches nothing and falls to index 2.
        for( int i = 0; i < getPrefixes().size(); ++i )
        {
            String prefix = getPrefixes().get(i);
            if( prefix.length() > prefixLen && propertyValue.startsWith(prefix) )
            {
                prefixLen = prefix.length();
                prefixIndex = i;
            }
        }
        if( prefixIndex >= 0 )
        {
            /* There is a relavant prefix, do the rating ! */
            getRateComponents().get(prefixIndex).rate(context, lineItem);
        }
        else
        {
            /* No prefix found, use default */
            getRateComponents().get(getPrefixes().size()).rate(context, lineItem);
        }
    }
    public void initialize(XMLMarshallable model, IEmptyComponentBuilder componentBuilder) throws InvalidInitializationException
    {
        PrefixSwitchModel prefixSwitchModel = (PrefixSwitchModel) model;
        this.setPropertyName(prefixSwitchModel.getPropertyName());
        // Appends to the existing list rather than replacing it.
        this.getPrefixes().addAll(prefixSwitchModel.getPrefixes());
        super.initialize(model, componentBuilder);
    }
    public XMLMarshallable export()
    {
        // Copies the prefixes into a new Vector, so the model gets its own list.
        Vector<String> prefixesList = new Vector<String>();
        Iterator<String> i = this.getPrefixes().iterator();
        while( i.hasNext() )
        {
            prefixesList.add(i.next());
        }
        PrefixSwitchModel model = new PrefixSwitchModel( this.getPropertyName(),  prefixesList);
        super.export(model);
        return model;
    }
    private List<String> prefixes = new ArrayList<String>();
    private String propertyName;
    private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;
}
