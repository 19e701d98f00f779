/*
 * Computes a prorated share of a decimal source amount for the part of a recurring period between
 * a start date and the next occurrence (forward) or the previous occurrence (backward). It stores
 * the result under a computed property in the rating context and then hands rating to the first
 * child component. Occurrences come from a RecurringDateEntity anchored at a birthday date, taken
 * either from a configured date property or from the agreement creation date in the context.
 * Durations are measured in seconds, corrected by one hour across a daylight-saving change when
 * counting days, converted to the rounding unit and rounded to a multiple of the rounding step.
 * The rounded duration is then divided by either a configured fraction or the full period length.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.ProrataModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.RecurringDateEntity;
import com.cydatro.pnr.hci.DetailCategory;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TimeZone;

public class ProrataEntity extends RateComponentEntity
{
  public void setSourceName(String sourceName)
  {
    this.sourceName = sourceName;
    // Each name setter also resolves the matching global property description, which rate uses for
    // lookups.
    sourceNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(sourceName);
  }
  
  public String getSourceName()
  {
    return sourceName;
  }
  
  public void setDateName(String dateName)
  {
    this.dateName = dateName;
    dateNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(dateName);
  }
  
  public String getDateName()
  {
    return dateName;
  }
  
  public void setFrequency(RecurringDateEntity freq)
  {
    frequency = freq;
  }

  public RecurringDateEntity getFrequency()
  {
    return frequency;
  }
  public void setForward(boolean forward)
  {
    this.forward = forward;
  }
  
  public boolean isForward()
  {
    return forward;
  }

  public void setRoundingMode(int roundingMode)
  {
    this.roundingMode = roundingMode;
  }

  public int getRoundingMode()
  {
    return roundingMode;
  }

  public void setRoundingUnit(int unit)
  {
    this.roundingUnit = unit;
  }

  public int getRoundingUnit()
  {
    return roundingUnit;
  }

  public void setRoundingStep(BigDecimal step)
  {
    roundingStep = step;
  }
  
  public BigDecimal getRoundingStep()
  {
    return roundingStep;
  }
  
  public void setRoundingStepName(String name)
  {
    roundingStepName = name;
    roundingStepNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(roundingStepName);
  }
  
  public String getRoundingStepName()
  {
    return roundingStepName;
  }
  
  public void setFractionName(String name)
  {
    fractionName = name;
    fractionNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(fractionName);
  }
  
  public String getFractionName()
  {
    return fractionName;
  }

  public void setFraction(BigDecimal f)
  {
    fraction = f;
  }
  
  public BigDecimal getFraction()
  {
    return fraction;
  }
  
  /**
   * Decides whether rate divides by the configured fraction or by the length of the full recurring
   * period.
   */
  public boolean isFractionDefined()
  {
    return fraction != null;
  }
  
  public void setComputedPropertyName(String name)
  {
    computedPropertyName = name;
    // Unlike the other names, the computed property is resolved by short name in the COMPUTED
    // category, because it is written to the context rather than read from it.
    computedPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(name, DetailCategory.COMPUTED);
  }
  
  public String getComputedPropertyName()
  {
    return computedPropertyName;
  }
  
  public void setBirthdayPropertyName(String name)
  {
    birthdayPropertyName = name;
    birthdayPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
  }
  
  public String getBirthdayPropertyName()
  {
    return birthdayPropertyName;
  }
    
  public void rate(RatingContext context, ILineItem lineItem) throws InvalidRatingContextException
  {
    Date from = null;
    BigDecimal prorata = null, source = null;
    source = getDecimalPropertyValue(context,null, sourceNameId);
    from = getDatePropertyValue(context,null, dateNameId);
    // When the start date is the default activation date and the context marks a prepaid period
    // type, the recurring start date from the context replaces it.
    if(getDateName().equalsIgnoreCase(DetailCategory.DEFAULT+"activation_date"))
    {
	    Date reccuringPrepaidDate = getReccuringPrepaidDate(context) ;
	    if(reccuringPrepaidDate != null && !reccuringPrepaidDate.equals(from))
	        from = reccuringPrepaidDate;
    }
    Date birthdayDate = null;
    // Without a birthday property descriptor, the agreement creation date in the context anchors
    // the occurrences.
    if( birthdayPropertyNameId == null )
    {
    	birthdayDate = (Date)context.getProperty(AGREEMENT_EFFECTIVE_DATE_PROPERTY) ;
    }
    else
    {
        birthdayDate = getDatePropertyValue(context,null, birthdayPropertyNameId);
    }
    // A start date that falls exactly on an occurrence is charged the full source amount, and all
    // duration work is skipped.
    if( getFrequency().isOccurrence( from, birthdayDate ) )
    {
      /* If the activation date is a renewal date, full source is charged */
      prorata = source;
    }
    else
    {
      // Detect outbound period ans compute duration in seconds
      Date subPeriodStartDate = null, subPeriodEndDate = null;
      // Forward measures from the start date to the next occurrence; backward measures from the
      // previous occurrence to the start date.
      if( isForward() )
      {
        subPeriodStartDate = from;
        subPeriodEndDate = getFrequency().nextOccurrence(from, birthdayDate);
      }
      else
      {
        subPeriodStartDate = getFrequency().previousOccurrence(from,birthdayDate);
        subPeriodEndDate = from;
      }
      long durationInSec = (subPeriodEndDate.getTime() - subPeriodStartDate.getTime()) / 1000;
      
      // Adjust to DST if outbound period extents over a DST change (rounding unit 3 is day)
      if(getRoundingUnit() == 3)
      {
        // The JVM default time zone is used. A span that starts in DST and ends outside it holds
        // one extra elapsed hour, so subtracting 3600 makes whole days divide evenly. Example: 30
        // calendar days across the autumn change give 30*86400+3600 seconds, which becomes exactly
        // 2592000.
        TimeZone tz = TimeZone.getDefault();
        if(tz.inDaylightTime(subPeriodStartDate))
        {
          if(! tz.inDaylightTime(subPeriodEndDate))
          {
            durationInSec-= ONE_HOUR_IN_SECOND;
          }
        }
        else
        {
          if(tz.inDaylightTime(subPeriodEndDate))
          {
            durationInSec+= ONE_HOUR_IN_SECOND;
          }
        }
      }
      
      // Compute the precise duration in rounding units
      BigDecimal numerator = new BigDecimal(durationInSec);
      // deltaTimeUnit(0, unit) gives the number of seconds per rounding unit, so the quotient is
      // the duration in that unit with six decimals. Example: 864000 seconds with unit 3 divided
      // by 86400 gives 10.000000 days.
      BigDecimal adjustUnit = deltaTimeUnit(0, getRoundingUnit());
      numerator = numerator.divide(adjustUnit, BIG_SCALE, BIG_SCALE);

      // round duration by rounding step
      BigDecimal roundingStep = getDecimalPropertyValue(context,getRoundingStep(),roundingStepNameId);
      // The step comes from its property or from the configured default; a zero step is rejected
      // before it is used as a divisor.
      if (roundingStep.compareTo(BigDecimal.valueOf(0)) == 0)
      {
        throw  new InvalidRatingContextException(InvalidRatingContextException.DIVISION_BY_ZERO,"Bad Prorata rounding step");
      }
      int roundingMode;
      // Mode 0 rounds up, 1 rounds down and 2 rounds half up; any other value is a configuration
      // error.
      switch(getRoundingMode())
      {
  	    case 0:
  		    roundingMode=BigDecimal.ROUND_UP;
  		    break;
  	    case 1:
  		    roundingMode=BigDecimal.ROUND_DOWN;
  		    break;
  	    case 2:
  		    roundingMode=BigDecimal.ROUND_HALF_UP;
  		    break;
        default: throw  new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,"Bad Prorata rounding mode");
      }
      // Counts whole steps in the chosen mode, then multiplies back. Example: 10.25 days with step
      // 1 and ROUND_UP gives 11 steps, so the numerator becomes 11.
      BigDecimal stepNumber = numerator.divide(roundingStep, 0, roundingMode);
      numerator = stepNumber.multiply(roundingStep);
      
      // Compute full outbound period in rounding units
      BigDecimal fraction;
      if( isFractionDefined() )
      {
        fraction = getDecimalPropertyValue(context,getFraction(),fractionNameId);
      }
      else
      {
        // Here the start date is known not to be an occurrence, so previous and next enclose the
        // period that contains it. The same DST correction as above is applied.
        Date periodStartDate = getFrequency().previousOccurrence(from, birthdayDate);
        Date periodEndDate = getFrequency().nextOccurrence(from, birthdayDate);
        long periodInSec = (periodEndDate.getTime() - periodStartDate.getTime()) / 1000;
        if(getRoundingUnit() == 3)
        {
          TimeZone tz = TimeZone.getDefault();
          if( tz.inDaylightTime( periodStartDate ) )
          {
            if( !tz.inDaylightTime( periodEndDate ) )
            {
              periodInSec-= ONE_HOUR_IN_SECOND;
            }
          }
          else
          {
            if(tz.inDaylightTime(periodEndDate))
            {
              periodInSec+= ONE_HOUR_IN_SECOND;
            }
          }
        }
        BigDecimal period = new BigDecimal(periodInSec);
        adjustUnit = deltaTimeUnit(0, getRoundingUnit());
        fraction = period.divide(adjustUnit, BIG_SCALE, BIG_SCALE);
      }
        
      if(fraction.compareTo(BigDecimal.valueOf(0)) == 0)
      {
        throw  new InvalidRatingContextException(InvalidRatingContextException.DIVISION_BY_ZERO,"Bad Prorata fraction");
      }
      // The result is source × duration ÷ period, truncated at six decimals. Example: source 30,
      // numerator 11 days, fraction 30 days gives 11.000000.
      prorata = source.multiply(numerator);
      prorata = prorata.divide(fraction, BIG_SCALE, BigDecimal.ROUND_DOWN);
      }
      // Caps the magnitude at the source, because rounding the duration up can push the numerator
      // past the period length.
      if(prorata.abs().compareTo(source.abs())>0)
        prorata=source;
    // The child component runs after the value is stored, so it can read the prorated amount from
    // the context.
    context.setProperty( computedPropertyNameId, prorata );
    getRateComponents().get(0).rate(context, lineItem);
  }
  
  public void initialize(XMLMarshallable model, IEmptyComponentBuilder componentBuilder) throws InvalidInitializationException
  {
    ProrataModel prorataModel = (ProrataModel)model;
    // The superclass is initialized before the entity's own settings. A new RecurringDateEntity is
    // built from the model's frequency rather than shared with it.
    super.initialize(model, componentBuilder);
    setSourceName(prorataModel.getSourceName());
    setDateName(prorataModel.getDateName());
    RecurringDateEntity recurringDate = new RecurringDateEntity();
    recurringDate.initialize(prorataModel.getFrequency());
    setFrequency(recurringDate);
    setForward(prorataModel.isForward());
    setRoundingMode(prorataModel.getRoundingMode());
    setRoundingUnit(prorataModel.getRoundingUnit());
    setRoundingStep(prorataModel.getRoundingStep());
    setRoundingStepName(prorataModel.getRoundingStepName());
    setFractionName(prorataModel.getFractionName());
    setFraction(prorataModel.getFraction());
    setComputedPropertyName(prorataModel.getComputedPropertyName());
    setBirthdayPropertyName(prorataModel.getBirthdayPropertyName());
  }
  
  public XMLMarshallable export()
  {
    ProrataModel model = new ProrataModel(getSourceName(),
        getDateName(),
        getFrequency().export(),
        isForward(),
        getRoundingMode(),
        getRoundingUnit(),
        getRoundingStep(),
        getRoundingStepName(),
        getFractionName(),
        getFraction(),
        isFractionDefined(),
        getComputedPropertyName(),
        getBirthdayPropertyName());
    super.export(model);
    return model;
  }

  /**
   * Used as the one-hour DST correction in rate.
   */
  public final static int ONE_HOUR_IN_SECOND = (int) 3600L;

  private final static int BIG_SCALE = 6;

  /**
   * Row is the source unit and column the target unit (0 second, 1 minute, 2 hour, 3 day); each
   * entry is how many source units make one target unit. Example: [0][3] is 86400 seconds per day.
   */
  private final static  long TIME_CONVERSION[][] = {
    {1, 60, 3600, 86400},
    {0, 1, 60, 1440},
    {0, 0, 1, 24},
    {0, 0, 0, 1}
  }; // compute time conversion array
  
  /** Returns delta between timeUnits.
   *  units are mapped to the following integer values: 
   *  <br>SECOND 0
   *  <br>MINUTE 1
   *  <br>HOUR   2
   *  <br>DAY    3
   *  @param d1 start time unit
   *  @param d2 end time unit
   *  @return delta time
   */
  private BigDecimal deltaTimeUnit(int d1, int d2)
  {
    // rate always passes 0 as d1, so only the seconds row is used; a rounding unit outside 0 to 3
    // raises ArrayIndexOutOfBoundsException here.
    return (new BigDecimal(TIME_CONVERSION[d1][d2])); 
  }
  
  private String sourceName;
  private String dateName;
  private GlobalPropertyDescription sourceNameId;
  private GlobalPropertyDescription dateNameId;
  private RecurringDateEntity frequency;
  private boolean forward;
  private int roundingMode;
  private int roundingUnit;
  private BigDecimal roundingStep;
  private String roundingStepName;
  private GlobalPropertyDescription  roundingStepNameId;
  private String fractionName;
  private GlobalPropertyDescription fractionNameId;
  private BigDecimal fraction;
  private String computedPropertyName;
  private String birthdayPropertyName;
  private GlobalPropertyDescription computedPropertyNameId;
  private GlobalPropertyDescription birthdayPropertyNameId;
  
  /**
   * These descriptors are resolved once, when the class loads, and are shared by every instance.
   */
  private static PropertyGlobalContext.GlobalPropertyDescription AGREEMENT_EFFECTIVE_DATE_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("agreement_creation_date", DetailCategory.DEFAULT);
  private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_PREPAID_TYPE_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_prepaid_type", DetailCategory.DEFAULT);
  private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_START_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_start", DetailCategory.DEFAULT);
  
  private Date getReccuringPrepaidDate(RatingContext context)
  {
      String type = (String)context.getProperty(RECURRING_PREPAID_TYPE_PROPERTY);
      if(type == null)
          return null;
    
      if(type.equalsIgnoreCase("prepaid_period"))
      {
	  return (Date) context.getProperty(RECURRING_START_PROPERTY);
      }

      return null;
  }
}
