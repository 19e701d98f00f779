package com.cydatro.allowance.components.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selects allowances of an event class, sorts them on an ordered list of properties, and exposes
 * mapped output properties as COMPUTED properties to its single child.
 */
public class AllowanceEventComponentModel extends RateComponentModel {

	/**
	 * Indicate whether the allowances of the root contract should be included or not
	 */
	private boolean includeRootContractAllowances;

	/**
	 * Indicate whether the monitored parameter is all allowances of the contract (allOrNothing=true) 
	 * or for each contractual service (allOrNothing=false) 
     */
    private boolean allOrNothing;

    /**
     * Parameter name of the parameter being monitored so that conditions on its value are properly computed
     */
    private String monitoredProperty;

    /**
	 * The list of property names on which the sort is to be applied. Its order make the
	 * sort : sort is done by name of the first property, and in case two allowances are
	 * equal according to it, then sorting is done according to the second property .... 
	 */
	private List<String> sortPropertyNames = new ArrayList<String>();

	/**
	 * Map between the sort property name and its type 
	 */
	private Map<String, Integer> sortPropertyTypes = new HashMap<String, Integer>();

	/**
	 * Map between the sort property name and its descending sort order
	 */
	private Map<String, Boolean> sortPropertyDescendingOrders = new HashMap<String, Boolean>();

	/**
	 * The class which defines all allowances
	 */
	private String allowanceEventClass;

	/**
	 * Static definitions of the Allowance Event class properties defined 
	 * by the AllowanceEventClass in the contract
	 */
	private final List<ComponentProperty> allowanceEventClassPropertyValues;
	
	/**
	 * Output property definitions, named with the ALLOWANCE_EVENT_OUTPUT_PROPERTY_PREFIX
	 */
	private final List<ComponentProperty> allowanceEventClassOutputPropertyNames;
	
	/**
	 * The AllowanceEventComponent default constructor
	 */
	public AllowanceEventComponentModel() {
		allowanceEventClassPropertyValues = new ArrayList<ComponentProperty>();
		allowanceEventClassOutputPropertyNames = new ArrayList<ComponentProperty>();
	}

	/**
	 * @return the includeRootContractAllowances
	 */
	public boolean isIncludeRootContractAllowances() {
		return includeRootContractAllowances;
	}

	/**
	 * Sets the includeRootContractAllowances field
	 * @param includeRootContractAllowances the includeRootContractAllowances to set
	 */
	public void setIncludeRootContractAllowances(boolean includeRootContractAllowances) {
		this.includeRootContractAllowances = includeRootContractAllowances;
	}

	/**
	 * Getter: returns the monitoredProperty field value
	 * @return the monitoredProperty value 
	 */
	public String getMonitoredProperty() {
		return monitoredProperty;
	}

	/**
	 * Sets the monitoredProperty field
	 * @param monitoredProperty the monitoredProperty to set
	 */
	public void setMonitoredProperty(String monitoredProperty) {
		this.monitoredProperty = monitoredProperty;
	}
	
	/**
	 * Getter: returns the allOrNothing field value
	 * @return the allOrNothing value 
	 */
	public boolean isAllOrNothing() {
		return allOrNothing;
	}

	/**
	 * Sets the allOrNothing field
	 * @param allOrNothing the allOrNothing to set
	 */
	public void setAllOrNothing(boolean allOrNothing) {
		this.allOrNothing = allOrNothing;
	}
	
	public void clearSortProperty() {
		sortPropertyNames.clear();
		sortPropertyTypes.clear();
		sortPropertyDescendingOrders.clear();
	}
	
	/**
	 * Add a sort property to be used when sorting allowances.
	 * @param position of the sort property in the list, from 0 to number of attributes used for sorting
	 * @param type property type : 0 number, 1 string, 2 date
	 * @param descendingOrder indicate whether the order is descending <code>true</code> or ascending <code>false</code>
	 */
	public void addSortProperty(int position, String name, int type, boolean descendingOrder) {
		// The position is clamped: a negative value inserts at the front, and a value past the end
		// appends. With 2 names, position 5 becomes 2.
		int actualPosition = position;
		if (actualPosition < 0) {
			actualPosition = 0;
		} else if (actualPosition >= sortPropertyNames.size()) {
			actualPosition = sortPropertyNames.size();
		}
		sortPropertyNames.add(actualPosition, name);
		// Type and order are keyed by name. Adding a name twice duplicates it in the list and
		// overwrites its map entries, and checkValidity then fails.
		sortPropertyTypes.put(name, type);
		sortPropertyDescendingOrders.put(name, descendingOrder);
	}

