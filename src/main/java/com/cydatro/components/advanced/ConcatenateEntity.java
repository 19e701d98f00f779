/*
 * Builds one string from an ordered list of property values and constants, with an optional
 * separator between items. It stores the string in the rating context as a computed property, then
 * hands rating to the first sub component. setTargetName resolves the target name to a property
 * description right away, and rate writes under that description. initialize and export copy the
 * target name, separator and elements between the entity and its ConcatenateModel, then let the
 * superclass handle the sub components.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.ConcatenateModel;
import com.cydatro.components.advanced.model.StringPropertyOrConstant;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Entity for the Concatenate component.
 */
public class ConcatenateEntity extends RateComponentEntity {

	private String targetName;
	/**
	 * Always resolved by setTargetName as a COMPUTED short name, so it must be set through that
	 * method to stay in step with targetName.
	 */
	private GlobalPropertyDescription targetNameId;
	private String separator;
	private List<StringPropertyOrConstant> elements = new ArrayList<StringPropertyOrConstant>();

	private static final int BASE_CAPACITY = 16;
	
	/*	@see com.cydatro.hci.XMLUnmarshallable#export() */
	public XMLMarshallable export() {
		final ConcatenateModel model = new ConcatenateModel();
		model.setTargetName(getTargetName());
		model.setSeparator(getSeparator());
		model.getElements().clear();
		model.getElements().addAll(getElements());
		super.export(model);
		return model;
	}

	/*	@see com.cydatro.hci.XMLUnmarshallable#initialize(com.cydatro.hci.XMLMarshallable) */
	public void initialize(final XMLMarshallable m, final IEmptyComponentBuilder builder) throws InvalidInitializationException {
		final ConcatenateModel model = (ConcatenateModel)m;
		setTargetName(model.getTargetName());
		setSeparator(model.getSeparator());
		getElements().clear();
		getElements().addAll(model.getElements());
		super.initialize(m, builder);
	}

	/* @see com.cydatro.pnr.domain.RateComponentEntity#rate(com.cydatro.pnr.domain.RatingContext) */
	@Override
	public void rate(final RatingContext ratingContext, final ILineItem lineItem) throws InvalidRatingContextException {

		assert elements != null;
		
		// The buffer starts with 16 characters per element, so 3 elements give 48; longer results
		// simply grow the buffer.
		final StringBuffer sb = new StringBuffer(BASE_CAPACITY * elements.size());
		
		final Iterator<StringPropertyOrConstant> iter = elements.listIterator();
		while (iter.hasNext()) {
			final StringPropertyOrConstant elt = iter.next();
			if (elt.isProperty()) {
				// A property element contributes its current string value, read with a null second
				// argument.
				sb.append(getStringPropertyValue(ratingContext, null, elt.getPropertyNameId()));
			} else {
				final String value = elt.getConstantValue();
				// A null constant adds no text, but the separator after it is still appended.
				if (value != null) {
					sb.append(value);
				}
			}
			// The separator goes only between elements: A, B and C with "-" give "A-B-C", with no
			// trailing separator.
			if ((separator != null) && iter.hasNext()) {
				sb.append(separator);
			}
		}
		ratingContext.setProperty(targetNameId, sb.toString());
		// The computed property is set before the sub component runs, so that sub component can
		// read it. At least one sub component must be configured.
		getRateComponents().get(0).rate(ratingContext, lineItem);
	}

	/** @param targetName the targetName to set */
	public void setTargetName(final String targetName) {
		this.targetName = targetName;
		this.targetNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(targetName, DetailCategory.COMPUTED);
	}

	/** @return the targetName */
	public String getTargetName() {
		return targetName;
	}

	/** @param separator the separator to set */
	public void setSeparator(final String separator) {
		this.separator = separator;
	}

	/** @return the separator */
	public String getSeparator() {
		return separator;
	}

	/** @return the elements */
	public List<StringPropertyOrConstant> getElements() {
		return elements;
	}

}
