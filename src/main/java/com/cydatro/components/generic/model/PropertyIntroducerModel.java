package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds each listed property to the context seen by its single child, either as a literal or taken
 * from another named property.
 */
public class PropertyIntroducerModel extends RateComponentModel {
	
	public void addProperty(ComponentProperty property) {
		properties.add(property);
	}
	
	public List<ComponentProperty> getProperties() {
		return properties;
	}
	
	/**
	 * Copies into the held list instead of replacing it. A null argument throws from addAll.
	 */
	public void setProperties(List<ComponentProperty> properties) {
		this.properties.clear();
		this.properties.addAll(properties);
	}

	public int getMaxChildCount() {
		return 1;
	}
	
	public boolean checkValidity() {
		
	  	if (isNullString(getName())) return false;

	   	if (properties == null) return false;

	    
	    /* the properties list is valid provided all of the following hold :
	     * every property in the list is valid (rule #1)
	     * none of the property names are null or empty
	     * no property names are duplicated */
	    RatingContextDescription context = inheritedContext();
	    Set<String> nameSet = new HashSet<String>(properties.size());
	    for (ComponentProperty property : properties) {
	      /* test to see if every property in the list is valid */
	      if (property==null || isNullString(property.getName())) return false;
	      // Property type codes are 0 string, 1 decimal and 2 date. The context type codes used
	      // below differ: 1 string, 0 decimal, 2 date.
	      if (property.isPropertyNameValue() && isNullString(property.getPropertyNameValue())) return false;

	      switch (property.getType()) {
	      case 0:
	    	if (property.isPropertyNameValue()) {
	    	  /* verify that the name is indeed a string in the context */
	    	  if (!context.isPropertyValid(property.getPropertyNameValue(), 1))
	    		return false;
	    	} else {
	    	  /* check that a string has been given as the value */
	    	  if (property.getStringValue()==null) return false; 
	    	}
	    	break;

	      case 1 :
	    	if (property.isPropertyNameValue()) {
	    	  /* verify that the name is indeed a decimal in the context */
	    	  if (!context.isPropertyValid(property.getPropertyNameValue(), 0)) {
	    		// test to see if the name belongs to the pre-reserved counters :
	    		// if so, the previous test has failed, but the following will hold :
	    		if (DetailCategory.getCategory(property.getPropertyNameValue())==DetailCategory.COUNTER_WITHOUT_RESERVATION_PRE) {
	    		  String actualCounterName = DetailCategory.propertyNameWithoutCategory(property.getPropertyNameValue());
	    		  if (!context.isPropertyValid(DetailCategory.COUNTER.toString(actualCounterName), 0)) return false;
	    		} else return false;	    		
	    	  }
	    	} else {
	    	  /* check that a decimal has been given as the value */
	    	  if (property.getDecimalValue()==null) return false; 	
	    	}
	    	break;

	      case 2 :
	    	if (property.isPropertyNameValue()) {
	    	  /* verify that the name is indeed a date in the context */
	    	  if (!context.isPropertyValid(property.getPropertyNameValue(), 2)) return false;
	    	} else {
	    	  /* check that a date has been given as the value */
	    	  if (property.getDateValue()==null) return false; 	
	    	}
	    	break;
	    	
	      default :
	    	/* unrecognized value of the property type : rule #1 is not met */
	    	return false;
	      }


	      // Names are compared only after the type checks pass, so any invalid property fails
	      // first.
	      if (!nameSet.add(property.getName())) return false; /*duplication of name*/
	    }/* for (ComponentProperty property : properties) */

	    // Fails when there is no child.
	    if (getChildAt(0)==null) return false;

	    return getChildAt(0).checkValidity();
	}
	
	public RatingContextDescription getContext(ContextualNode child) {
		RatingContextDescription context = parent.getContext(this);
		for(ComponentProperty property : properties) {
			// Maps property type to context type. Code 1 (decimal) maps to 0, code 2 (date) maps
			// to 2, and 0 (string) falls to the default 1.
			int type = 1;
			switch(property.getType()) {
			case 1 : type = 0; break;
			case 2 : type = 2; break;
			}
			PropertyDescriptionModel pd = new PropertyDescriptionModel(property.getName(), null, type);
			context.setPropertyDescription(pd, DetailCategory.COMPUTED);
		}
		return context;		
	}

	public RatingContextDescription inheritedContext() {
		RatingContextDescription rcd = super.inheritedContext();
		// For contract contexts, "contract_id" is added as a string, so property references in
		// checkValidity may name it.
		if (rcd.getIsContractFlag()) {
			rcd.setPropertyDescription("contract_id", 1, DetailCategory.DEFAULT);
		}
		return rcd;
	}

	public void addChild(java.lang.String name, XMLMarshallable child) {
		if ("property".equals(name)) addProperty((ComponentProperty) child);
		else super.addChild(name, child);
	}
	
	public void marshal(XMLOutputter out) {
		out.startTag("component");
		out.addAttribute("name", name);
		out.addAttribute("description", description);
		out.addAttribute("type", "propertyIntroducer");
		for(ComponentProperty p : properties) {
			p.marshal(out);
		}
		marshallChildren(out);
		out.endTag("component");		
	}
    
    private boolean isNullString(String s) {
    	return s==null||"".equals(s);	
    }
	
	private List<ComponentProperty> properties = new ArrayList<ComponentProperty>();
}
