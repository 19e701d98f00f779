package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.logging.ILocation;
import com.cydatro.logging.Logger;
import com.cydatro.pnr.hci.ChargingMode;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Component that allow the translation of a property value of source type
 * to a property of target type.
 * The translation is made with two property name one of which exists (the source) and one that is created (the target)
 * If a property with the same name as target is present in the context of the subcomponent it will be erased. 
 *
 */
public class PropertyTypeConvertorModel extends RateComponentModel {

  /** Name of the source property */
  protected String sourceName;

  /** name of target property */
  protected String targetName;

  /** Date format use with any target or source that is based on a date*/
  protected String dateFormatPattern;

  /** the decimal separator when source or target is a decimal*/
  protected String decimalSeparator;

  /** the thousand separator when source or target is a decimal*/
  protected String thousandSeparator;

  /** the delimitation value when target is a matrix*/
  protected String delim;

  /** classe use to format the dates when dateFormatPattern is set*/
  protected SimpleDateFormat dateFormat;

  /** classe use to format the decimal when decimalSeparator or thousandSeparator are set*/
  protected DecimalFormat decimalFormat;

  /** the field that will be translated*/
  protected int fieldToUse;

 
  /** type of the source*/
  protected int sourceType;
  
  /**type of the target*/
  protected int targetType;
  
  /** value of the start of the sub string*/
  protected int startOffset = 1;
  
  /** value of the stop of the sub string*/
  protected int stopOffset = -1;

/** the transformation action to apply on the given value*/
  protected int transformation;
  
  /** indicate that the value is the first value of the given string*/
  public static final int START_VALUE = 1;
  
  /** indicate that the value is the last value of the given string*/
  public static final int STOP_VALUE = -1;

  /**
   * Used as the initial source type. It matches no case in checkValidity, so the component stays
   * invalid until a source type is set.
   */
  public final static int UNDEFINED_VALUE = -2;

  /**
   * A word rather than a character. getDecimalFormat compares the whole string before taking its
   * first character, so this turns grouping off.
   */
  public final static String NO_SEPARATOR = "noSeparator";

  /**
   * Only the first character of any separator string is used when formatting.
   */
  public final static String POINT_SEPARATOR = ".";
  public final static String COMMA_SEPARATOR = ",";
  public final static String SPACE_SEPARATOR = " ";
  public final static String QUOTE_SEPARATOR = "'";
  public final static String SEMICOLON_SEPARATOR = ";";

  private final static String DEFAULT_DECIMAL_SEPARATOR = POINT_SEPARATOR;
  private final static String DEFAULT_THOUSAND_SEPARATOR = NO_SEPARATOR;
  private final static String DEFAULT_DELIMITATION = SEMICOLON_SEPARATOR;

  // TRANSFORMATION specific constants
  public static final int NO_TRANSFORMATION = 0;
  public static final int TO_LOWER_CASE = 1;
  public static final int TO_UPPER_CASE = 2;
  
  /**
   * Same value as STOP_VALUE.
   */
  public final static int EPOCH = -1;

  static final long serialVersionUID = 1L;

  
  /**
   * Build the componentPropertyConvertor
   * with the default types, field and separators.
   *
   */
  public PropertyTypeConvertorModel() {
	// The target type and the field both start at 1, the value of START_VALUE.
	sourceType = UNDEFINED_VALUE;
	targetType = START_VALUE;
	fieldToUse = START_VALUE;
	decimalSeparator = DEFAULT_DECIMAL_SEPARATOR;
	thousandSeparator = DEFAULT_THOUSAND_SEPARATOR;
	delim = DEFAULT_DELIMITATION;
  }

  /**
   * return the source property Name
   */
  public String getSourceName() {
    return sourceName;
  }
  /**
   * set the source property Name
   * @param name the source property name
   */
  public void setSourceName(String name) {
    sourceName = name;
  }
  
  public int getSourceType() {
    return sourceType;
  }
  public void setSourceType(int type) {
    sourceType = type;
  }

  /**
   * return the target property Name
   */
  public String getTargetName() {
    return targetName;
  }
  /**
   * set the target property Name
   * @param name the target property name
   */
  public void setTargetName(String name) {
    targetName = name;
  }
  
  public int getTargetType() {
    return targetType;
  }
  public void setTargetType(int type) {
    targetType = type;
  }

  public int getStartOffset() {
	  return startOffset;
  }
  
