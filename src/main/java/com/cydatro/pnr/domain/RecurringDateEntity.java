/*
 * Computes the dates of a recurring schedule. Given a reference date and an optional origin date,
 * it finds the next occurrence strictly after the reference, or the previous one strictly before
 * it, for daily, weekly, monthly or yearly rules that repeat every typePeriod units. The rule
 * fields are plain ints, set through setters or copied from a RecurringDateModel, and export
 * builds such a model back. Both searches first replace -5 codes with values from the origin date,
 * then align a candidate onto the period grid counted from the origin, then step by whole periods
 * until the candidate passes the reference. isOccurrence chains the two searches, and each call
 * mutates per-thread GregorianCalendars instead of allocating new ones.
 */
package com.cydatro.pnr.domain;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.RecurringDateModel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RecurringDateEntity {
    /**
     * Fills the calling thread's scratch calendar with the given year, zero-based month, day, hour
     * and minute, and zeroes the seconds and milliseconds. The instance returned is the
     * thread-local calendar itself, not a copy. So the next call on the same thread, or any direct
     * use of threadTmpCalendar, overwrites what an earlier caller still holds.
     */
    private static GregorianCalendar getTmpGregorianCalendar(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        GregorianCalendar result = threadTmpCalendar.get();
        result.set(Calendar.YEAR, year);
        result.set(Calendar.MONTH, month);
        result.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        result.set(Calendar.HOUR_OF_DAY, hourOfDay);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

	/**
	 * Recurrence kind chosen by the search switch: 0 daily, 1 weekly, 2 monthly, 3 yearly; any
	 * other value makes both searches return null.
	 */
	private int type;

	/**
	 * Number of type units between occurrences; the setter keeps it at 1 or more, so the modulo
	 * steps in the searches never divide by zero.
	 */
	private int typePeriod;

	/**
	 * Calendar.DAY_OF_WEEK value for weekly rules; in monthly and yearly rules a negative value
	 * selects day-of-month mode instead of nth-weekday mode. With an origin date, -5 becomes the
	 * origin weekday and so selects weekday mode; without one it stays negative.
	 */
	private int weekDay;

	/**
	 * Day of month, or n for the nth weekday of the month; zero or negative means the last one. -5
	 * and -2 both take the origin date's day of month, and in the monthly rule -2 also rolls a day
	 * that a short month lacks over to the first of the next month.
	 */
	private int position;

	/**
	 * Zero-based month as in Calendar.MONTH, used by monthly period alignment and as the target
	 * month of yearly rules; -5 takes the origin month.
	 */
	private int month;
	
	/**
	 * Hour of day of each occurrence; -5 takes the origin hour.
	 */
	private int hours;

	/**
	 * Minute of each occurrence; -5 takes the origin minute and also the origin seconds and
	 * milliseconds, which otherwise stay 0.
	 */
	private int minutes;
	private long uniqueId;

    /**
     * A new rule starts with a period of 1 and every other int field at 0, that is type 0 (daily)
     * at 00:00.
     */
    public RecurringDateEntity() {
        setTypePeriod(1);
    }
    public long getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTypePeriod() {
		return typePeriod;
	}
	/**
	 * Zero and negative periods are stored as 1; setTypePeriod(0) and setTypePeriod(-3) both leave
	 * 1.
	 */
	public void setTypePeriod(int typePeriod) {
        if(typePeriod>0) {
            this.typePeriod = typePeriod;
        } else {
            this.typePeriod = 1;
        }
	}
	public int getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		this.hours = hours;
	}
	public int getMinutes() {
		return minutes;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
    
    /**
     * The origin date anchors the period grid and supplies the values for -5 fields; a null
     * initialDate or an unknown type yields null.
     */
    public Date nextOccurrence(Date initialDate, Date originDate) {
        return internalNextOccurrence(initialDate, originDate);
    }

    /**
     * Returns the last occurrence strictly before initialDate, or null for a null date or an
     * unknown type.
     */
    public Date previousOccurrence(Date initialDate, Date originDate) {
        return internalPreviousOccurrence(initialDate, originDate);
    }

    /**
     * Finds the next occurrence after initialDate, then the last one before that; the step lands
     * back on initialDate only when initialDate is itself an occurrence. For a daily rule at
     * 08:00, an initialDate at 08:00 goes to the next day's 08:00 and back to 08:00, giving true;
     * an initialDate at 09:00 steps back to 08:00, giving false. A null input or an unknown type
     * gives null and so false.
     */
    public boolean isOccurrence(Date initialDate, Date originDate) {
        Date tmp = previousOccurrence(nextOccurrence(initialDate, originDate), originDate);
        return tmp != null ? tmp.equals(initialDate) : false; 
    }
    
	/**
	 * Copies the raw fields into the model, including unresolved -5 and -2 codes; typePeriod is at
	 * least 1 here because of the setter.
	 */
	public RecurringDateModel export() {
		 return new RecurringDateModel(
			 getType(),
			 getTypePeriod(),
			 getWeekDay(),
			 getPosition(),
			 getMonth(),
			 getHours(),
			 getMinutes()
		 );
	}

	/**
	 * Any other XMLMarshallable, including null, is ignored and leaves the fields unchanged.
	 * Values pass through the setters, so a model period of 0 or less becomes 1.
	 */
	public void initialize(XMLMarshallable m) {
        if(!(m instanceof RecurringDateModel)) return;

        RecurringDateModel hm = (RecurringDateModel)m;
        setType(hm.getType());
        setTypePeriod(hm.getTypePeriod());
        setWeekDay(hm.getWeekDay());
        setPosition(hm.getPosition());
        setMonth(hm.getMonth());
        setHours(hm.getHours());
        setMinutes(hm.getMinutes());
	}

    /**
     * Builds the result by mutating the thread's source calendar and reading it out with getTime,
     * which returns a new Date. Each branch first puts the candidate on the rule's day and time
     * near date, then aligns it forward onto the grid counted from the origin, then pushes it on
     * by whole periods until it lies strictly after date.
     */
    private Date internalNextOccurrence(Date date, Date originDate) {
        if(date == null) return null;
            
        GregorianCalendar cal = threadSourceCalendar.get();
        GregorianCalendar originCal = null;
        cal.setTime(date);

        int hours = getHours();
        int minutes = getMinutes();
        int secondes = 0;
        int millisecondes = 0;

        int weekDay = getWeekDay();
        int position = getPosition();
        int month = getMonth();
        int originWeek = 0;
        int originDayOfYear = 0;
        int originYear = 0;

        // Without an origin date the -5 codes stay as they are, and originYear, originWeek and
        // originDayOfYear stay 0, so period alignment is measured from those zeros.
        if(originDate != null) {
            originCal = threadOriginCalendar.get();
            originCal.setTime(originDate);
            originYear = originCal.get(Calendar.YEAR);

            // -5 : la valeur est prise dans la date d'origine
            month = (month == -5) ? originCal.get(Calendar.MONTH) : month;
            // -2 is resolved to the origin day here as well, so the monthly branch reads the raw
            // getPosition() to tell -2 apart from -5.
            position = ((position == -5) || (position == -2)) ? originCal.get(Calendar.DATE) : position;
            weekDay = (weekDay == -5) ? originCal.get(Calendar.DAY_OF_WEEK) : weekDay;
            // The origin's week of year and day of year are the zero points of the weekly and
            // daily grids.
            originWeek = originCal.get(Calendar.WEEK_OF_YEAR);
            hours = (hours == -5) ? originCal.get(Calendar.HOUR_OF_DAY) : hours;
            if(minutes == -5) {
                minutes = originCal.get(Calendar.MINUTE);
                secondes = originCal.get(Calendar.SECOND);
                millisecondes = originCal.get(Calendar.MILLISECOND);
            }
            originDayOfYear = originCal.get(Calendar.DAY_OF_YEAR);
        }

        switch(getType()) {
            case 0: { // quotidien

                // The candidate starts on date's own day at the rule time, which may already lie
                // before date.
                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                // A period of 1 needs no alignment, since every day is on the grid.
                if(getTypePeriod() > 1) {
                    int diff = 0;
                    // diff is the signed number of days from the origin day to the candidate.
                    // Across years, the years in between are summed from each year's actual
                    // maximum day of year, so leap years count as 366.
                    if(cal.get(Calendar.YEAR) == originYear) {
                        diff = cal.get(Calendar.DAY_OF_YEAR) - originDayOfYear;
                    } else if((cal.get(Calendar.YEAR) - originYear) > 0) {
                        GregorianCalendar originTmpCal = threadTmpCalendar.get();
                        for(int y = originYear + 1; y < cal.get(Calendar.YEAR); ++y) {
                            originTmpCal.set(y, 0, 1, 0, 0);
                            diff += originTmpCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                        }
                        originTmpCal.set(originYear, 0, 1, 0, 0);
                        diff += ((originTmpCal.getActualMaximum(Calendar.DAY_OF_YEAR)- originDayOfYear) + cal.get(Calendar.DAY_OF_YEAR));
                    } else {
                        GregorianCalendar originTmpCal = threadTmpCalendar.get();
                        for(int y = cal.get(Calendar.YEAR) + 1; y < originYear; ++y) {
                            originTmpCal.set(y, 0, 1, 0, 0);
                            diff -= originTmpCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                        }
                        diff -= ((cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR)) + originDayOfYear);
                    }

                    // Java's % keeps the sign of diff, so a negative remainder is first lifted
                    // into 0..period-1. With period 3 and diff 5, tmp is 2 and the candidate moves
                    // forward 1 day to diff 6; with diff -2, tmp -2 becomes 1 and the candidate
                    // moves forward 2 days to diff 0.
                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    if(tmp > 0) cal.add(Calendar.DAY_OF_YEAR, (getTypePeriod() - tmp));
                }

                // Alignment moves forward by less than one period from date's own day, so one
                // extra period gets past date when the rule time on that day is not after it.
                if (date.after(cal.getTime()) || date.equals(cal.getTime())) {
                    cal.add(Calendar.DATE, getTypePeriod());
                }
                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
            case 1 : { // hebdomadaire

                // DAY_OF_WEEK moves the candidate within the calendar's current week, whose first
                // day comes from the calendar's locale, so the result may fall before date.
                cal.set(Calendar.DAY_OF_WEEK, weekDay);
                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                if(getTypePeriod() > 1) {
                    int diff = 0;
                    // Same scheme as the daily case but in WEEK_OF_YEAR units, with each year's
                    // length taken from its actual maximum week of year.
                    if(cal.get(Calendar.YEAR) == originYear) {
                        diff = cal.get(Calendar.WEEK_OF_YEAR) - originWeek;
                    } else if((cal.get(Calendar.YEAR) - originYear) > 0) {
                        // getTmpGregorianCalendar returns threadTmpCalendar itself, so the loop
                        // below keeps reusing that same instance.
                        GregorianCalendar originTmpCal = getTmpGregorianCalendar(originYear, 0, 1, 0, 0);
                        diff += originTmpCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        for(int y = originYear + 1; y < cal.get(Calendar.YEAR); ++y) {
                            originTmpCal.set(y, 0, 1, 0, 0);
                            diff += originTmpCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        }
                        diff += (cal.get(Calendar.WEEK_OF_YEAR) - originWeek);
                    } else {
                        GregorianCalendar originTmpCal = threadTmpCalendar.get();
                        for(int y = cal.get(Calendar.YEAR) + 1; y < originYear; ++y) {
                            originTmpCal.set(y, 0, 1, 0, 0);
                            diff -= originTmpCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        }
                        diff -= ((cal.getActualMaximum(Calendar.WEEK_OF_YEAR) - cal.get(Calendar.WEEK_OF_YEAR)) + originWeek);
                    }

                    // With period 2, origin week 10 and candidate week 13 of the same year, diff
                    // is 3 and tmp is 1, so one week is added, giving week 14, an even number of
                    // weeks from the origin.
                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    if(tmp > 0) cal.add(Calendar.WEEK_OF_YEAR, (getTypePeriod() - tmp));
                }

                // Unlike the daily case this loops, a whole period at a time, since the weekday
                // set above can pull the candidate back before date.
                while (date.after(cal.getTime()) || date.equals(cal.getTime())) {
                    cal.add(Calendar.WEEK_OF_YEAR, getTypePeriod());
                }
                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
            case 2 : { // mensuel
                // Only the time is set here; the day is chosen inside the loops below, after the
                // month is aligned.
                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                if(getTypePeriod() > 1) {
                    // Months are counted from the rule month in the origin year, so the grid is
                    // anchored on month rather than on the origin's own month unless month was -5.
                    // With period 2, month 0 and the candidate in month 3 of the origin year, diff
                    // is 3, tmp is 1, and the candidate moves forward to month 4.
                    int diff = (cal.get(Calendar.MONTH) - month) + (12 * (cal.get(Calendar.YEAR) - originYear));
                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    if(tmp > 0) cal.add(Calendar.MONTH, (getTypePeriod() - tmp));
                }

                // In day-of-month mode, each pass puts the candidate on the rule day of the
                // current month; if that is not after date, it moves a period on to the first of
                // the month and tries again.
                if(weekDay < 0) {
                    while (true)
                    {
                        if(position <= 0) {
                            //car position a -1 signifie dernier jour du mois
                            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        } else {
                            //TODO gérer les fin de mois le 31 mais pb mois de 30 -> changer de mois? le mois du 31 ou le mois suivant
                            final int toSet = Math.min(position, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                            // The raw field is checked because the local position already holds
                            // the origin day. For an origin on the 31st with -2, in a 30-day month
                            // toSet is 30, which is less than 31, so the occurrence moves to the
                            // 1st of the next month instead of the 30th.
                            if((position > toSet) && (getPosition() == -2))//à la première occurrence du truc en remise
                            {
                                cal.add(Calendar.MONTH, 1);
                                cal.set(Calendar.DATE, 1);
                            }
                            else
                            {
                                cal.set(Calendar.DATE, toSet);
                            }
                        }

                        if (date.after(cal.getTime()) || date.equals(cal.getTime())) {
                            cal.add(Calendar.MONTH, getTypePeriod());
                            // Resetting to day 1 lets the next pass work out the day from the new
                            // month's length.
                            cal.set(Calendar.DATE, 1);
                            continue;
                        }
                        break;
                    }
                } else {
                    // In weekday mode, a DAY_OF_WEEK_IN_MONTH of -1 counts from the end of the
                    // month, so it picks the last such weekday.
                    while (true)
                    {
                        cal.set(Calendar.DAY_OF_WEEK, weekDay);
                        //TODO gérer la position à -1 avec jours fériés
                        if (position > 0) {
                            //le n ème jour de même date dans le mois
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, position);
                        } else {
                            //dernier jour de même date dans le mois
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                        }

                        // Day 1 is set so the weekday fields are resolved again in the new month
                        // on the next pass.
                        if (date.after(cal.getTime()) || date.equals(cal.getTime())) {
                            cal.add(Calendar.MONTH, getTypePeriod());
                            cal.set(Calendar.DATE, 1);
                            continue;
                        }
                        break;
                    }
                }

                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
            case 3 : { // annuel

                // Day 1 is set together with the month, so a day such as the 31st taken from date
                // cannot spill into the following month when the target month is shorter.
                cal.set(Calendar.DATE, 1);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                if(getTypePeriod() > 1) {
                    // Years are counted from the origin year; with period 4 and diff 6, tmp is 2
                    // and two years are added to reach diff 8.
                    int diff = cal.get(Calendar.YEAR) - originYear;
                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    if(tmp > 0) cal.add(Calendar.YEAR, (getTypePeriod() - tmp));
                }

                // Day-of-month mode in the rule month, with the same last-day and clamping rules
                // as the monthly case but without the -2 rollover; position 30 in February gives
                // February's last day.
                if(weekDay < 0)
                {
                    while (true) {
                        {
                            //car position a -1 signifie dernier jour du mois
                            if(position <= 0)
                            {
                                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                            }
                            else
                            {
                                cal.set(Calendar.DATE, Math.min(position, cal.getActualMaximum(Calendar.DATE)));
                            }
                        }

                        // Each retry adds the period in years and resets month and day, so the
                        // next pass starts from the first of the rule month.
                        if (date.after(cal.getTime()) || date.equals(cal.getTime())) {
                            cal.add(Calendar.YEAR, getTypePeriod());
                            cal.set(Calendar.DATE, 1);
                            cal.set(Calendar.MONTH, month);
                            continue;
                        }
                        break;
                    }
                }
                else
                {
                    // Nth or last weekday of the rule month, stepping whole periods in years until
                    // it lies after date.
                    while (true)
                    {
                        cal.set(Calendar.DAY_OF_WEEK, weekDay);
                        //TODO gérer la position à -1 avec jours fériés
                        if (position > 0) {
                            //le n ème jour de même date dans le contexte de période (mois)
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, position);
                        } else {
                            //dernier jour de même date dans le contexte de période (mois)
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                        }

                        if (date.after(cal.getTime()) || date.equals(cal.getTime())) {
                            cal.add(Calendar.YEAR, getTypePeriod());
                            cal.set(Calendar.MONTH, month);
                            cal.set(Calendar.DATE, 1);
                            continue;
                        }
                        break;
                    }
                }

                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
        }

        // Reached only for a type other than 0 to 3.
        return null;
    }

    /**
     * Uses the same -5 and -2 resolution and the same grid as internalNextOccurrence, but
     * alignment moves the candidate back, and the steps go backwards until it lies strictly before
     * date.
     */
    private Date internalPreviousOccurrence(Date date, Date originDate) {
        if(date == null) return null;
            
        GregorianCalendar cal = threadSourceCalendar.get();
        GregorianCalendar originCal = null;
        cal.setTime(date);

        int hours = getHours();
        int minutes = getMinutes();
        int secondes = 0;
        int millisecondes = 0;

        int weekDay = getWeekDay();
        int position = getPosition();
        int month = getMonth();
        int originWeek = 0;
        int originDayOfYear = 0;
        int originYear = 0;

        if(originDate != null) {
            originCal = threadOriginCalendar.get();
            originCal.setTime(originDate);
            originYear = originCal.get(Calendar.YEAR);

            // -5 : la valeur est prise dans la date d'origine
            month = (month == -5) ? originCal.get(Calendar.MONTH) : month;
            position = ((position == -5) || (position == -2)) ? originCal.get(Calendar.DATE) : position;
            weekDay = (weekDay == -5) ? originCal.get(Calendar.DAY_OF_WEEK) : weekDay;
            originWeek = originCal.get(Calendar.WEEK_OF_YEAR);
            hours = (hours == -5) ? originCal.get(Calendar.HOUR_OF_DAY) : hours;
            if(minutes == -5) {
                minutes = originCal.get(Calendar.MINUTE);
                secondes = originCal.get(Calendar.SECOND);
                millisecondes = originCal.get(Calendar.MILLISECOND);
            }
            originDayOfYear = originCal.get(Calendar.DAY_OF_YEAR);
        }
            
        switch(getType()) {
            case 0: { // quotidien

                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                if(getTypePeriod() > 1) {
                    int diff = 0;
                    if(cal.get(Calendar.YEAR) == originYear) {
                        diff = cal.get(Calendar.DAY_OF_YEAR) - originDayOfYear;
                    } else if((cal.get(Calendar.YEAR) - originYear) > 0) {
                        for(int y = originYear + 1; y < cal.get(Calendar.YEAR); ++y) {
                            // Each call returns the same thread scratch calendar, which is read at
                            // once, before the next call overwrites it.
                            GregorianCalendar currentYearCal = getTmpGregorianCalendar(y, 0, 1, 0, 0);
                            diff += currentYearCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                        }
                        GregorianCalendar currentYearCal = getTmpGregorianCalendar(originYear, 0, 1, 0, 0);
                        diff += ((currentYearCal.getActualMaximum(Calendar.DAY_OF_YEAR) - originDayOfYear) + cal.get(Calendar.DAY_OF_YEAR));
                    } else {
                        for(int y = cal.get(Calendar.YEAR) + 1; y < originYear; ++y) {
                            GregorianCalendar currentYearCal = getTmpGregorianCalendar(y, 0, 1, 0, 0);
                            diff -= currentYearCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                        }
                        diff -= ((cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR)) + originDayOfYear);
                    }

                    // The remainder is subtracted instead of being topped up to a full period.
                    // With period 3 and diff 5, tmp is 2 and the candidate moves back 2 days to
                    // diff 3; with diff -2, tmp is 1 and it moves back 1 day to diff -3.
                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    if(tmp > 0) cal.add(Calendar.DAY_OF_YEAR, (-1 * tmp));
                }

                // Backward alignment leaves the candidate on date's own day or earlier, so one
                // period back is enough when the rule time on that day is not before date.
                if (date.before(cal.getTime()) || date.equals(cal.getTime())) {
                    cal.add(Calendar.DATE, -1 * getTypePeriod());
                }
                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
            case 1 : { // hebdomadaire

                cal.set(Calendar.DAY_OF_WEEK, weekDay);
                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                if(getTypePeriod() > 1) {
                    int diff = 0;
                    if(cal.get(Calendar.YEAR) == originYear) {
                        diff = cal.get(Calendar.WEEK_OF_YEAR) - originWeek;
                    } else if((cal.get(Calendar.YEAR) - originYear) > 0) {
                        for(int y = originYear + 1; y < cal.get(Calendar.YEAR); ++y) {
                            GregorianCalendar currentYearCal = getTmpGregorianCalendar(y, 0, 1, 0, 0);
                            diff += currentYearCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        }
                        GregorianCalendar currentYearCal = getTmpGregorianCalendar(originYear, 0, 1, 0, 0);
                        diff += ((currentYearCal.getActualMaximum(Calendar.WEEK_OF_YEAR) - originWeek) + cal.get(Calendar.WEEK_OF_YEAR));
                    } else {
                        for(int y = cal.get(Calendar.YEAR) + 1; y < originYear; ++y) {
                            GregorianCalendar currentYearCal = getTmpGregorianCalendar(y, 0, 1, 0, 0);
                            diff -= currentYearCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        }
                        diff -= ((cal.getActualMaximum(Calendar.WEEK_OF_YEAR)- cal.get(Calendar.WEEK_OF_YEAR)) + originWeek);
                    }

                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    if(tmp > 0) cal.add(Calendar.WEEK_OF_YEAR, (-1 * tmp));
                }

                // Loops because the weekday set above can push the candidate after date.
                while (date.before(cal.getTime()) || date.equals(cal.getTime())) {
                    cal.add(Calendar.WEEK_OF_YEAR, -1 * getTypePeriod());
                }
                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
            case 2 : { // mensuel
                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                if(getTypePeriod() > 1) {
                    int diff = (cal.get(Calendar.MONTH) - month) + (12 * (cal.get(Calendar.YEAR) - originYear));
                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    // Moves back to the last month on the grid; with period 2, month 0 and the
                    // candidate in month 3, it goes back 1 to month 2.
                    if(tmp > 0) cal.add(Calendar.MONTH, (-1 * tmp));
                }

                if(weekDay < 0) {
                    while (true) {
                        if(position <= 0) {
                            //car position a -1 signifie dernier jour du mois
                            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        } else {
                            //TODO gérer les fin de mois le 31 mais pb mois de 30 -> changer de mois? le mois du 31 ou le mois suivant
                            final int toSet = Math.min(position, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                            if((position > toSet) && (getPosition() == -2))//à la première occurrence du truc en remise
                            {
                                cal.add(Calendar.MONTH, 1);
                                cal.set(Calendar.DATE, 1);
                            }
                            else
                            {
                                cal.set(Calendar.DATE, toSet);
                            }
                        }

                        if (date.before(cal.getTime()) || date.equals(cal.getTime())) {
                            // With period 1 and a raw -2, a candidate whose day differs from the
                            // origin day came from the rollover to the 1st of the next month.
                            // Going back two months to the last day makes the next pass evaluate
                            // the month before the short one.
                            if((getTypePeriod() == 1) && 	//période d'un seul mois
                               (getPosition() == -2) && //en position de remise
                               (position != cal.get(Calendar.DATE)) //on vient de calculer une des dates de la fin du mois d'origine, il y en a donc d'autres à compter
                               )
                            {
                                cal.add(Calendar.MONTH, -1 * (getTypePeriod() + 1));
                                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                            }
                            else
                            {
                                // Otherwise the search steps one period back, to day 1 of that
                                // month, and places the day again.
                                cal.add(Calendar.MONTH, -1 * getTypePeriod());
                                cal.set(Calendar.DATE, 1);
                            }
                            continue;
                        }
                        break;
                    }
                } else {
                    while (true)
                    {
                        cal.set(Calendar.DAY_OF_WEEK, weekDay);
                        //TODO gérer la position à -1 avec jours fériés
                        if (position > 0) {
                            //le n ème jour de même date dans le contexte de période (mois)
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, position);
                        } else {
                            //dernier jour de même date dans le contexte de période (mois)
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                        }

                        if (date.before(cal.getTime()) || date.equals(cal.getTime())) {
                            cal.add(Calendar.MONTH, -1 * getTypePeriod());
                            cal.set(Calendar.DATE, 1);
                            continue;
                        }
                        break;
                    }
                }

                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
            case 3 : { // annuel

                cal.set(Calendar.DATE, 1);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.HOUR_OF_DAY, hours);
                cal.set(Calendar.MINUTE, minutes);
                cal.set(Calendar.SECOND, secondes);
                cal.set(Calendar.MILLISECOND, millisecondes);

                if(getTypePeriod() > 1) {
                    int diff = cal.get(Calendar.YEAR) - originYear;
                    int tmp = diff % getTypePeriod();
                    if(tmp < 0) tmp += getTypePeriod();
                    // With period 4 and diff 6, tmp is 2, so the candidate moves back two years to
                    // diff 4.
                    if(tmp > 0) cal.add(Calendar.YEAR, (-1 * tmp));
                }

                if(weekDay < 0) {
                    while (true)
                    {
                        if(position <= 0) {
                            //car position a -1 signifie dernier jour du mois
                            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        } else {
                            cal.set(Calendar.DATE, Math.min(position, cal.getActualMaximum(Calendar.DATE)));
                        }


                        // Steps back whole periods in years, resetting month and day, until the
                        // candidate lies before date.
                        if (date.before(cal.getTime()) || date.equals(cal.getTime())) {
                            cal.add(Calendar.YEAR, -1 * getTypePeriod());
                            cal.set(Calendar.MONTH, month);
                            cal.set(Calendar.DATE, 1);
                            continue;
                        }
                        break;
                    }
                } else {
                    while (true)
                    {
                        cal.set(Calendar.DAY_OF_WEEK, weekDay);
                        //TODO gérer la position à -1 avec jours fériés
                        if (position > 0)
                        {
                            //le n ème jour de même date dans le contexte de période (mois)
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, position);
                        } else {
                            //dernier jour de même date dans le contexte de période (mois)
                            cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                        }

                        // The weekday fields are set again in the earlier year's rule month on the
                        // next pass.
                        if (date.before(cal.getTime()) || date.equals(cal.getTime())) {
                            cal.add(Calendar.YEAR, -1 * getTypePeriod());
                            cal.set(Calendar.MONTH, month);
                            cal.set(Calendar.DATE, 1);
                            continue;
                        }
                        break;
                    }
                }

                cal.set(Calendar.HOUR_OF_DAY, hours);//au cas ou il y aurait eu un changement d'heure
                return cal.getTime();
            }
        }
        
        return null;
    }
        
    /**
     * Gives each thread its own lazily created GregorianCalendar in the default time zone and
     * locale, so different threads never share a calendar instance.
     */
    private static final class CalendarThreadLocal extends ThreadLocal<GregorianCalendar> {
        @Override
        public GregorianCalendar initialValue() {
            return new GregorianCalendar();
        }
    }
    /**
     * Three separate calendars, so the candidate, the origin and the scratch year calendar do not
     * overwrite each other within one search.
     */
    private static final CalendarThreadLocal threadSourceCalendar = new CalendarThreadLocal();
    private static final CalendarThreadLocal threadOriginCalendar = new CalendarThreadLocal();
    private static final CalendarThreadLocal threadTmpCalendar = new CalendarThreadLocal();
}
