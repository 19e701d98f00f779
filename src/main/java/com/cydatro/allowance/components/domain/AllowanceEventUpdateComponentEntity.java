/*
 * Copies a configured set of property values into the rating context after the first sub component
 * has rated the line item. Properties are added through addProperty, which initialize calls for
 * each model property. Each one fills three parallel lists at the same index: the Property itself,
 * the target description, and a source description. The source description is set only for types
 * 100 to 102 and is null for 0 to 2. rate walks these lists by index and sets each value under its
 * target description, and export turns the stored properties back into a model.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowanceEventUpdateComponentModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AllowanceEventUpdateComponentEntity extends RateComponentEntity {
	
	public AllowanceEventUpdateComponentEntity () {}

	@Override
	public void rate(RatingContext ratingContext, ILineItem lineItem) throws InvalidRatingContextException {

		// Allow sub components to be rated.
		getRateComponents().get(0).rate(ratingContext, lineItem);
		
		// The sub component is rated before this loop, so it does not see the properties set here.
		for (int i = 0; i < allowanceEventPropertyValues.size(); i++) {
			Property p = allowanceEventPropertyValues.get(i);
			Object value;
			switch (p.getType()) {
			// Types 0 to 2 use the stored value as is; types 100 to 102 read the value from the
			// context through the source description resolved in addProperty.
			case 0:
			case 1:
			case 2:
				value = p.getValue();
				break;
			case 100:
				value = getDecimalPropertyValue(ratingContext, null, allowanceEventPropertyIdValues.get(i));
				break;
			case 101:
				value = getStringPropertyValue(ratingContext, null, allowanceEventPropertyIdValues.get(i));
				break;
			case 102:
				value = getDatePropertyValue(ratingContext, null, allowanceEventPropertyIdValues.get(i));
				break;
			default:
				// Any other type is a configuration error and stops rating of this line item.
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Bad property type.");
			}
			ratingContext.setProperty(allowanceEventPropertyNameIdValues.get(i), value);
		}
		
	}

	@Override
	public void initialize(XMLMarshallable xmlMarshallable, IEmptyComponentBuilder builder)
			throws InvalidInitializationException {
		AllowanceEventUpdateComponentModel model = (AllowanceEventUpdateComponentModel) xmlMarshallable;
		super.initialize(model, builder);
		// Each model property goes through addProperty so all three lists grow together; calling
		// initialize again appends rather than replaces.
		for (Iterator iter = model.getAllowanceEventProperties().iterator(); iter.hasNext();) {
			ComponentProperty cp = (ComponentProperty) iter.next();
			addProperty(cp.toProperty());
		}
	}

	@Override
	public XMLMarshallable export() {
		AllowanceEventUpdateComponentModel model = new AllowanceEventUpdateComponentModel();
		for (Iterator iter = allowanceEventPropertyValues.iterator(); iter.hasNext();) {
			Property p = (Property) iter.next();
			model.getAllowanceEventProperties().add(p.toComponentProperty());
		}
		super.export(model);
		return model;
	}
	
	/*
	 * Property setter and properties
	 */
	public void addProperty(Property property) {
		allowanceEventPropertyValues.add(property);
		// The target is looked up by short name in the ITEM category; rate writes the value under
		// this description.
		allowanceEventPropertyNameIdValues.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(property.getName(), DetailCategory.ITEM));
		switch (property.getType()) {
		case 0:
		case 1:
		case 2:
			allowanceEventPropertyIdValues.add(null);
			break;
		case 100:
		case 101:
		case 102:
			// For indirect types the property value is cast to String and resolved as the full
			// name of the property to read at rating time.
			allowanceEventPropertyIdValues.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String) property.getValue()));
			break;
		default:
			break;
		}
	}

	/**
	 * @return the unmodifiable list of properties
	 */
	public List<Property> getProperties() {
		return Collections.unmodifiableList(allowanceEventPropertyValues);
	}

	/**
	 * These lists are parallel: index i in each refers to the i-th property added, and rate reads
	 * all three by that shared index.
	 */
	private List<Property> allowanceEventPropertyValues = new ArrayList<Property>();
	private List<PropertyGlobalContext.GlobalPropertyDescription> allowanceEventPropertyIdValues = new ArrayList<PropertyGlobalContext.GlobalPropertyDescription>();
	private List<PropertyGlobalContext.GlobalPropertyDescription> allowanceEventPropertyNameIdValues = new ArrayList<PropertyGlobalContext.GlobalPropertyDescription>();

}