  public void setStartOffset(int val) {
	  startOffset = val;
  }

  public int getStopOffset() {
	  return stopOffset;
  }
  
  public void setStopOffset(int val) {
	  stopOffset = val;
  }
  
  /**
   * return the format use for the dates
   */
  public  SimpleDateFormat getDateFormat() {
    // Built on first use and reused afterwards.
    if(dateFormat == null)
      dateFormat = new SimpleDateFormat(); 
    // The pattern is applied again on every call, so a later setDateFormatPattern takes effect. A
    // null pattern keeps whatever pattern the instance already has.
    if(dateFormatPattern != null)
      dateFormat.applyPattern(dateFormatPattern);
    return dateFormat;
  }
  
  /**
   * return the dateFormatPattern
   */
  public String getDateFormatPattern(){
    return dateFormatPattern;
  }

  /**
   * set the dateFormatPattern
   * @param pattern the date format pattern
   */
  public void setDateFormatPattern(String pattern){
    dateFormatPattern = pattern;
  }
  /**
   * return the field to use in the conversion
   */
  public int getFieldToUse() {
    return fieldToUse;
  }

  /**
   * set the field to use in the conversion
   */
  public void setFieldToUse(int field) {
    fieldToUse = field;
  }
 
  /**
   * return the define decimal Symbol
   */
  public String getDecimalSeparator() {
    return decimalSeparator;
  }

  /**
   * define the decimal symbol
   * @param separator the separator string
   */
  public void setDecimalSeparator(String separator) {
    decimalSeparator = separator;
  }
  /**
   * @return default decimal separator
   */
  public static String getDefaultDecimalSeparator() {
    return DEFAULT_DECIMAL_SEPARATOR;
  }

  /**
   * @return the defined thousand separator
   */
  public String getThousandSeparator() {
    return thousandSeparator;
  }

  /**
   * define the separator used in numbers to separate thousand
   * @param separator the separator used in big number to separate the thousand
   */
  public void setThousandSeparator(String separator) {
    thousandSeparator = separator;
  }

  /**
   * @return the define delimitation string
   */
  public String getDelimitation() {
    return delim;
  }

  /**
   * @param delim  the field delimitation String
   */
  public void setDelimitation(String delim) {
    this.delim = delim;
  }

  /**
   * return the transformation constant 
   */
  public int getTransformation() {
    return transformation;
  }

  /**
   * set the transformation to use on strings
   * value can be NO_TRANSFORMATION, TO_LOWER_CASE or TO_UPPER_CASE
   * @param transformation just use the constants NO_TRANSFORMATION, TO_LOWER_CASE or TO_UPPER_CASE
   */
  public void setTransformation(int transformation) {
    this.transformation = transformation;
  }

  /**
   * return the decimalFormat that respects the decimal symbol 
   * and the thousand symbol, parsing numbers as BigDecimal
   */
  public DecimalFormat getDecimalFormat() {
    if(decimalFormat == null){
      // parse(String) is overridden to return a BigDecimal built from the parsed number's text. It
      // returns null instead of throwing when parsing fails, so callers must check for null.
      decimalFormat = new DecimalFormat(){
        public Number parse(String s) {
          BigDecimal retValue = null;
          try {
            // Standard DecimalFormat parsing stops at the first character it cannot use. For
            // example, "12abc" gives 12.
            Number number = super.parse(s);
            // A Double result such as NaN or infinity cannot become a BigDecimal. The
            // NumberFormatException is caught below and null is returned.
            retValue = new BigDecimal(number.toString());
          } catch (ParseException e) {
            if (location.isWritable(ILocation.LocationSeverity.PATH)) {
              location.catching("parse()",e);
            }
          } catch (NumberFormatException e) {
            if (location.isWritable(ILocation.LocationSeverity.PATH)) {
              location.catching("parse()",e);
            }
          } catch (Exception e) {
            if (location.isWritable(ILocation.LocationSeverity.PATH)) {
              location.catching("parse()",e);
            }
          }
          return retValue;
        }        
      };
    }
    // DecimalFormat hands back a copy of its symbols, so the changes below apply only after
    // setDecimalFormatSymbols.
    DecimalFormatSymbols dfs = decimalFormat.getDecimalFormatSymbols();
    // A null or empty decimal separator falls back to '.'.
    if(decimalSeparator != null && decimalSeparator.length() > 0)
      dfs.setDecimalSeparator(decimalSeparator.charAt(0));
    else
      dfs.setDecimalSeparator(DEFAULT_DECIMAL_SEPARATOR.charAt(0));
    // Grouping is on only for a real separator. For example, thousand " " and decimal "," parse "1
    // 234,5" as 1234.5.
    if(thousandSeparator != null && thousandSeparator.length() > 0 && !thousandSeparator.equals(NO_SEPARATOR)){
      decimalFormat.setGroupingUsed(true);
      dfs.setGroupingSeparator(thousandSeparator.charAt(0));
    }
    else
      decimalFormat.setGroupingUsed(false);    
    decimalFormat.setDecimalFormatSymbols(dfs);
    return decimalFormat;
  }

