/*
 * Converts one property value in a rating context into another type, stores the result under a
 * computed property, then hands rating on to the first child rate component. The type codes used
 * throughout are 0 decimal, 1 string, 2 date, 4 multi-valued decimal and 5 multi-valued string.
 * rate picks a branch by source code, then by target code, and throws a bad-configuration
 * exception for any pair it has no branch for. initialize and export copy between entity and model
 * only the settings each pair reads, so the switches in rate, initialize and export must stay in
 * step. Number and date text goes through per-thread formatters built on first use in each thread
 * from the separators and pattern set at that moment, so those settings must be in place before
 * the first conversion.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.PropertyTypeConvertorModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Rate component whose whole configuration is the source and target property, their type codes and
 * the conversion settings below; apart from the per-thread formatter caches it keeps no state
 * between calls.
 */
public class PropertyTypeConvertorEntity extends RateComponentEntity
{


	/**
	 * Reads the source property, converts it in the nested switch, and stores a non-null result
	 * under targetNameId before calling the first child component with the same context and line
	 * item, so that child can read the converted value. Every configuration check happens here at
	 * rating time, not in the setters. getRateComponents().get(0) assumes at least one child
	 * exists, and further children are not called from here.
	 */
	@Override
	public void rate(RatingContext ctxt, ILineItem lineItem) throws InvalidRatingContextException
	{
		String stringSource, newString;
		BigDecimal[] multiValuedSource2;
		String[] multiValuedSource, tempMVS;
		BigDecimal bigDecimalSource;
		Date dateSource;
		// Stays null unless the chosen branch assigns it; the check after the switch turns a null
		// result into an error instead of storing it.
		Object newProp = null;
		// 0 = decimal, 1 = string, 2 = date, 4 -> multi-valued decimal, 5 -> multi-valued string


		switch(getSourceType())
		{

		// Both separators must be non-empty here, although getStrictDecimalFormat could fall back
		// to a default decimal separator; the value noSeparator passes this check and later turns
		// grouping off.
		case 0: //Decimal source
			//get the source property
			if((getDecimalSeparator() == null) || (getDecimalSeparator().length() < 1))
			{
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
						ChargingPlanErrors.newError00029(getDecimalSeparator(), getName()));
			}
			if((getThousandSeparator() == null) || (getThousandSeparator().length() < 1))
			{
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
						ChargingPlanErrors.newError00030(getThousandSeparator(), getName()));
			}

