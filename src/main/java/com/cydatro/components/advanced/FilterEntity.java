/*
 * Sorts the values of a multi-valued string property into generated computed properties, following
 * a list of filter cases, then hands rating to the first sub component. rate first checks the
 * configuration, gives each case target an empty result list and precompiles regex patterns. It
 * then tests every value against every case through checkCase, so one value can land in several
 * targets. When an otherwise property is named, values that match no case go there. getPattern
 * caches compiled patterns in compiledRegex, keyed by regex text, so they are reused across rate
 * calls.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.FilterCase;
import com.cydatro.components.advanced.model.FilterModel;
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Filter properties
 */
public class FilterEntity extends RateComponentEntity {

	private String comparedPropertyName;
	
	/**
	 * Resolved as a COMPUTED short name in setOtherwisePropertyName, while the compared property
	 * is resolved from its full name.
	 */
	private GlobalPropertyDescription otherwisePropertyNameId;
	private String otherwisePropertyName;
	
	private GlobalPropertyDescription comparedPropertyNameId;
	
	/** Table used for storing the regex supplied in configuration */
	protected transient Hashtable<String, Pattern> compiledRegex;

	/** Definition of FilterCase*/
	private final List<FilterCase> filterCases;

	/** Create a new filter entity */
	public FilterEntity() {
		super();
		// Each entity has its own pattern cache; it fills on first use and is never cleared.
		this.compiledRegex = new Hashtable<String, Pattern>();
		this.filterCases = new ArrayList<FilterCase>();
	}

	/** @param comparedPropertyName the comparedPropertyName to set */
	public void setComparedPropertyName(final String comparedPropertyName) {
		this.comparedPropertyName = comparedPropertyName;
		this.comparedPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(comparedPropertyName);
}

	/** @return the comparedPropertyValue */
	public String getComparedPropertyName() {
		return comparedPropertyName;
	}
	
	/** @param otherwisePropertyName the otherwiseProperty name to set */
	public void setOtherwisePropertyName(final String otherwisePropertyName) {
		this.otherwisePropertyName = otherwisePropertyName;
		this.otherwisePropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(otherwisePropertyName, DetailCategory.COMPUTED);
	}

	/** @return the otherwise property name */
	public String getOtherwisePropertyName() {
		return otherwisePropertyName;
	}


	/** @return the filter cases */
	public List<FilterCase> getFilterCases() {
		return filterCases;
	}
	
	/* (non-Javadoc)
	 * @see com.cydatro.pnr.domain.RateComponentEntity#rate(com.cydatro.pnr.domain.RatingContext)
	 */
	@Override
	public void rate(final RatingContext context, final ILineItem lineItem) throws InvalidRatingContextException {
		final String[] values = getMultiValuedStringPropertyValue(context, comparedPropertyNameId);
		// Stays null when no otherwise property is configured, which turns off collection of
		// unmatched values.
		Vector<String> otherwise = null;
		
		if(getOtherwisePropertyName() != null){
			otherwise = new Vector<String>();
		}
		
		if (getFilterCases().isEmpty()) {
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "At least one comparison must be provided to a Filter component");
		}
		
		
		// Keyed by target description: two cases with the same target share one result list,
		// because the second put also stores an empty list.
		final Hashtable<GlobalPropertyDescription, Vector<String>> generatedProps = new Hashtable<GlobalPropertyDescription, Vector<String>>(getFilterCases().size());
		for (int j = 0; j < getFilterCases().size(); j++) {
			final FilterCase filterCase = getFilterCases().get(j);
			if ((filterCase.getTargetPropertyName() == null) || filterCase.getTargetPropertyName().equals("")) {
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "A comparison of a Filter component does not provide a name for generated property");
			}
			generatedProps.put(filterCase.getTargetPropertyNameId(), new Vector<String>());
			