  /**
   * return 1 as the number of subcomponent
   */
  public int getMaxChildCount() {
    // Exactly one subcomponent, the one that receives the converted property.
    return 1;
  }

  /**
   * checks that the source and target names are defined and not empty,
   * that the source and target types form a supported conversion with
   * the settings it needs, and that the subcomponent is valid.
   * @return true if the component is valid.
   */
  public boolean checkValidity() {
	  
    if ((sourceName == null) || (sourceName.length() == 0)) return false;
	if ((targetName == null) || (targetName.length() == 0)) return false;

	// Only the source and target type pairs listed below are accepted. Each pair requires the
	// settings that marshal writes for it, and any other pair is invalid.
	switch (sourceType) {
		case 0:
			switch (targetType) {
				case 1:
					// The default thousand separator "noSeparator" is not empty, so it passes this
					// check.
					if ((decimalSeparator == null) || (decimalSeparator.length() < 1)) return false;
					if ((thousandSeparator == null) || (thousandSeparator.length() < 1)) return false;
					break;
				default: return false;
			}
			break;
		case 1:
		    // The start offset may not be negative. A stop offset of -1 (STOP_VALUE) means no
		    // upper bound; any other stop offset may not be below the start.
		    if (startOffset < 0) return false;
		    if ( stopOffset != -1 && stopOffset < startOffset) return false;
			switch (targetType) {
				case 2:
					if ((dateFormatPattern == null) || (dateFormatPattern.length() == 0)) return false;
					break;
				case 0:
					if ((decimalSeparator == null) || (decimalSeparator.length() < 1)) return false;
					if ((thousandSeparator == null) || (thousandSeparator.length() < 1)) return false;
					break;
				case 1:
					// Transformation must be between NO_TRANSFORMATION and TO_UPPER_CASE,
					// inclusive.
					if ((transformation < NO_TRANSFORMATION) || (transformation > TO_UPPER_CASE)) return false;
					break;
				case 4:
					// The delimiter must differ from both number separators. equals with a null
					// separator returns false, and the null checks follow.
					if ((delim == null) || (delim.length() < 1) || delim.equals(decimalSeparator) || delim.equals(thousandSeparator))
						return false;
					if ((decimalSeparator == null) || (decimalSeparator.length() < 1)) return false;
					if ((thousandSeparator == null) || (thousandSeparator.length() < 1)) return false;
					break;
				case 5:
					if ((delim == null) || (delim.length() < 1)) return false;
					break;
				default: return false;
			}
			break;
		case 2:
			switch (targetType) {
				case 0:
		    		// Besides START_VALUE (1, which is also Calendar.YEAR) and STOP_VALUE (-1),
		    		// only month, date, day of year, hour of day, minute and second are accepted.
		    		if(fieldToUse != START_VALUE && fieldToUse != STOP_VALUE
	    					&& fieldToUse != Calendar.MONTH  && fieldToUse != Calendar.DATE
	    					 && fieldToUse != Calendar.DAY_OF_YEAR && fieldToUse != Calendar.HOUR_OF_DAY
	    					 && fieldToUse != Calendar.MINUTE && fieldToUse != Calendar.SECOND
	    			)
		    			return false;
					break;
				case 1:
					if ((dateFormatPattern == null) || (dateFormatPattern.length() == 0)) return false;
					break;
				default: return false;
			}
			break;
		case 5:
		    if (startOffset < 0) return false;
		    if ( stopOffset != -1 && stopOffset < startOffset) return false;
			switch (targetType) {
				case 4:
					if ((decimalSeparator == null) || (decimalSeparator.length() < 1)) return false;
					if ((thousandSeparator == null) || (thousandSeparator.length() < 1)) return false;
					break;
				case 1:
					if ((delim == null) || (delim.length() < 1)) return false;
					break;
				case 5:
					if ((transformation < NO_TRANSFORMATION) || (transformation > TO_UPPER_CASE)) return false;
					break;
				default: return false;
			}
			break;
		case 4:
			switch (targetType) {
				case 5:
					if ((decimalSeparator == null) || (decimalSeparator.length() < 1)) return false;
					if ((thousandSeparator == null) || (thousandSeparator.length() < 1)) return false;
					break;
				case 1:
					if ((delim == null) || (delim.length() < 1) || delim.equals(decimalSeparator) || delim.equals(thousandSeparator))
						return false;
					if ((decimalSeparator == null) || (decimalSeparator.length() < 1)) return false;
					if ((thousandSeparator == null) || (thousandSeparator.length() < 1)) return false;
					break;
				default: return false;
			}
			break;
		default: return false;
	}

    // The single subcomponent must exist and be valid itself.
    if (getChildAt(0) == null) return false;

    return getChildAt(0).checkValidity();
  }