			bigDecimalSource = getDecimalPropertyValue(ctxt, null, this.sourceNameId);
			switch(getTargetType())
			{
			case 1: //TARGET IS String
				// Formatting keeps at most MAXIMUM_FRACTION_DIGITS digits after the separator, so
				// longer fractions come out rounded.
				newProp = formatNumber(bigDecimalSource);
				break;
			default:
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Property Type Invalid target");
			}
			break;
			// *****************************************************************************************
		case 1: //String source
			//get the source property
			stringSource = getStringPropertyValue(ctxt, null, this.sourceNameId);
			// Offsets are 1-based and inclusive: startOffset 2 and stopOffset 4 on ABCDEF give
			// start 1, stop 4 and the text BCD. A stopOffset of -1 or past the end means up to the
			// end, and start equal to stop yields an empty string, for example startOffset 3 on
			// AB.
			int start = this.getStartOffset()-1;
			int stop = this.getStopOffset();
			if(stop == -1 || stop > stringSource.length())
			{
				stop = stringSource.length();
			}
			// A startOffset below 1, including the unset value 0, or a start past the clipped
			// stop, is reported with both offsets and the source length.
			if(start < 0 || start > stop)
			{
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, ChargingPlanErrors.newError00024(getName(), BigDecimal.valueOf(getStartOffset()),BigDecimal.valueOf(getStopOffset()), BigDecimal.valueOf(stringSource.length())));
			}
			newString = stringSource.substring(start, stop);
			switch(getTargetType())
			{
			case 0: //TARGET IS Decimal
				if((getDecimalSeparator() == null) || (getDecimalSeparator().length() < 1))
				{
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
							ChargingPlanErrors.newError00025(getDecimalSeparator(), getName()));
				}
				if((getThousandSeparator() == null) || (getThousandSeparator().length() < 1))
				{
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
							ChargingPlanErrors.newError00026(getThousandSeparator(), getName()));
				}
				try
				{
					// The strict parser must consume the whole substring. With decimal separator ,
					// and thousand separator . the text 1.234,5 becomes 1234.5. The texts 12abc
					// and an empty substring both fail, and since every exception is caught, any
					// parse failure becomes the error below.
					newProp = parseNumber(newString);
				}
				catch (Exception e)
				{ // throw invalid rating context exception
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, ChargingPlanErrors.newError00027(getName(), newString));
				}
				break;// END DECIMAL TARGET

			case 2: //TARGET IS Date
				try
				{
					// Unlike numbers, a date is read by DateFormat.parse from the start of the
					// text, so trailing characters after a complete date are not rejected; a null
					// pattern leaves the default SimpleDateFormat pattern in use.
					newProp = parseDate(newString);
				}
				catch (Exception e)
				{ // throw invalid rating context exception
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, ChargingPlanErrors.newError00028(getName(), newString));
				}
				break;
			case 1:
				// Transformation 1 lowercases, 2 uppercases and any other code, including the
				// unset 0, copies the substring unchanged.
				switch(getTransformation())
				{
				case 1:
					newProp = Utilities.stringToLowerCase(newString);
					break;
				case 2:
					newProp = Utilities.stringToUpperCase(newString);
					break;
				default:
					newProp = newString;// no change
				break;
				}
				break;
			case 4: //TARGET IS multi-valued Decimal
				// make a vector of the result
			{
				// The delimiter must be exactly one character and must differ from both
				// separators, otherwise splitting would cut numbers apart; the comparison is
				// between whole strings, so it only matches a separator that is that same single
				// character.
				if((this.getDelimitation() == null) || this.getDelimitation().length() != 1 || this.getDelimitation().equals(this.getDecimalSeparator()) || this.getDelimitation().equals(this.getThousandSeparator()))
				{
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, ChargingPlanErrors.newError00010(getDelimitation(), getName()));
				}
				if((getDecimalSeparator() == null) || (getDecimalSeparator().length() < 1))
				{
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
							ChargingPlanErrors.newError00011(getDecimalSeparator(), getName()));
				}
				if((getThousandSeparator() == null) || (getThousandSeparator().length() < 1))
				{
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
							ChargingPlanErrors.newError00012(getThousandSeparator(), getName()));
				}
				Vector<Number> prop2 = new Vector<>();
				int length2 = newString.length();
				char delim2 = this.getDelimitation().charAt(0);
				char currentChar;
				int lastPos2 = 0;
				String currentVal = null;
				// Splits on each delimiter and parses the field before it: with delimiter ; and
				// decimal separator , the text 1,5;2 gives 1.5 and 2. An empty field, as between
				// two adjacent delimiters, fails to parse and aborts the whole conversion.
				for(int i = 0; i < length2; i++)
				{
					currentChar = newString.charAt(i);
					if(delim2 == currentChar)
					{
						try
						{
							// currentVal lives outside the try so the error can name the failing
							// field together with the whole text.
							currentVal = newString.substring(lastPos2, i);
							prop2.add(parseNumber(currentVal));
							lastPos2 = i + 1;
						}
						catch (Exception e)
						{ // throw invalid rating context exception
							InvalidRatingContextException irce =
									new InvalidRatingContextException
									(0, ChargingPlanErrors.newError00013(getName(), currentVal, newString));
							throw irce;
						}
					}
				}
				// lastPos2 never exceeds length2 after the loop, so this adds the last field
				// whenever the text is non-empty; a trailing delimiter therefore leaves an empty
				// last field that fails here, and empty text gives an empty array.
				if(lastPos2 <= length2 && length2 != 0)
				{
					try
					{
						currentVal = newString.substring(lastPos2);
						prop2.add(parseNumber(currentVal));
					}
					catch (Exception e)
					{ // throw invalid rating context exception
						InvalidRatingContextException irce =
								new InvalidRatingContextException
								(0, ChargingPlanErrors.newError00014(getName(), currentVal, newString));
						throw irce;
					}
				}
				// Storing into a BigDecimal array works because the strict parser always returns
				// BigDecimal, even though the vector is typed by Number.
				newProp = prop2.toArray(new BigDecimal[prop2.size()]);
				break;
			} // end multivalued decimal
			case 5: //TARGET IS multi-valued String
				// make a vector of the result
			{
				if((this.getDelimitation() == null) || this.getDelimitation().length() != 1)
				{
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, ChargingPlanErrors.newError00009(getDelimitation(), getName()));
				}
				Vector<String> prop = new Vector<>();
				int length = newString.length();
				char delim = this.getDelimitation().charAt(0);
				char currentChar;
				int lastPos = 0;
				// Same split as above without parsing: a;;b; gives a, an empty string, b and an
				// empty string; a gives one element and empty text gives none.
				for(int i = 0; i < length; i++)
				{
					currentChar = newString.charAt(i);
					if(delim == currentChar)
					{
						prop.add(newString.substring(lastPos, i));
						lastPos = i + 1;
					}
				}
				// As in the decimal case, lastPos cannot exceed length, so only empty text skips
				// the last field.
				if(lastPos <= length && length != 0)
				{
					prop.add(newString.substring(lastPos));
				}
				newProp = prop.toArray(new String[prop.size()]);
				break;
			} // end multivalued string
			default:
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Property Type Invalid target");
			}
			break;
			// *****************************************************************************************
		case 2: //Date source
			//get the source property
			dateSource = getDatePropertyValue(ctxt, null, this.sourceNameId);

			switch(getTargetType())
			{
			case 0: //TARGET IS Decimal
				int val;
				Calendar cal;
	            cal = Calendar.getInstance();
	            cal.setTime(dateSource);
	            // A fieldToUse of -1 yields the instant as milliseconds since the epoch; any other
	            // value is passed to Calendar.get as a field constant, read in the default time
	            // zone of Calendar.getInstance.
	            if(getFieldToUse() == -1)
	            	newProp = BigDecimal.valueOf(cal.getTime().getTime());
	            else
	            {
		            // Calendar.get throws for a field number outside the Calendar range, and that
		            // exception is not converted here. For a March date and Calendar.MONTH, get
		            // returns 2 and the increment below stores 3.
		            val = cal.get(getFieldToUse());

		            // Calendar months are zero-based
		            if(getFieldToUse() == Calendar.MONTH)
		            	val++;
		            newProp = BigDecimal.valueOf(val);
	            }
			break;
			case 1: //TARGET IS String
				try
				{
					// Any formatting exception is reported together with the date that could not
					// be formatted.
					newProp = formatDate(dateSource);
				}
				catch (Exception e)
				{ // throw invalid rating context exception
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, ChargingPlanErrors.newError00031(getName(),dateSource));
				}
				break;

			default:
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Property Type Invalid target");
			}
			break;
			// *****************************************************************************************
		case 4: //multivalued decimal source
			//get the source property
			multiValuedSource2 = getMultiValuedDecimalPropertyValue(ctxt, this.sourceNameId);
			switch(getTargetType())
			{
			case 1: // string
			{
				// Here the delimiter only has to be non-empty and may be longer than one
				// character, because it is only appended, never searched for.
				if((this.getDelimitation() == null) || this.getDelimitation().length() < 1)
				{
					InvalidRatingContextException irce =
							new InvalidRatingContextException
							(0,
									ChargingPlanErrors.newError00019(getDelimitation(), getName()));
					throw irce;

				}
				if((getDecimalSeparator() == null) || (getDecimalSeparator().length() < 1))
				{
					InvalidRatingContextException irce =
							new InvalidRatingContextException
							(0,
									ChargingPlanErrors.newError00020(getDecimalSeparator(), getName()));
					throw irce;
				}
				if((getThousandSeparator() == null) || (getThousandSeparator().length() < 1))
				{

					InvalidRatingContextException irce =
							new InvalidRatingContextException
							(0,
									ChargingPlanErrors.newError00021(getThousandSeparator(), getName()));
					throw irce;
				}
				StringBuffer result;
				result = new StringBuffer();
				// Joins formatted numbers with the delimiter: 1.5 and 2 with delimiter ; and
				// decimal separator , give 1,5;2. An empty array gives an empty string, which is
				// still stored since it is not null.
				if(multiValuedSource2.length != 0)
				{
					result.append(formatNumber(multiValuedSource2[0]));
					for(int i = 1; i < multiValuedSource2.length; i++)
						result.append(getDelimitation()).append(formatNumber(multiValuedSource2[i]));
				}
				newProp = result.toString();
				break;
			}
			case 5: // multivalued string
			{
				if((getDecimalSeparator() == null) || (getDecimalSeparator().length() < 1))
				{
					InvalidRatingContextException irce =
							new InvalidRatingContextException
							(0,
									ChargingPlanErrors.newError00022(getDecimalSeparator(), getName()));
					throw irce;
				}
				if((getThousandSeparator() == null) || (getThousandSeparator().length() < 1))
				{
					InvalidRatingContextException irce =
							new InvalidRatingContextException
							(0,
									ChargingPlanErrors.newError00023(getThousandSeparator(), getName()));
					throw irce;
				}
				String[] result2;
				// Formats element by element, so the result has the same length as the source;
				// nothing is joined, so no delimiter is needed.
				result2 = new String[multiValuedSource2.length];
				for(int i = 0; i < multiValuedSource2.length; i++)
					result2[i] = formatNumber(multiValuedSource2[i]);
				newProp = result2;
				break;
			} // end string source multi-valued
			default:
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
						"Property Type Invalid target");
			}
			break;
			// *****************************************************************************************
		case 5: //multivalued String source
			//get the source property
			multiValuedSource = getMultiValuedStringPropertyValue(ctxt, this.sourceNameId);
			// Each element is cut with the same 1-based offsets as a single string, clipping stop
			// to that element's length: offsets 1 to 3 over ABCD and XY give ABC and XY. A single
			// element whose length leaves start past the clipped stop fails the whole conversion.
			tempMVS = new String[multiValuedSource.length];

			for(int i = 0; i < multiValuedSource.length; i++) //take only a portion of the strings if offsets have been defined
			{
				stringSource = multiValuedSource[i];
				int start2 = this.getStartOffset()-1;
				int stop2 = this.getStopOffset();
				if(stop2 == -1 || stop2 > stringSource.length())
				{
					stop2 = stringSource.length();
				}
				if(start2 < 0 || start2 > stop2)
				{
					InvalidRatingContextException irce =
							new InvalidRatingContextException
							(0,
									ChargingPlanErrors.newError00032(getName(), BigDecimal.valueOf(getStartOffset()),BigDecimal.valueOf(getStopOffset()), BigDecimal.valueOf(stringSource.length())));
					throw irce;
				}
				newString = stringSource.substring(start2, stop2);
				tempMVS[i]=newString;
			}
			switch(getTargetType())
			{
			// Each cut element must parse completely, and the BigDecimal cast holds because the
			// strict parser always returns BigDecimal; the first failure names the offending
			// element.
			case 4: // numbers array
	            if((getDecimalSeparator() == null) || (getDecimalSeparator().length() < 1))
	            {
	              InvalidRatingContextException irce =
	                new InvalidRatingContextException
	                  (0, ChargingPlanErrors.newError00016(getDecimalSeparator(), getName()));
	              throw irce;
	            }
	            if((getThousandSeparator() == null) || (getThousandSeparator().length() < 1))
	            {
	              InvalidRatingContextException irce =
	                new InvalidRatingContextException
	                  (0, ChargingPlanErrors.newError00017(getThousandSeparator(), getName()));
	              throw irce;
	            }
				BigDecimal[] result2 = new BigDecimal[tempMVS.length];
				for(int i = 0; i<tempMVS.length; i++)
				{
					try{
						result2[i]=(BigDecimal) parseNumber(tempMVS[i]);
					} catch(Exception e)
					{
					    InvalidRatingContextException irce =
				                new InvalidRatingContextException
				                  (0, ChargingPlanErrors.newError00018(getName(), tempMVS[i]));
				              throw irce;
					}
					
				}
				newProp = result2;
				
				break;
			case 1:{ // String ; make a string using delimitation

	            // The joined string keeps the cut elements in source order; an empty source gives
	            // an empty string.
	            if((this.getDelimitation() == null) || this.getDelimitation().length() < 1)
	            {

	              InvalidRatingContextException irce =
	                new InvalidRatingContextException
	                  (0,
	                   ChargingPlanErrors.newError00015(getDelimitation(), getName()));
	              throw irce;

	            }
				StringBuffer result;
				result = new StringBuffer();
				if(tempMVS.length != 0)
				{
					result.append(tempMVS[0]);
					for(int i = 1; i<tempMVS.length; i++)
						result.append(getDelimitation()).append(tempMVS[i]);
				}
				newProp = result.toString();
				break;
			}
			case 5:  // string array
				// Case changes are made in place on tempMVS, and every path ends with tempMVS as
				// the result.
				switch(getTransformation())
				{
				case 1:
					for(int i = 0; i<tempMVS.length; i++)
					{
						tempMVS[i] = Utilities.stringToLowerCase(tempMVS[i]);
					}
					break;
				case 2:
					for(int i = 0; i<tempMVS.length; i++)
					{
						tempMVS[i] = Utilities.stringToUpperCase(tempMVS[i]);
					}
					break;
				default:
				newProp = tempMVS;// no change
				break;
				}
				newProp = tempMVS;
				break;
			default:
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
						"Property Type Invalid target");
			}
			break;

		default:
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
					"Property Type Invalid source");

		}

		// A conversion result of null is rejected with a generic error rather than stored.
		if((newProp == null))
		{
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
			"Invalid conversion");
		}
		else
		{
			// targetNameId was resolved once in setTargetName, so rate does not look the target up
			// by name.
			ctxt.setProperty(targetNameId, newProp);
		}
		// Rating continues with the first child component only after the converted value is in the
		// context.
		getRateComponents().get(0).rate(ctxt, lineItem);
	}


	// --- Properties

  /**
    * @return source Property full name
    */
	public String getSourceName()
	{
		return this.sourceName;
	}

  /**
    * @param name the source Property full name
    */
	public void setSourceName(String name)
	{
		this.sourceName = name;
	    // The descriptor is looked up by full name once, when the name is set, and rate then reads
	    // the property through sourceNameId.
	    this.sourceNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}

  /**
    * @return See PropertyTypeConvertorModel for values
    */
	public int getSourceType()
	{
		return this.sourceType;
	}

  /**
    * @param type See PropertyTypeConvertorModel for values
    */
	public void setSourceType(int type)
	{
			// No range check is made here; an unsupported code is reported only when rate runs.
			this.sourceType = type;
	}

    /**
     * @return name of the computed variable that holds the result
     */
    public String getTargetName()
    {
      return this.targetName;
    }

  /**
    * @param name name of the computed variable that holds the result
    */
    public void setTargetName(String name)
    {
    	this.targetName = name;
    	// The target is looked up by short name among computed properties, unlike the source,
    	// which is looked up by full name.
    	this.targetNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(name, DetailCategory.COMPUTED);
    }

  /**
  * @return  See PropertyTypeConvertorModel for values
  */
	public int getTargetType()
	{
		return this.targetType;
	}

  /**
  * @param type  See PropertyTypeConvertorModel for values
  */
	public void setTargetType(int type)
	{
		this.targetType = type;
	}

  /**
    * @return portion of string to use
    */
	public int getStartOffset()
	{
		return this.startOffset;
	}

  /**
    * @param val  portion of string to use
    */
	public void setStartOffset(int val)
	{
		this.startOffset = val;
	}

  /**
    * @return portion of string to use
    */
	public int getStopOffset()
	{
		return this.stopOffset;
	}

  /**
    * @param val portion of string to use
    */
	public void setStopOffset(int val)
	{
		this.stopOffset = val;
	}


  /**
    * @return format pattern for dates
    */
	public String getDateFormatPattern()
	{
		return this.dateFormatPattern;
	}

  /**
    * @param format format pattern for dates
    */
	public void setDateFormatPattern(String format)
	{
		this.dateFormatPattern = format;
	}

  /**
    * @return Part of the date to use
    */
	public int getFieldToUse()
	{
		return this.fieldToUse;
	}

  /**
    * @param field Part of the date to use
    */
	public void setFieldToUse(int field)
	{
		this.fieldToUse = field;
	}


  /**
    * @return Separators used in translations
    */
	public String getDecimalSeparator()
	{
		return this.decimalSeparator;
	}

  /**
    * @param separator  Separators used in translations
    */
	public void setDecimalSeparator(String separator)
	{
		this.decimalSeparator = separator;
	}

  /**
    * @return Separators used in translations
    */
	public String getThousandSeparator()
	{
		return this.thousandSeparator;
	}

  /**
    * @param separator  Separators used in translations
    */
	public void setThousandSeparator(String separator)
	{
		this.thousandSeparator = separator;
	}

  /**
    * @return  multivalued variable separator
    */
	public String getDelimitation()
	{
		return this.delimitation;
	}

  /**
    * @param delim  multivalued variable separator
    */
	public void setDelimitation(String delim)
	{
		this.delimitation = delim;
	}


  /**
    * @return code for transformation
    */
	public int getTransformation()
	{
		return this.transformation;
	}

  /**
    * @param transformation code for transformation
    */
	public void setTransformation(int transformation)
	{
		this.transformation = transformation;
	}