	@Override
	public void addChild(String tagName, XMLMarshallable child) {
        if ("property".equals(tagName)) {
            ComponentProperty property = (ComponentProperty)child;
            String propName = property.getName();
            if (INCLUDE_ROOT_CONTRACT_ALLOWANCES_PROPERTY.equals(propName)) {
            	this.includeRootContractAllowances = Boolean.valueOf(property.getStringValue());
            } else if (MONITORED_PROPERTY.equals(propName)) {
            	this.monitoredProperty = property.getStringValue();
            } else if (ALL_OR_NOTHING.equals(propName)) {
            	this.allOrNothing = Boolean.valueOf(property.getStringValue());
            } else if (SORT_PROPERTY_NAME.equals(propName)) {
            	// A type or order property applies to the most recently read name, so the order
            	// name, type, order must be kept. marshal writes them in that order.
            	sortPropertyNames.add(property.getStringValue());
            } else if (SORT_PROPERTY_TYPE.equals(propName)) {
            	// A type read before any name has nothing to attach to and is dropped.
            	if (sortPropertyNames.size() > 0) {
            		sortPropertyTypes.put(sortPropertyNames.get(sortPropertyNames.size() - 1), getType(property.getStringValue()));
            	}
            } else if (SORT_PROPERTY_ORDER.equals(propName)) {
            	// An order read before any name has nothing to attach to and is dropped.
            	if (sortPropertyNames.size() > 0) {
            		sortPropertyDescendingOrders.put(sortPropertyNames.get(sortPropertyNames.size() - 1), getDescendingOrder(property.getStringValue()));
            	}
            } else if (ALLOWANCE_EVENT_CLASS_NAME.equals(propName)) {
            	this.allowanceEventClass = property.getStringValue();
            } else if (propName != null && propName.startsWith(ALLOWANCE_EVENT_PROPERTY_PREFIX)) {
                this.allowanceEventClassPropertyValues.add(property);
            } else if (propName != null && propName.startsWith(ALLOWANCE_EVENT_OUTPUT_PROPERTY_PREFIX)) {
                this.allowanceEventClassOutputPropertyNames.add(property);
            }
        }
        else {
            super.addChild(tagName, child);
        }
	}

	@Override
	public void marshal(XMLOutputter output) {
        output.startTag("component");
        output.addAttribute("name", this.name);
        output.addAttribute("description", this.description);
        output.addAttribute("type", COMPONENT_TYPE);
        // Booleans are written as text so addChild can parse them back with Boolean.valueOf.
        ComponentProperty.marshal(output, INCLUDE_ROOT_CONTRACT_ALLOWANCES_PROPERTY, String.valueOf(this.includeRootContractAllowances));
        ComponentProperty.marshal(output, ALL_OR_NOTHING, String.valueOf(allOrNothing));
        ComponentProperty.marshal(output, ALLOWANCE_EVENT_CLASS_NAME, this.allowanceEventClass);
        ComponentProperty.marshal(output, MONITORED_PROPERTY, this.monitoredProperty);

        for (ComponentProperty cp : allowanceEventClassPropertyValues) {
            cp.marshal(output);
        }
        
        for (ComponentProperty cp : allowanceEventClassOutputPropertyNames) {
            cp.marshal(output);
        }
        
        // Each name is followed by its type and order, the sequence addChild needs to reattach
        // them.
        for (String value : sortPropertyNames) {
            ComponentProperty.marshal(output, SORT_PROPERTY_NAME, value);
            if (sortPropertyTypes.containsKey(value)) {
            	ComponentProperty.marshal(output, SORT_PROPERTY_TYPE, getTypeValue(sortPropertyTypes.get(value)));
            }
            if (sortPropertyDescendingOrders.containsKey(value)) {
            	ComponentProperty.marshal(output, SORT_PROPERTY_ORDER, getDescendingOrderValue(sortPropertyDescendingOrders.get(value)));
            }
        }
        // Writes the single child after all properties.
        marshallChildren(output);
        output.endTag("component");
	}

	
	 /**
     * Gives the textual name of a property type (0 number, 1 string, 2 date)
     */
    private String getTypeValue(int type) {
        // Inverse of getType; an unknown code is written as "string".
        switch (type) {
        case 0:
            return "number";
        case 1:
            return "string";
        case 2:
            return "date";
        }
        return "string";
    }


