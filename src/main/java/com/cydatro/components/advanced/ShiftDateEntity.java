/*
 * Shifts a date property forward or backward by a whole number of seconds, minutes, hours, days,
 * months or years. The result is stored under a computed property in the rating context, and
 * rating then passes to the first child component. The amount comes from a named decimal property
 * or from a configured default. The public static shift helper does the calendar arithmetic
 * through durationUnitToCalendarField, so it can be called without an entity. initialize and
 * export move the settings to and from a ShiftDateModel.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.ShiftDateModel;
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
import com.cydatro.util.CalendarFactory;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class ShiftDateEntity extends RateComponentEntity
{
  public String getDateName()
  {
    return dateName;
  }
  
  public void setDateName(String dateName)
  {
    this.dateName = dateName;
    this.dateNameId =
      PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(this.dateName);
  }
  
  public String getComputedName()
  {
    return computedName;
  }
  
  public void setComputedName(String computedName)
  {
    this.computedName = computedName;
    // The result name is resolved by short name in the COMPUTED category, while the input names
    // are resolved by full name.
    this.computedNameId = 
      PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(this.computedName, DetailCategory.COMPUTED);
  }
  
  public BigDecimal getDuration()
  {
    return duration;
  }
  
  public void setDuration(BigDecimal duration)
  {
    this.duration = duration;
  }
  
  public String getDurationName()
  {
    return durationName;
  }
  
  public void setDurationName(String durationName)
  {
    this.durationName = durationName;
    this.durationNameId =
      PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(this.durationName);
  }
  
  public int getDurationUnit()
  {
    return durationUnit;
  }
  
  public void setDurationUnit(int durationUnit)
  {
    this.durationUnit = durationUnit;
  }
  
  public boolean isForward()
  {
    return forward;
  }
  
  public void setForward(boolean forward)
  {
    this.forward = forward;
  }
  
  public void rate(RatingContext context, ILineItem line) throws InvalidRatingContextException
  {
    Date date = getDatePropertyValue(context,null, dateNameId);
    // The configured duration is the fallback when the property gives none. intValue drops the
    // fraction toward zero, so 2.9 gives 2 and -2.9 gives -2, and keeps only the low 32 bits of a
    // larger integer part.
    BigDecimal duration = getDecimalPropertyValue(context,getDuration(),durationNameId);
    int intDuration = duration.intValue();
    // Backward shifts negate the amount, so a negative duration with forward unset moves the date
    // forward.
    if(! isForward())
      intDuration=-intDuration;
    // The unit is checked only here, so a bad unit from the model shows up as a BAD_CONFIGURATION
    // error at rating time, not at initialization.
    try{
      date = shift(date, intDuration, getDurationUnit());
    }catch (IllegalArgumentException e) {
      throw  new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,"Bad Shift date duration unit");
    }
    // The child runs after the shifted date is stored, so it can read the shifted date under the
    // computed name.
    context.setProperty(computedNameId, date);
    getRateComponents().get(0).rate(context, line);
  }
  public void initialize(XMLMarshallable model, IEmptyComponentBuilder componentBuilder) throws InvalidInitializationException
  {
    ShiftDateModel shiftDateModel = (ShiftDateModel)model;
    // The superclass is initialized from the model before the entity's own settings are applied.
    super.initialize(model, componentBuilder);
    setDateName(shiftDateModel.getDateName());
    setComputedName(shiftDateModel.getComputedName());
    setDuration(shiftDateModel.getDuration());
    setDurationName(shiftDateModel.getDurationName());
    setDurationUnit(shiftDateModel.getDurationUnit());
    setForward(shiftDateModel.isForward());
  }
  public XMLMarshallable export()
  {
    ShiftDateModel model = new ShiftDateModel(getDateName(),
                                  getComputedName(),
                                  getDuration(),
                                  getDurationName(),
                                  getDurationUnit(),
                                  isForward());
    super.export(model);
    return model;
  }

  // duration unit: 0 second, 1 minute, 2 hour, 3 day, 4 month, 5 year
  private static int durationUnitToCalendarField( int durationUnit ) throws IllegalArgumentException
  {
    // Maps the entity's unit codes to Calendar fields for use with add; day uses DAY_OF_MONTH, and
    // adding to it carries over into months and years.
    switch( durationUnit )
    {
    case 0:
      return Calendar.SECOND;
    case 1:
      return Calendar.MINUTE;
    case 2:
      return Calendar.HOUR_OF_DAY;
    case 3:
      return Calendar.DAY_OF_MONTH;
    case 4:
      return Calendar.MONTH;
    case 5:
      return Calendar.YEAR;
    default:
      throw new IllegalArgumentException("Bad duration unit (" + durationUnit + ")");
    }
  }

  public static Date shift( Date date, int duration, int durationUnit ) throws IllegalArgumentException
  {
    Calendar cal = CalendarFactory.getCalendar();
    cal.setTime(date);
        
    int calendarField = durationUnitToCalendarField( durationUnit );

    // Calendar.add adjusts larger fields as needed. With a Gregorian calendar, adding one month to
    // 31 January gives the last day of February.
    cal.add(calendarField, duration);

    return cal.getTime();
  }

  private String dateName;
  private GlobalPropertyDescription dateNameId;
  private String computedName;
  private GlobalPropertyDescription computedNameId;
  private BigDecimal duration;
  private String durationName;
  private GlobalPropertyDescription durationNameId;
  private int durationUnit;
  private boolean forward;
}