			// Operators 5 and 6 are regex based: compile the pattern once
			if ((filterCase.getOperator() == 5) || (filterCase.getOperator() == 6)) {
				final String regex = filterCase.getComparisonValue();
				if ((regex == null) || regex.equals("")) {
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Invalid regex");
				}
				// A bad pattern fails here with BAD_CONFIGURATION before any value is filtered; a
				// valid one is cached for checkCase.
				getPattern(regex);
			}
		}
		
		boolean matched;
		String foundValue;
		for (String valueToFilter : values) {
			// Reset for each value; a single case match is enough to keep the value out of
			// otherwise.
			matched = false;
			for (int j = 0; j < getFilterCases().size(); j++) {
				final FilterCase filterCase = getFilterCases().get(j);
				final String comparisonValue = filterCase.getComparisonValue();

				String computedValue = null;
				try {
					// The comparison operand is read through the case's comparison property, with
					// the case's constant comparison value passed as the second argument.
					computedValue = getStringPropertyValue(context, comparisonValue, filterCase.getComparisonPropertyNameId());
				} catch (InvalidRatingContextException ex) {
					// When the case names no comparison property, a BAD_CONFIGURATION error
					// becomes an empty operand. With operator 2 or 4, for example, an empty
					// operand then matches every value; any other error propagates.
					if ((ex.getReason() == InvalidRatingContextException.BAD_CONFIGURATION) && ((filterCase.getComparisonPropertyName() == null) || filterCase.getComparisonPropertyName().equals(""))) {
						computedValue = "";
					}
					else {
						throw ex;
					}
				}
				// There is no break, so every case is tried: with cases "starts with A" and
				// "contains B", the value "AB" is added to both targets.
				foundValue = checkCase(valueToFilter, computedValue, filterCase);
				if (foundValue != null) {
					final Vector<String> genProp = generatedProps.get(filterCase.getTargetPropertyNameId());
					genProp.add(foundValue);
					matched = true;
				} 
			} 
			if (matched || (otherwise == null)) {
				continue;
			} 
			
			otherwise.add(valueToFilter);
		}
		
		final Iterator<Map.Entry<GlobalPropertyDescription, Vector<String>>> iter = generatedProps.entrySet().iterator();
		while (iter.hasNext()) {
			final Map.Entry<GlobalPropertyDescription, Vector<String>> entry = iter.next();
			final Vector<String> multiValue = entry.getValue();
			// Every target is written, even when no value matched it; in that case it gets an
			// empty array.
			String[] res = new String[multiValue.size()];
			res = multiValue.toArray(res);
			context.setProperty(entry.getKey(), res);
		}
		
		if (otherwise != null) {
			String[] res = new String[otherwise.size()];
			res = otherwise.toArray(res);
			// Unmatched values keep their original order.
			context.setProperty(this.otherwisePropertyNameId, res);
		}
		
		// The generated properties are already in the context when the first sub component rates.
		getRateComponents().get(0).rate(context, lineItem);
	}

	/** @see com.cydatro.hci.XMLUnmarshallable#initialize(com.cydatro.hci.XMLMarshallable) */
	public void initialize(final XMLMarshallable model, final IEmptyComponentBuilder builder) throws InvalidInitializationException {		
		final FilterModel filterModel = (FilterModel)model;
		this.setComparedPropertyName(filterModel.getComparedPropertyName());
		this.setOtherwisePropertyName(filterModel.getOtherwisePropertyName());
		// Clearing first makes a second initialize replace the cases instead of appending to them.
		this.getFilterCases().clear();
		this.getFilterCases().addAll(filterModel.getFilterCases());
		super.initialize(model, builder);
	}

	/** @see com.cydatro.hci.XMLUnmarshallable#export() */
	public XMLMarshallable export() {
		final FilterModel model = new FilterModel(getComparedPropertyName(), getOtherwisePropertyName());
		model.getFilterCases().addAll(getFilterCases());
		super.export(model);
		return model;
	}

	
	/**
	 * Check value property with the filter criterion.
	 * @param firstValue
	 * @param secondValue
	 * @param filterCase
	 * @return
	 * @throws InvalidRatingContextException
	 */
	private String checkCase(final String firstValue, final String secondValue, final FilterCase filterCase) throws InvalidRatingContextException {
		try {
			Pattern p;
			Matcher m;
			// Operators 1 to 4 are equality, prefix, suffix and substring tests, which return the
			// value itself. Operator 5 returns the value when the regex matches anywhere in it.
			// Operator 6 returns a capture instead, and any other number is a configuration error.
			switch (filterCase.getOperator()) {
			case 1:
				return firstValue.compareTo(secondValue) == 0 ? firstValue : null;

			case 2:
				return firstValue.startsWith(secondValue) ? firstValue : null;

			case 3:
				return firstValue.endsWith(secondValue) ? firstValue : null;

			case 4:
				return firstValue.indexOf(secondValue) != -1 ? firstValue : null;

			case 5:
				// The pattern comes from the cache filled in rate, or is compiled and cached here.
				p = getPattern(secondValue);
				m = p.matcher(firstValue);
				return m.find() ? firstValue : null;

			case 6:
				String s;
				final Pattern pcp = getPattern(secondValue);
				final Matcher mcp = pcp.matcher(firstValue);
				// For "(\d+)" on "AB12C" the result is "12". A pattern without groups returns the
				// whole value. If group 1 takes no part in the match, the result is null and the
				// case counts as not matched.
				if (mcp.find()) {
					if (mcp.groupCount() > 0) {
						s = mcp.group(1);
					} 
					else {
						s = firstValue;
					}
				}
				else {
					s = null;
				}
				
				return s;
					  
			default:
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Bad Filter operator");
			}
		} catch (final ClassCastException e) {
			// A ClassCastException in any comparison is reported as a property type error, not a
			// configuration error.
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, "Wrong property type.");
		}
	}

	/** Return the cached pattern for the regex, compiling and caching it when absent. */
	private Pattern getPattern(final String regex) throws InvalidRatingContextException {
		// Both rate and checkCase go through this method, so each distinct regex text is compiled
		// at most once per entity. A syntax error is reported as BAD_CONFIGURATION and nothing is
		// cached for it.
		Pattern p = compiledRegex.get(regex);
		if (p == null) {
			try {
				p = Pattern.compile(regex);
			} catch (PatternSyntaxException ex) {
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Invalid regex");
			}
			compiledRegex.put(regex, p);
		}
		return p;
	}

}