    /**
     * Only the exact lowercase "descending" gives true; null or any other text means ascending.
     */
    private Boolean getDescendingOrder(String value) {
    	if (value == null) {
    		return false;
    	} else if ("ascending".equals(value)) {
    		return false;
    	} else if ("descending".equals(value)) {
    		return true;
    	} else {
    		return false;
    	}
	}

    /**
     * @param descendingOrder the sort order
     * @return the textual name of the sort order
     */
    private String getDescendingOrderValue(boolean descendingOrder) {
        if (descendingOrder) {
            return "descending";
        }
        return "ascending";
    }


    /**
     * null or unknown text falls back to 1 (string), so an unknown type becomes string after a
     * round trip.
     */
    private Integer getType(String value) {
    	if (value == null) {
    		return 1;
    	} else if ("string".equals(value)) {
    		return 1;
    	} else if ("number".equals(value)) {
    		return 0;
    	} else if ("date".equals(value)) {
    		return 2;
    	} else {
    		return 1;
    	}
	}

	@Override
	public RatingContextDescription getContext(ContextualNode child) {
        RatingContextDescription context = this.parent.getContext(this);
        for(ComponentProperty outputProperty : getAllowanceEventClassOutputPropertyNames()) {
            // The prefix can be stripped here because addChild stores only names that start with
            // it. "o.x" pairs with "e.x": the output's value names the computed property, and its
            // type comes from the event property. The first match wins, and an output with no
            // match adds nothing.
            final String propertyName = outputProperty.getName().substring(ALLOWANCE_EVENT_OUTPUT_PROPERTY_PREFIX.length());
            for(ComponentProperty eventProperty: getAllowanceEventClassProperties()) {
                String classPropertyName = eventProperty.getName().substring(ALLOWANCE_EVENT_PROPERTY_PREFIX.length());
                if (propertyName.equals(classPropertyName)) {
                    PropertyDescriptionModel pd = new PropertyDescriptionModel(outputProperty.getStringValue(), null, this.convertType(eventProperty.getType()));
                    context.setPropertyDescription(pd, DetailCategory.COMPUTED);
                    break;
                }
            }
        }
        return context;

	}

	// Converts a component property type into a property description type
	private int convertType(int type) {
	    // Maps a component property type to a description type: 1→0, 2→2, 4→3, and anything else
	    // to 1 (string). For codes 0 to 2 this agrees with the mapping in checkValidity.
	    switch (type)
        {
        case 1 :
            return 0;
            
        case 2 :
            return 2;
            
        case 4 :
            return 3;
            
        default :
            return 1;
        }
	
    }

    @Override
	public int getMaxChildCount() {
		return 1;
	}