// --- Utilities methods for properties management
	private SimpleDateFormat getDateFormat()
	{
         // SimpleDateFormat is not thread-safe, so each thread keeps its own instance, created on
         // first use with the pattern current at that moment. The cache is never reset, so a later
         // setDateFormatPattern does not reach threads that already built one.
         SimpleDateFormat dateFormat = dateFormatLocal.get();
         if (dateFormat == null)
         {
        	dateFormat = new SimpleDateFormat();
        	String value = getDateFormatPattern();
        	if (value != null)
        		dateFormat.applyPattern(value);
        	dateFormatLocal.set(dateFormat);
         }
         return dateFormat;
	}


	/**
	 * Uses the same per-thread caching as getDateFormat, built from the separators current at
	 * first use on that thread. The instance is a DecimalFormatProperty, so parse rejects trailing
	 * text and always returns BigDecimal.
	 */
	private DecimalFormat getStrictDecimalFormat()
	{
        DecimalFormat strictDecimalFormat = decimalFormatLocal.get();
        if (strictDecimalFormat == null)
        {
        	String thousandSeparator = getThousandSeparator();
        	String decimalSeparator = getDecimalSeparator();
        	strictDecimalFormat = new DecimalFormatProperty();
        	strictDecimalFormat.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        	// Makes parsing yield BigDecimal instead of Double, so parsed values never pass
        	// through binary floating point.
        	strictDecimalFormat.setParseBigDecimal(true);
        	DecimalFormatSymbols dfs = strictDecimalFormat.getDecimalFormatSymbols();
        	// Only the first character of each separator is used; an empty or null decimal
        	// separator falls back to the model's default.
        	if(decimalSeparator != null && decimalSeparator.length() > 0)
        		dfs.setDecimalSeparator(decimalSeparator.charAt(0));
        	else
        		dfs.setDecimalSeparator(PropertyTypeConvertorModel.getDefaultDecimalSeparator().charAt(0));
        	// The literal noSeparator, like an empty or null value, turns grouping off. Parsing
        	// then stops at any grouping character, so with decimal separator , the text 1.234
        	// leaves trailing characters and is rejected.
        	if(thousandSeparator != null && thousandSeparator.length() > 0 && !thousandSeparator.equals("noSeparator"))
        	{
               	strictDecimalFormat.setGroupingUsed(true);
	        	dfs.setGroupingSeparator(thousandSeparator.charAt(0));
        	}
        	else
               	strictDecimalFormat.setGroupingUsed(false);
        	// getDecimalFormatSymbols returns a copy, so the changed symbols take effect only once
        	// they are set back here.
        	strictDecimalFormat.setDecimalFormatSymbols(dfs);
        	decimalFormatLocal.set(strictDecimalFormat);
        }
        return strictDecimalFormat;
	}
	
	public Number parseNumber(String text) throws java.text.ParseException
	{
		return getStrictDecimalFormat().parse(text);
	}
	
	public Date parseDate(String text) throws java.text.ParseException
	{
		return getDateFormat().parse(text);
	}

	/**
	 * Groups digits only when a thousand separator other than noSeparator was set before this
	 * thread's first use.
	 */
	public String formatNumber(BigDecimal number)
	{
		return getStrictDecimalFormat().format(number);
	}
	
	public String formatDate(Date date)
	{
		return getDateFormat().format(date);
	}



	// Methods required during configuration
  /**
    * Called during deserialization.
    * @param m the corresponding model of deserialized object.
    * @param builder corresponding builder.
    * @exception InvalidInitializationException thrown if initialization fails.
    */
	@Override
	public void initialize(XMLMarshallable m, IEmptyComponentBuilder builder) throws InvalidInitializationException
	{
		// A model of any other class fails this cast. Setting the names here also resolves their
		// property descriptors.
		PropertyTypeConvertorModel model = (PropertyTypeConvertorModel) m;
		this.setSourceName(model.getSourceName());
		this.setSourceType(model.getSourceType());
		this.setTargetName(model.getTargetName());
		this.setTargetType(model.getTargetType());

		// Copies only the settings that rate reads for this source and target pair, leaving the
		// rest at their defaults; this switch must match the one in export so a saved entity
		// reloads with the same settings.
		switch (model.getSourceType())
		{
		case 0:
			switch (model.getTargetType()) 
			{
				case 1: // String : format on the "value type"
					this.setDecimalSeparator(model.getDecimalSeparator());
					this.setThousandSeparator(model.getThousandSeparator());
					break;
				default: break;
			}
			break;
  
		case 1:
			this.setStartOffset(model.getStartOffset());
			this.setStopOffset(model.getStopOffset());
			switch (model.getTargetType()) 
			{
				case 0: // decimal 
					this.setDecimalSeparator(model.getDecimalSeparator());
					this.setThousandSeparator(model.getThousandSeparator());
					break;
				case 1: // string
					this.setTransformation(model.getTransformation());
					break;
				case 2: // date
					this.setDateFormatPattern(model.getDateFormatPattern());
					break;
				case 4: // decimal multivalued
					this.setDelimitation(model.getDelimitation());
					this.setDecimalSeparator(model.getDecimalSeparator());
					this.setThousandSeparator(model.getThousandSeparator());
					break;
				case 5: // string multivalued
					this.setDelimitation(model.getDelimitation());
					break;
				default: break;
			} // end target type switch
			break;
		case 2:
			switch (model.getTargetType()) 
			{
				case 0 : //decimal
					this.setFieldToUse(model.getFieldToUse());
					break;
				case 1:
					this.setDateFormatPattern(model.getDateFormatPattern());
					break;
				default: break;
			} // end target type switch
			break;
		case 4:
			switch (model.getTargetType()) 
			{
				case 1: // string
					this.setDelimitation(model.getDelimitation());
				    this.setDecimalSeparator(model.getDecimalSeparator());
				    this.setThousandSeparator(model.getThousandSeparator());
					break;
				case 5: // string array
					this.setDecimalSeparator(model.getDecimalSeparator());
					this.setThousandSeparator(model.getThousandSeparator());
					break;
				default: break;
			} // end target type switch
			break;
		case 5:
			this.setStartOffset(model.getStartOffset());
			this.setStopOffset(model.getStopOffset());
			switch (model.getTargetType()) 
			{
				case 1: // string
					this.setDelimitation(model.getDelimitation());
					break;
				case 4: // Number array
					this.setDecimalSeparator(model.getDecimalSeparator());
					this.setThousandSeparator(model.getThousandSeparator());
					break;
				case 5: // string array
					this.setTransformation(model.getTransformation());
					break;
					default: break;
			} // end target type switch
			break;
		default: break;
		
		}
		// Runs only after all conversion settings are copied from the model.
		super.initialize(m, builder); //Rate components
	}

  /**
    * Called during serialization.
    * @return corresponding model to serialize.
    */

	@Override
	public XMLMarshallable export()
	{
		// Builds a fresh model with the same names and type codes, then only the settings the pair
		// uses, mirroring initialize, so export followed by initialize reproduces the
		// configuration.
		PropertyTypeConvertorModel model = new PropertyTypeConvertorModel();
		model.setSourceName(this.getSourceName());
		model.setSourceType(this.getSourceType());
		model.setTargetName(this.getTargetName());
		model.setTargetType(this.getTargetType());

		switch (model.getSourceType())
		{
		case 0:
			switch (model.getTargetType())
			{
			case 1: // String : format on the "value type"
				model.setDecimalSeparator(this.getDecimalSeparator());
				model.setThousandSeparator(this.getThousandSeparator());
				break;
			default:
				break;
			}
			break;

		case 1:
			model.setStartOffset(this.getStartOffset());
			model.setStopOffset(this.getStopOffset());
			switch (model.getTargetType())
			{
			case 0: // decimal
				model.setDecimalSeparator(this.getDecimalSeparator());
				model.setThousandSeparator(this.getThousandSeparator());
				break;
			case 1: // string
				model.setTransformation(this.getTransformation());
				break;
			case 2: // date
				model.setDateFormatPattern(this.getDateFormatPattern());
				break;
			case 4: // decimal multivalued
				model.setDelimitation(this.getDelimitation());
				model.setDecimalSeparator(this.getDecimalSeparator());
				model.setThousandSeparator(this.getThousandSeparator());
				break;
			case 5: // string multivalued
				model.setDelimitation(this.getDelimitation());
				break;
			default:
				break;
			} // end target type switch
			break;
		case 2:
			switch (model.getTargetType())
			{
			case 0: // decimal
				model.setFieldToUse(this.getFieldToUse());
				break;
			case 1:
				model.setDateFormatPattern(this.getDateFormatPattern());
				break;
			default:
				break;
			} // end target type switch
			break;
		case 4:
			switch (model.getTargetType())
			{
			case 1: // string
				model.setDelimitation(this.getDelimitation());
				model.setDecimalSeparator(this.getDecimalSeparator());
				model.setThousandSeparator(this.getThousandSeparator());
				break;
			case 5: // string array
				model.setDecimalSeparator(this.getDecimalSeparator());
				model.setThousandSeparator(this.getThousandSeparator());
				break;
			default:
				break;
			} // end target type switch
			break;
		case 5:
			model.setStartOffset(this.getStartOffset());
			model.setStopOffset(this.getStopOffset());
			switch (model.getTargetType())
			{
			case 1: // string
				model.setDelimitation(this.getDelimitation());
				break;
			case 4: // Number array
				model.setDecimalSeparator(this.getDecimalSeparator());
				model.setThousandSeparator(this.getThousandSeparator());
				break;
			case 5: // string array
				model.setTransformation(this.getTransformation());
				break;
			default:
				break;
			} // end target type switch
			break;
		default:
			break;

		}
		// The superclass adds its own part to the same model before it is returned.
		super.export(model);
		return model;
	}
  
  // --- Data members
  
  private String  sourceName;          // Source property full name
  /**
   * Descriptor resolved from sourceName in setSourceName; rate reads the source through it.
   */
  private PropertyGlobalContext.GlobalPropertyDescription sourceNameId;
  private int     sourceType;          // Source property type  Only allowed : decimal,String,date,multivalued decimal,Multivalued string
  private String  targetName;          // Target computed property short name
  /**
   * Descriptor resolved from targetName in setTargetName; rate stores the result under it.
   */
  private PropertyGlobalContext.GlobalPropertyDescription targetNameId;
  private int     targetType;          //Target property type allowed : decimal,String,date,multivalued decimal,Multivalued string
  /**
   * 1-based position of the first character kept; 0 or less is rejected by rate.
   */
  private int     startOffset;         // Number used to retrieve Property part
  /**
   * 1-based position of the last character kept; -1 or a value past the end means the end of the
   * string.
   */
  private int     stopOffset;          // Number used to retrieve Property part
  private String  dateFormatPattern;   // Date format used both source and target
  /**
   * Calendar field constant read for date-to-decimal, or -1 for milliseconds since the epoch; a
   * month comes out 1-based.
   */
  private int fieldToUse;
  private String  decimalSeparator;    // used to format numbers
  private String  thousandSeparator;    // used to format numbers
  private String  delimitation;        // multivalued : delimitation character

  /**
   * 1 lowercases, 2 uppercases, any other value leaves text unchanged.
   */
  private int transformation;          // used to modify the format (upper case, lower case or none)

  /**
   * Per-thread formatter caches, filled lazily by getDateFormat and getStrictDecimalFormat and
   * never cleared.
   */
  private final ThreadLocal<SimpleDateFormat> dateFormatLocal = new ThreadLocal<>();
  private final ThreadLocal<DecimalFormat> decimalFormatLocal = new ThreadLocal<>();
  
  // Rejects input with trailing characters that the standard parse would ignore
  private static final class DecimalFormatProperty extends DecimalFormat
  {
	@Override
    public Number parse(String text) throws java.text.ParseException 
	{
	    // Parses from position 0, then demands that the whole text was consumed: 12abc stops at
	    // index 2 and is rejected, and abc parses nothing, so the index stays 0 and it is rejected
	    // too.
	    ParsePosition pp = new ParsePosition(0);
	    Number number = parse(text, pp);
	    // Empty text passes this check with a null number, so the conversion below throws instead.
	    if (pp.getIndex() < text.length())
	    {
	      throw new ParseException("Extra character", pp.getErrorIndex());
	    }
	    // Rebuilding from the text form guarantees a BigDecimal result, which rate relies on when
	    // it casts or stores into BigDecimal arrays.
	    return new BigDecimal(number.toString());
	}
  }
  
  /**
   * Upper bound on digits after the decimal separator when formatting; longer fractions are
   * rounded.
   */
  private static int MAXIMUM_FRACTION_DIGITS = 12;
}