  /**
   * returns the context of the parent, in which the target property
   * is described as a computed property of the target type.
   */
  public RatingContextDescription getContext(ContextualNode child) {

    // Each call adds the target property to the parent's context as a COMPUTED property with the
    // target type. With no target name, the parent's context is returned without that addition.
    RatingContextDescription context = parent.getContext(this);
    PropertyDescriptionModel pd;
    if (targetName != null) {
	    pd = new PropertyDescriptionModel(targetName,null, targetType);
	    context.setPropertyDescription(pd, DetailCategory.COMPUTED);
    }
    return context;

  }

  /**
   * do the standart addChild, but if the child is a property
   * assign its value to the matching setting
   * @param tagName name of the child
   * @param child the property or the subcomponent
   */
  public void addChild(String tagName,XMLMarshallable child) {

    if ("property".equals(tagName)) {
      ComponentProperty prop = (ComponentProperty) child;
      if ("sourceName".equals(prop.getName())) {
        sourceName = prop.getStringValue();
      }else if ("targetName".equals(prop.getName())) {
        targetName = prop.getStringValue();
      }else if ("dateFormat".equals(prop.getName())) {
        dateFormatPattern = prop.getStringValue();
      }else if ("fieldToUse".equals(prop.getName())) {
        // BigDecimal.intValue drops any fraction. For example, 2.7 is read as 2.
        fieldToUse = prop.getDecimalValue().intValue();
      }else if ("decimalSeparator".equals(prop.getName())) {
        decimalSeparator = prop.getStringValue();
      }else if ("thousandSeparator".equals(prop.getName())) {
        thousandSeparator = prop.getStringValue();
      }else if ("delimitation".equals(prop.getName())) {
        delim = prop.getStringValue();
      }else if ("sourceType".equals(prop.getName())) {
          sourceType = prop.getDecimalValue().intValue();
      }else if ("targetType".equals(prop.getName())) {
          targetType = prop.getDecimalValue().intValue();
      }else if ("startOffset".equals(prop.getName())) {
    	  startOffset = prop.getDecimalValue().intValue();
      }else if ("stopOffset".equals(prop.getName())) {
    	  stopOffset = prop.getDecimalValue().intValue();
      }else if ("transformation".equals(prop.getName())) {
    	  // Matched ignoring case. An unrecognised value becomes NO_TRANSFORMATION.
    	  transformation = parseTransformation(prop.getStringValue());
          
      }
    }else {
      // Property names not listed above are ignored. Anything that is not a property is handled as
      // a subcomponent.
      super.addChild(tagName, child);
    } 
  }

