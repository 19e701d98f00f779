package com.cydatro.components.generic;

import com.cydatro.components.generic.model.NoAccessModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLUtils;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.NoAccessException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The NoAccess component throws a NoAccessException associated to a content
 * (optionally filled with the values of selected properties)
 * thus stopping the rating process and rejecting the allowance request.
 */
public class NoAccessEntity extends RateComponentEntity {

	/**
	 * The content message of the NoAccess component
	 */
	private String message;

	/**
	 * The list of properties whose values are appended to the message
	 */
	private List<String> selectedProperties = new ArrayList<String>();

	/**
	 * The GlobalPropertyDescription of each selected property.
	 */
	private List<PropertyGlobalContext.GlobalPropertyDescription> selectedPropertiesIds = 
			new ArrayList<PropertyGlobalContext.GlobalPropertyDescription>();


	public void setMessage(String m) {
		this.message = m;
	}
	public String getMessage() {
		return this.message;
	}
	/**
	 * Returns the live list. Adding to it directly would skip the matching id in
	 * selectedPropertiesIds and misalign rate().
	 */
	public List<String> getSelectedProperties() {
		return this.selectedProperties;
	}
	/**
	 * A null list throws NullPointerException; entries that Utilities.isEmpty rejects are dropped.
	 */
	public void addSelectedProperty(List<String> names) {
		for (String s : names) {
			this.addSelectedProperty(s);
		}
	}
	public void addSelectedProperty(String s) {
		if (!Utilities.isEmpty(s)) {
			// Names and ids are appended together so index j of one matches index j of the other.
			this.selectedProperties.add(s);
			selectedPropertiesIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(s));
		}
	}
	
	@Override
	public void rate(RatingContext ctxt, ILineItem lineItem) throws InvalidRatingContextException {
		String mess = getMessage();
		StringBuffer msg = new StringBuffer((mess == null) ? "" : mess);
		final List<String> props = getSelectedProperties();
		for (int j=0; j<props.size(); j++) {
			final String currentPropertyName = props.get(j);
			msg.append("\n");
			msg.append(currentPropertyName);
			msg.append(" = ");
			// Relies on selectedPropertiesIds being index-aligned with props.
			Object value = ctxt.getProperty(selectedPropertiesIds.get(j));
			if (value instanceof BigDecimal) {
				String s = value.toString();
				int p = s.indexOf('.');
				// Example: "12.500" becomes "12.5" and "3.000" becomes "3". Exponent forms such as
				// "1.20E+3" are left as they are.
				if (p != -1 && s.indexOf('E') == -1) {
					// strip trailing zeros and a trailing decimal point
					int i = s.length()-1;
					while ((i>=p) && ((s.charAt(i) == '0') || (s.charAt(i) == '.'))) i--;
					if (i==-1) s = "0";
					else s = s.substring(0,i+1);
				}
				msg.append(s); 
			} else if (value instanceof Date) {
				msg.append(XMLUtils.formatDateTime((Date)value));
			} else {
				// A missing value is appended as the text "null".
				msg.append(value); 
			}
		}
		mess = msg.toString(); 
		throw new NoAccessException(mess); 
	}

	/**
	 * Initializes the NoAccess rate component.
	 *
	 * @param model				XMLMarshallable model acting has a specification 
	 * for the current rate component.
	 * @param builder       	Rating model builder.
	 * 
	 * @exception	InvalidInitializationException
	 *    In case an error occurs during initialization.
	 */
	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) 
			throws InvalidInitializationException {

		// Properties are appended, not replaced, so calling initialize twice on one entity
		// accumulates duplicates.
		super.initialize(model, builder);
		setMessage(((NoAccessModel)model).getMessage());
		for (String s : ((NoAccessModel)model).getSelectedProperties()) {
			this.addSelectedProperty(s);
		}
	}
	
	@Override
	public XMLMarshallable export() {
		NoAccessModel model = new NoAccessModel(this.getMessage());
		// Only names are exported; ids are rebuilt by initialize.
		model.getSelectedProperties().addAll(this.getSelectedProperties());
		super.export(model);
		return model;
	}
}