	@Override
	public boolean checkValidity() {
        // Fetched once; it is used to check properties whose value refers to another property.
        RatingContextDescription context = this.parent.getContext(this);

        if (Utilities.isEmpty(this.allowanceEventClass)) {
            return false;
        }
        
        Iterator<ComponentProperty> allowanceEventClassPropertyValuesIterator = this.allowanceEventClassPropertyValues.iterator();
        ComponentProperty p;
        HashSet<String> propertyNameSet = new HashSet<String>();
        while (allowanceEventClassPropertyValuesIterator.hasNext()) {
            p = allowanceEventClassPropertyValuesIterator.next();
            
            int propertyType;
            // Only types 0 to 2 are accepted here, so an event property of type 4 makes the
            // component invalid even though convertType maps it.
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
                // Unknown property type
                return false;
            }
            // The property list is exposed as a live list, so these name checks also cover entries
            // callers add directly.
            if (Utilities.isEmpty(p.getName())) {
                return false;
            }
            if (!p.getName().startsWith(ALLOWANCE_EVENT_PROPERTY_PREFIX)) {
                return false;
            }
            // A reference must name a property known in the context with the converted type; a
            // literal must have a non-null value.
            if (p.isPropertyNameValue()) {
                if (p.getPropertyNameValue() == null) {
                    return false;
                }
                if (!context.isPropertyValid(p.getPropertyNameValue(), propertyType)) {
                    return false;
                }
            } else if (p.getValue() == null) {
                return false;
            }
            // Two event properties with the same full name make the component invalid.
            if (propertyNameSet.contains(p.getName())) {
                return false;
            } else {
                propertyNameSet.add(p.getName());
            }
        }
        // Exactly one child is required; getMaxChildCount caps it at 1.
        if (getChildAt(0) == null) {
        	return false;
        }
        // Sort names must be unique, and every type or order key must belong to a listed name. A
        // name without a type or order is allowed.
        Set<String> sortPropertyNameToCheck = new HashSet<String>();
        for (String value : sortPropertyNames) {
        	if (!sortPropertyNameToCheck.add(value)) {
        		return false;
        	}
        }
        for (String key : sortPropertyTypes.keySet()) {
        	if (!sortPropertyNameToCheck.contains(key)) {
        		return false;
        	}
        }
        for (String key : sortPropertyDescendingOrders.keySet()) {
        	if (!sortPropertyNameToCheck.contains(key)) {
        		return false;
        	}
        }
        // Validity also depends on the child subtree.
        return getChildAt(0).checkValidity();
	}

	/**
	 * Read-only view; change sort settings only through addSortProperty and clearSortProperty,
	 * which keep the list and both maps in step.
	 */
	public List<String> getSortPropertyNames() {
		return Collections.unmodifiableList(sortPropertyNames);
	}

	public Map<String, Integer> getSortPropertyTypes() {
		return Collections.unmodifiableMap(sortPropertyTypes);
	}

	public Map<String, Boolean> getSortPropertyDescendingOrders() {
		return Collections.unmodifiableMap(sortPropertyDescendingOrders);
	}

	public String getAllowanceEventClass() {
		return allowanceEventClass;
	}

    /**
	 * Set the allowance event class to set
	 * @param allowanceEventClass
	 */
	public void setAllowanceEventClass(String allowanceEventClass) {
		this.allowanceEventClass = allowanceEventClass;
	}
	
	/**
	 * Returns names with the prefix stripped: "e.amount" gives "amount".
	 */
	public List<String> getAllowanceEventClassPropertyNames()
	{
	    List<String> result = new ArrayList<String>();
        for (ComponentProperty cp : allowanceEventClassPropertyValues) {
            if (cp.getName() != null && cp.getName().startsWith(ALLOWANCE_EVENT_PROPERTY_PREFIX)) {
                result.add(cp.getName().substring(ALLOWANCE_EVENT_PROPERTY_PREFIX.length()));
            }
        }
		return result;
	}
	
	/**
	 * Returns the live list, so callers' changes affect marshal and checkValidity.
	 */
	public List<ComponentProperty> getAllowanceEventClassProperties()
	{
		return allowanceEventClassPropertyValues;
	}

    /**
     * A list of {@link ComponentProperty} where the name is the property name prepended by ALLOWANCE_EVENT_OUTPUT_PROPERTY_PREFIX and the value is the output property name
     * @return a List of {@link ComponentProperty}
     */
    public List<ComponentProperty> getAllowanceEventClassOutputPropertyNames()
    {
        return allowanceEventClassOutputPropertyNames;
    }

    public static final String COMPONENT_TYPE = "allowanceEvent";

    public static final String INCLUDE_ROOT_CONTRACT_ALLOWANCES_PROPERTY = "includeRootContractAllowances";
    public static final String MONITORED_PROPERTY = "monitoredProperty";
    public static final String ALL_OR_NOTHING = "allOrNothing";

    public static final String ALLOWANCE_EVENT_CLASS_NAME = "allowanceEventClass";
    public static final String SORT_PROPERTY_NAME = "sort.property.name";
    public static final String SORT_PROPERTY_TYPE = "sort.property.type";
    public static final String SORT_PROPERTY_ORDER = "sort.property.order";

    public static final String ALLOWANCE_PARAMETER_KEY_PREFIX = "p.";
    public static final String ALLOWANCE_COUNTER_KEY_PREFIX = "c."; 
    public static final String ALLOWANCE_EVENT_PROPERTY_PREFIX = "e.";
    public static final String ALLOWANCE_EVENT_OUTPUT_PROPERTY_PREFIX = "o.";
}
