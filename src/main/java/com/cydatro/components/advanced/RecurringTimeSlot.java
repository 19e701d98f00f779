/*
 * Describes a daily, weekly, monthly or yearly recurring time window through start and end points
 * (weekday, day position, month, hour and minute), and finds the next window from a given instant.
 * nextSlot asks the private next helper separately for the next start point and the next end
 * point. next copies the instant into a Calendar, zeroes seconds and milliseconds and overwrites
 * the fields that the frequency uses. It then moves one period ahead when the candidate is not
 * strictly later than the instant. initialize and export copy every field from and to a
 * RecurringTimeSlotModel.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.RecurringTimeSlotModel;
import com.cydatro.util.CalendarFactory;

import java.util.Calendar;
import java.util.Date;

public class RecurringTimeSlot
{
  public int getFrequency()
  {
    return frequency;
  }

  public void setFrequency(int freq)
  {
    this.frequency = freq;
  }

  public int getStartWeekDay()
  {
    return startWeekDay;
  }
  
  public void setStartWeekDay(int weekday)
  {
    this.startWeekDay = weekday;
  }

  public int getEndWeekDay()
  {
    return endWeekDay;
  }
    
  public void setEndWeekDay(int weekday)
  {
    this.endWeekDay = weekday;
  }

  public int getStartPosition()
  {
    return startPosition;
  }
  
  public void setStartPosition(int pos)
  {
    this.startPosition = pos;
  }
  
  public int getEndPosition()
  {
    return endPosition;
  }
  
  public void setEndPosition(int pos)
  {
    this.endPosition = pos;
  }

  public int getStartMonth()
  {
    return startMonth;
  }
  
  public void setStartMonth(int month)
  {
    this.startMonth = month;
  }
  
  public int getEndMonth()
  {
    return endMonth;
  }

  public void setEndMonth(int month)
  {
    this.endMonth = month;
  }
  
  public int getStartHour()
  {
    return startHour;
  }
  
  public void setStartHour(int hr)
  {
    this.startHour = hr;
  }
  
  public int getEndHour()
  {
    return endHour;
  }
  
  public void setEndHour(int hr)
  {
    this.endHour = hr;
  }
  
  public int getStartMinute()
  {
    return startMinute;
  }
  
  public void setStartMinute(int min)
  {
    this.startMinute = min;
  }
  
  public int getEndMinute()
  {
    return endMinute;
  }
  
  public void setEndMinute(int min)
  {
    this.endMinute = min;
  }

  
  public Slot nextSlot(Date from)
  {
    Date start, end;
    // When the next end comes before the next start, the instant already lies inside a window, so
    // the slot runs from the instant itself to that end. Example: with a daily window from 22:00
    // to 06:00, at 23:00 the next start is tomorrow at 22:00 and the next end is tomorrow at
    // 06:00, which gives a slot from 23:00 to 06:00.
    start = next(from, true);
    end = next(from, false);
    if(end.before(start))
      return new Slot(from, end);
    return new Slot(start, end);
  }

  public RecurringTimeSlotModel export()
  {
    return new RecurringTimeSlotModel(getFrequency(),
        getStartWeekDay(),
        getEndWeekDay(),
        getStartPosition(),
        getEndPosition(),
        getStartMonth(),
        getEndMonth(),
        getStartHour(),
        getEndHour(),
        getStartMinute(),
        getEndMinute());
  }
  public void initialize(RecurringTimeSlotModel model) 
  {
    setFrequency(model.getFrequency());
    setStartWeekDay(model.getStartWeekDay());
    setEndWeekDay(model.getEndWeekDay());
    setStartPosition(model.getStartPosition());
    setEndPosition(model.getEndPosition());
    setStartMonth(model.getStartMonth());
    setEndMonth(model.getEndMonth());
    setStartHour(model.getStartHour());
    setEndHour(model.getEndHour());
    setStartMinute(model.getStartMinute());
    setEndMinute(model.getEndMinute());
  }
  
  // frequency: 0 daily, 1 weekly, 2 monthly, 3 yearly
  private Date next(Date from, boolean start)
  {
    Calendar calendar = CalendarFactory.getCalendar();
    
    calendar.setTime(from);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Any frequency value outside 0 to 3 falls through and returns null.
    switch(getFrequency())
    {
      case 0 :
        calendar.set(Calendar.HOUR_OF_DAY, start?getStartHour():getEndHour());
        calendar.set(Calendar.MINUTE, start?getStartMinute():getEndMinute());
        // Accepts the candidate only if it is strictly after from; a point equal to from moves on
        // by one period, so the result is always later than the instant.
        if( ! from.after(calendar.getTime()) && ! from.equals(calendar.getTime()) )
          return calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
      case 1:
        // The weekday is a Calendar DAY_OF_WEEK value set within the calendar's current week, so
        // the candidate can fall before from; in that case one week is added.
        calendar.set(Calendar.DAY_OF_WEEK, start?getStartWeekDay():getEndWeekDay() );
        calendar.set(Calendar.HOUR_OF_DAY, start?getStartHour():getEndHour());
        calendar.set(Calendar.MINUTE, start?getStartMinute():getEndMinute());
        if( ! from.after(calendar.getTime()) && ! from.equals(calendar.getTime()) )
          return calendar.getTime();
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        return calendar.getTime();
      case 2 :
        // Each pass tries the month the calendar holds and then moves to the first day of the
        // following month, so the last-day rule is worked out again for that month's length.
        // Example: position 0 gives 30 in April and 31 in May.
        do
        {
          // A position of zero or less selects the month's last day, for the start and the end
          // point each.
          if((start?getStartPosition():getEndPosition()) <= 0)
          {
            calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
          }
          else
          {
            calendar.set(Calendar.DAY_OF_MONTH, start?getStartPosition():getEndPosition());
          }
          calendar.set(Calendar.HOUR_OF_DAY, start?getStartHour():getEndHour());
          calendar.set(Calendar.MINUTE, start?getStartMinute():getEndMinute());
          if( ! from.after(calendar.getTime()) && ! from.equals(calendar.getTime()) )
            return calendar.getTime();
          calendar.add(Calendar.MONTH, 1);
          calendar.set(Calendar.DAY_OF_MONTH,1);
        }            
        while(true);
      case 3 :
        // Unlike the monthly case, the position is used as given here. The month is a Calendar
        // MONTH value, where January is 0.
        calendar.set(Calendar.DAY_OF_MONTH, start?getStartPosition():getEndPosition());
        calendar.set(Calendar.MONTH, start?getStartMonth():getEndMonth());
        calendar.set(Calendar.HOUR_OF_DAY, start?getStartHour():getEndHour());
        calendar.set(Calendar.MINUTE, start?getStartMinute():getEndMinute());
        if( ! from.after(calendar.getTime()) && ! from.equals(calendar.getTime()) )
          return calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }
    return null;
  }
  
  private int frequency;
  private int startWeekDay;
  private int endWeekDay;
  private int startPosition;
  private int endPosition;
  private int startMonth;
  private int endMonth;
  private int startHour;
  private int endHour;
  private int startMinute;
  private int endMinute;
}