  /**
   * marshal the component and its subcomponents
   * @param output writer actually writing marshaling output.
   */
  public void marshal(XMLOutputter output) {
    output.startTag("component");
    output.addAttribute("name", name);
    output.addAttribute("description", description);
    output.addAttribute("type", "propertyTypeConvertor");

    ComponentProperty.marshal(output, "sourceName",
                              sourceName);
    ComponentProperty.marshal(output, "sourceType",
            			BigDecimal.valueOf(sourceType));
    ComponentProperty.marshal(output, "targetName",
            			targetName);
    ComponentProperty.marshal(output, "targetType",
    						BigDecimal.valueOf(targetType));
    
    // Only the settings used by the source and target pair are written. On reading back, the other
    // settings keep their constructor defaults. A pair not listed writes only names and types.
    switch (sourceType) {
	case 0:
		switch (targetType) {
			case 1:
		        ComponentProperty.marshal(output, "decimalSeparator",
		                                decimalSeparator);
		        ComponentProperty.marshal(output, "thousandSeparator",
		                                thousandSeparator);
		       break;
	    }
    	break;
	case 1:
	    // For source type 1, the offsets are written whatever the target type is.
	    ComponentProperty.marshal(output, "startOffset", BigDecimal.valueOf(startOffset));
	    ComponentProperty.marshal(output, "stopOffset", BigDecimal.valueOf(stopOffset));
		switch (targetType) {
			case 2:
		        ComponentProperty.marshal(output, "dateFormat",
		                                dateFormatPattern);
		       break;
			case 0:
		        ComponentProperty.marshal(output, "decimalSeparator",
		                                decimalSeparator);
		        ComponentProperty.marshal(output, "thousandSeparator",
		                                thousandSeparator);
		       break;
			case 1:
		        ComponentProperty.marshal(output, "transformation",
		        		transformationToString(transformation));
		       break;
			case 4:
		        ComponentProperty.marshal(output, "delimitation",
		                                delim);
		        ComponentProperty.marshal(output, "decimalSeparator",
		                                decimalSeparator);
		        ComponentProperty.marshal(output, "thousandSeparator",
		                                thousandSeparator);
		       break;
			case 5:
		        ComponentProperty.marshal(output, "delimitation",
		                                delim);
		       break;
	    }
    	break;
	case 2:
		switch (targetType) {
			case 0:
		    	ComponentProperty.marshal(output, "fieldToUse",
		        		BigDecimal.valueOf(fieldToUse));
		       break;
			case 1:
		    	ComponentProperty.marshal(output, "dateFormat",
		                     dateFormatPattern);
		       break;
	    }
    	break;
	case 5:
		// For source type 5, offsets are written only with targets 4 and 5, matching the checks in
		// checkValidity.
		switch (targetType) {
			case 4:
			    ComponentProperty.marshal(output, "startOffset", BigDecimal.valueOf(startOffset));
			    ComponentProperty.marshal(output, "stopOffset", BigDecimal.valueOf(stopOffset));
		        ComponentProperty.marshal(output, "decimalSeparator",
		                                decimalSeparator);
		        ComponentProperty.marshal(output, "thousandSeparator",
		                                thousandSeparator);
		       break;
			case 1:
		        ComponentProperty.marshal(output, "delimitation",
		                                delim);
		       break;
			case 5:
			    ComponentProperty.marshal(output, "startOffset", BigDecimal.valueOf(startOffset));
			    ComponentProperty.marshal(output, "stopOffset", BigDecimal.valueOf(stopOffset));
		        ComponentProperty.marshal(output, "transformation",
		        		transformationToString(transformation));
		       break;
	    }
    	break;
	case 4:
		switch (targetType) {
			case 5:
		        ComponentProperty.marshal(output, "decimalSeparator",
		                                decimalSeparator);
		        ComponentProperty.marshal(output, "thousandSeparator",
		                                thousandSeparator);
		       break;
			case 1:
		        ComponentProperty.marshal(output, "delimitation",
		                                delim);
		        ComponentProperty.marshal(output, "decimalSeparator",
		                                decimalSeparator);
		        ComponentProperty.marshal(output, "thousandSeparator",
		                                thousandSeparator);
		       break;
	    }
    	break;
    }
    
    marshallChildren(output);

    output.endTag("component");
  }

  private int parseTransformation(String value){
	  if("toLowerCase".equalsIgnoreCase(value))
		  return TO_LOWER_CASE;
	  else if("toUpperCase".equalsIgnoreCase(value))
		  return TO_UPPER_CASE;
	  else
		  return NO_TRANSFORMATION;
  }
  
  /**
   * Any unknown value is written as "noTransformation", which parseTransformation reads back as
   * NO_TRANSFORMATION.
   */
  private String transformationToString(int transformation){
	  switch(transformation){
	  case TO_LOWER_CASE:
		  return "toLowerCase";
	  case TO_UPPER_CASE:
		  return "toUpperCase";
	  case NO_TRANSFORMATION:
	  default:
		  return"noTransformation";
	  }
  }
	/**
	 * Location for logging
	 */
	private final static ILocation location =
		Logger.getLogger().getLocation(ChargingMode.class);
}
