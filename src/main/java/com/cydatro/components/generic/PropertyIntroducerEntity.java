/*
 * A rating component that writes a configured set of computed properties into the rating context
 * and then passes rating on to its first child. initialize turns each model ComponentProperty into
 * an internal Property with a type code: 0, 1 and 2 hold a literal decimal, string or date, and
 * 100, 101 and 102 hold the full name of another property whose decimal, string or date value is
 * copied. export maps these codes back. addProperty keeps three parallel lists aligned by index,
 * and rate depends on that alignment to pair each property with its input and output descriptions.
 */
package com.cydatro.components.generic;

import com.cydatro.components.generic.model.PropertyIntroducerModel;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyIntroducerEntity extends RateComponentEntity {

	/**
	 * List of custom properties (sent to the child component).
	 */
	private List<Property>							properties			= new ArrayList<Property>();

	/**
	 * List of input IDs (if the custom property is computed from an input
	 * property).
	 */
	private List<PropertyGlobalContext.GlobalPropertyDescription>			propertiesInIds		= new ArrayList<PropertyGlobalContext.GlobalPropertyDescription>();

	/**
	 * List of property IDs (of the custom properties to send to the child
	 * component).
	 */
	private List<PropertyGlobalContext.GlobalPropertyDescription>			propertiesOutIds	= new ArrayList<PropertyGlobalContext.GlobalPropertyDescription>();

	/**
	 * Gets the properties.
	 * 
	 * @return the properties
	 */
	public List<Property> getProperties() {
		// Returns the internal list itself, so anything added through it skips addProperty and
		// leaves the two ID lists shorter than this one, while rate reads all three by the same
		// index.
		return this.properties;
	}

	/**
	 * Adds each property of the list.
	 * 
	 * @param properties
	 *            the properties
	 */
	public void addProperty(List<Property> properties) {
		for (Property property : properties) {
			addProperty(property);
		}
	}

	/**
	 * Adds a property and its input and output IDs.
	 * 
	 * @param property
	 *            the property
	 */
	public void addProperty(Property property) {
		// Each call appends exactly one entry to each of the three lists, so index i names the
		// same property in all of them.
		this.properties.add(property);
		// types 100, 101 and 102 take their value from another property
		switch (property.getType()) {
			case 100 :
				// For reference types the value is the full name of the source property, and its
				// description is resolved once here rather than on every rate call.
				this.propertiesInIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)property.getValue()));
				break;
			case 101 :
				this.propertiesInIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)property.getValue()));
				break;
			case 102 :
				this.propertiesInIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)property.getValue()));
				break;
			default :
				// Literal types have no input, and the null entry only keeps propertiesInIds
				// aligned with properties.
				this.propertiesInIds.add(null);
				break;
		}
		// The target is looked up by the property's short name in the COMPUTED category, so rate
		// stores each value under that computed name.
		this.propertiesOutIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(property.getName(), DetailCategory.COMPUTED));
	}

	/**
	 * Introduces the properties in the rating context, then calls the single
	 * child component.
	 * 
	 * @param context
	 *            the rating context
	 * @param line
	 *            the line being rated
	 * @throws InvalidRatingContextException
	 */
	@Override
	public void rate(RatingContext context, ILineItem line) throws InvalidRatingContextException {
		for (int i = 0; i < this.properties.size(); i++) {
			Property property = this.properties.get(i);
			PropertyGlobalContext.GlobalPropertyDescription outPropertyId = this.propertiesOutIds.get(i);
			switch (property.getType()) {
				case 0 :
					context.setProperty(outPropertyId, property.getValue());
					break;
				case 1 :
					context.setProperty(outPropertyId, property.getValue());
					break;
				case 2 :
					context.setProperty(outPropertyId, property.getValue());
					break;
				case 100 :
					// Reference types read the source property's current value from the context
					// when rating, passing null where StringComparisonEntity passes its configured
					// value.
					context.setProperty(outPropertyId, getDecimalPropertyValue(context, null, this.propertiesInIds.get(i)));
					break;
				case 101 :
					context.setProperty(outPropertyId, getStringPropertyValue(context, null, this.propertiesInIds.get(i)));
					break;
				case 102 :
					context.setProperty(outPropertyId, getDatePropertyValue(context, null, this.propertiesInIds.get(i)));
					break;
				default :
					// Any code outside the six handled ones, for example a Property added directly
					// with type 5, stops rating as a configuration error.
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Bad property type.");
			}
		}
		// Only the first child component is rated, after every property has been written to the
		// context.
		RateComponentEntity rateComponent = this.getRateComponents().get(0);
		rateComponent.rate(context, line);
	}

	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		PropertyIntroducerModel propertyIntroducerModel = (PropertyIntroducerModel)model;
		List<ComponentProperty> properties = propertyIntroducerModel.getProperties();
		// Tracks names seen in this model so that a repeated name is detected within a single
		// initialize call.
		Set<String> nameSet = new HashSet<String>(properties.size());
		for (ComponentProperty property : properties) {
			Property newProperty = new Property();
			newProperty.setName(property.getName());
			switch (property.getType()) {
				case 0 :
					// Model type 0 is a string: a reference to another property becomes internal
					// type 101, and a literal becomes type 1.
					if (property.isPropertyNameValue()) {
						newProperty.setType(101);
						newProperty.setValue(property.getPropertyNameValue());
					} else {
						newProperty.setType(1);
						newProperty.setValue(property.getStringValue());
					}
					break;
				// Model type 1 is a decimal and maps to 100 for a reference or to 0 for a literal,
				// which is the reverse of the string numbering.
				case 1 :
					if (property.isPropertyNameValue()) {
						newProperty.setType(100);
						newProperty.setValue(property.getPropertyNameValue());
					} else {
						newProperty.setType(0);
						newProperty.setValue(property.getDecimalValue());
					}
					break;
				case 2 :
					if (property.isPropertyNameValue()) {
						newProperty.setType(102);
						newProperty.setValue(property.getPropertyNameValue());
					} else {
						newProperty.setType(2);
						newProperty.setValue(property.getDateValue());
					}
					break;
				default :
					// An unknown model type is rejected before the duplicate-name check.
					throw new InvalidInitializationException();
			}

			// The duplicate is found only after earlier properties have gone through addProperty,
			// so the first occurrence stays in the lists when this throws.
			if (!nameSet.add(property.getName())) {
				throw new InvalidInitializationException(InvalidInitializationException.DUPLICATED_PROPERTY, "A property name is duplicated.");
			}
			this.addProperty(newProperty);
		}
		// The base initialization runs only after every property has been converted and checked,
		// so any exception above skips it.
		super.initialize(model, builder);
	}

	@Override
	public XMLMarshallable export() {

		PropertyIntroducerModel model = new PropertyIntroducerModel();
		super.export(model);
		for (Property property : this.properties) {
			ComponentProperty modelProperty = new ComponentProperty();
			modelProperty.setName(property.getName());
			// Reverses the mapping in initialize: 1 and 101 become model type 0, 0 and 100 become
			// 1, and 2 and 102 become 2, and the name-value flag records whether the value is a
			// literal or a property name.
			switch (property.getType()) {
				case 1 :
					modelProperty.setType(0);
					modelProperty.isPropertyNameValue(false);
					modelProperty.setStringValue((String)property.getValue());
					break;
				case 0 :
					modelProperty.setType(1);
					modelProperty.isPropertyNameValue(false);
					modelProperty.setDecimalValue((BigDecimal)property.getValue());
					break;
				case 2 :
					modelProperty.setType(2);
					modelProperty.isPropertyNameValue(false);
					modelProperty.setDateValue((Date)property.getValue());
					break;
				case 101 :
					modelProperty.setType(0);
					modelProperty.isPropertyNameValue(true);
					modelProperty.setPropertyNameValue((String)property.getValue());
					break;
				case 100 :
					modelProperty.setType(1);
					modelProperty.isPropertyNameValue(true);
					modelProperty.setPropertyNameValue((String)property.getValue());
					break;
				case 102 :
					modelProperty.setType(2);
					modelProperty.isPropertyNameValue(true);
					modelProperty.setPropertyNameValue((String)property.getValue());
					break;
			}
			model.addProperty(modelProperty);
		}

		return model;
	}

}
