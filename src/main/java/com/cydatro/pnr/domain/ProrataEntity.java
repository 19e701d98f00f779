/*
 * Scales an amount by the share of a period that a sub-period covers, counted in whole minutes,
 * hours or days (timeUnit 1, 2, 3) or, for any other timeUnit, seconds. prorate moves both
 * sub-period bounds to the period stop's position within the unit, then rounds each bound to a
 * whole unit in a direction set by the rounding mode and the refund flag. It counts units in the
 * sub-period and in the period, or uses a fixed fraction as the divisor, and returns value times
 * that ratio. The private round helpers change the calendars passed to them in place. initialize
 * and export copy the settings to and from a ProrataModel.
 */
package com.cydatro.pnr.domain;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.ProrataModel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProrataEntity {

	/**
	 * Scale of the prorated result: ten decimal places, with further digits truncated.
	 */
	private static final int BIG_SCALE = 10;
	
	/**
	 * 1 counts minutes, 2 hours, 3 days; any other value counts seconds and turns off both
	 * alignment and the round helpers.
	 */
	private int timeUnit;
	private BigDecimal roundingStep;
	/**
	 * 0 and 1 round the bounds in a fixed direction that depends on refund; any other value rounds
	 * each bound to the nearest unit, and 2 also aligns minutes when counting days.
	 */
	private int roundingMode;
	/**
	 * When non-null it replaces the computed period length as the divisor, taken as a count of
	 * units.
	 */
	private BigDecimal fraction;
	private boolean splitRefund;
	private long uniqueId;
	
	public ProrataEntity() {
		super();
	}

	public ProrataEntity(
			int timeUnit, 
			BigDecimal roundingStep, 
			int roundingMode, 
			BigDecimal fraction, 
			boolean splitRefund) {
		this();
		setTimeUnit(timeUnit);
		setRoundingStep(roundingStep);
		setRoundingMode(roundingMode);
		setFraction(fraction);
		setSplitRefund(splitRefund);
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	public long getUniqueId() {
		return this.uniqueId;
	}

	public void setTimeUnit(int timeUnit) {
		this.timeUnit = timeUnit;
	}
	
	public int getTimeUnit() {
		return this.timeUnit;
	}

	public void setRoundingStep(BigDecimal roundingStep) {
		this.roundingStep = roundingStep;
	}

	public BigDecimal getRoundingStep() {
		return roundingStep;
	}
	
	public void setRoundingMode(int roundingMode) {
		this.roundingMode = roundingMode;
	}
	
	public int getRoundingMode() {
		return this.roundingMode;
	}

	public void setFraction(BigDecimal fraction) {
		this.fraction = fraction;
	}
	
	public BigDecimal getFraction() {
		return this.fraction;
	}

	public boolean isFractionDefined() {
		return (this.fraction!=null?true:false);
	}
	
	public void setSplitRefund(boolean v) {
		this.splitRefund = v;
	}

	public boolean isSplitRefund() {
		return this.splitRefund;
	}
	
	public BigDecimal prorate( 
			BigDecimal value, 
			Date periodStart, 
			Date periodStop, 
			Date periodSubStart, 
			Date periodSubStop, 
			boolean refund) {
		// Passes no effective date, so the effective-date limit on refunds never applies.
		return prorate(value, periodStart, periodStop, periodSubStart, periodSubStop, null, refund);
	}

	
	/**
	 * Example with timeUnit 3 and no fraction, bounds already on the stop's time of day: a 30-day
	 * period, a 10-day sub-period and value 90 give numerator 10, denominator 30 and 90*10/30 =
	 * 30.0000000000. With fraction 31 the result is 900/31 truncated to 29.0322580645.
	 */
	public BigDecimal prorate( 
			BigDecimal value, 
			Date periodStart, 
			Date periodStop, 
			Date periodSubStart, 
			Date periodSubStop, 
			Date effective,
			boolean refund) {
	
		// Any missing input yields null rather than an exception.
		if (periodStart==null||
				periodStop==null||
				periodSubStart==null||
				periodSubStop==null||
				value==null) {
			return null;
		}
		
		// An exact match on both bounds returns value itself, skipping rounding and keeping its
		// own scale.
		if (periodSubStart.equals(periodStart)&&periodSubStop.equals(periodStop)) {
			return value;
		}

		// Calendars use the default time zone, so field alignment follows local wall-clock fields.
		Calendar calendarStart = new GregorianCalendar();
		calendarStart.setTime(periodSubStart);
		Calendar calendarStop = new GregorianCalendar();
		calendarStop.setTime(periodSubStop);
		
		// The period stop is the anchor: each bound takes the same second, minute or hour-of-day
		// value that the stop has.
		Calendar calendarRef = new GregorianCalendar();
		calendarRef.setTime(periodStop);
		
		// length of one time unit, in seconds
		int tmpUnit = 1;

		// Alignment replaces only the field just below the unit and keeps finer fields, so it can
		// move a bound either way by less than one unit; the round helpers then fix the direction.
		// Example for hours: stop at 18:20 and sub-start 09:45 align to 09:20.
		switch (getTimeUnit()) {
			case 1 :
				calendarStart.set(Calendar.SECOND,calendarRef.get(Calendar.SECOND));
				calendarStop.set(Calendar.SECOND,calendarRef.get(Calendar.SECOND));
				tmpUnit = 60;
				break;
			case 2 :
				calendarStart.set(Calendar.MINUTE,calendarRef.get(Calendar.MINUTE));
				calendarStop.set(Calendar.MINUTE,calendarRef.get(Calendar.MINUTE));
				tmpUnit = 3600;
				break;
			case 3 :
				calendarStart.set(Calendar.HOUR_OF_DAY,calendarRef.get(Calendar.HOUR_OF_DAY));
				calendarStop.set(Calendar.HOUR_OF_DAY,calendarRef.get(Calendar.HOUR_OF_DAY));
				// Rounding mode 2 ends in nearest rounding; here it also copies the stop's minutes
				// so day bounds match the stop to the minute.
				if (getRoundingMode()==2) {
					calendarStart.set(Calendar.MINUTE,calendarRef.get(Calendar.MINUTE));
					calendarStop.set(Calendar.MINUTE,calendarRef.get(Calendar.MINUTE));
				}
				tmpUnit = 86400;
				break;
			default :
				break;
		}

		// Mode 0 widens a charge to whole units (start down, stop up) and narrows a refund (start
		// up, stop down); mode 1 does the reverse.
		switch (getRoundingMode()) {
			case 0 : {
				if (refund) {
					roundUpDate(periodSubStart, calendarStart);
					roundDownDate(periodSubStop, calendarStop);
				} else {
					roundDownDate(periodSubStart, calendarStart);
					roundUpDate(periodSubStop, calendarStop);
				}
				break;
			}
			case 1 : {
				if (refund) {
					roundDownDate(periodSubStart, calendarStart);
					roundUpDate(periodSubStop, calendarStop);
					// Only an effective date strictly inside the period counts. The refund then
					// starts no earlier than that date, after it is aligned and stepped up if it
					// lies before the effective date.
					if (effective!=null&&effective.after(periodStart)&&effective.before(periodStop)) {
						Calendar calendarEffective = new GregorianCalendar();
						calendarEffective.setTime(effective);
						switch (getTimeUnit()) {
							case 1 :
								calendarEffective.set(Calendar.SECOND,calendarRef.get(Calendar.SECOND));
								break;
							case 2 :
								calendarEffective.set(Calendar.MINUTE,calendarRef.get(Calendar.MINUTE));
								break;
							case 3 :
								calendarEffective.set(Calendar.HOUR_OF_DAY,calendarRef.get(Calendar.HOUR_OF_DAY));
								break;
							default :
								break;
						}
						roundUpDate(effective, calendarEffective);
						if (calendarEffective.getTimeInMillis()>calendarStart.getTimeInMillis()) {
							calendarStart = calendarEffective;
						}
					}
				} else {
					roundUpDate(periodSubStart, calendarStart);
					roundDownDate(periodSubStop, calendarStop);
				}
				break;
			}
			default: {
				// Each bound goes to whichever aligned neighbour is closer to its original date.
				roundNearestDate(periodSubStop, calendarStop);
				roundNearestDate(periodSubStart, calendarStart);
			}
		}
			
		// BigDecimal built from a long has scale 0, so HALF_UP division yields whole units:
		// 5,400,000 ms with hour units is 1.5 and becomes 2.
		BigDecimal numerator = new BigDecimal(calendarStop.getTime().getTime()-calendarStart.getTime().getTime());
		numerator = numerator.divide(new BigDecimal(1000L*tmpUnit), BigDecimal.ROUND_HALF_UP);

		BigDecimal denominator;
		if (isFractionDefined()) {
			denominator = getFraction();
		} else {
			// Despite its name this holds milliseconds; it becomes whole units the same way as the
			// numerator.
			long periodInSec = periodStop.getTime()-periodStart.getTime();
			denominator = new BigDecimal(periodInSec);
			denominator = denominator.divide(new BigDecimal(1000L*tmpUnit), BigDecimal.ROUND_HALF_UP);
		}
		
		// A zero divisor, from a fraction of zero or a period under half a unit, gives zero
		// instead of an ArithmeticException.
		if (denominator.compareTo(BigDecimal.ZERO)!=0 ) {
			numerator = numerator.multiply(value);
			// Multiplying before dividing keeps precision; ROUND_DOWN truncates toward zero at
			// BIG_SCALE places.
			value = numerator.divide(denominator, BIG_SCALE, BigDecimal.ROUND_DOWN);
		} else {
			value = BigDecimal.ZERO;
		}

		return value;
	}
	
	/**
	 * Null and models of any other type are ignored, leaving the current settings.
	 */
	public void initialize(XMLMarshallable model) {
		if (!(model instanceof ProrataModel)) {
			return;
		}
		ProrataModel prorataModel = (ProrataModel)model;
		this.setTimeUnit(prorataModel.getTimeUnit());
		this.setRoundingStep(prorataModel.getRoundingStep());
		this.setRoundingMode(prorataModel.getRoundingMode());
		this.setFraction(prorataModel.getFraction());
		this.setSplitRefund(prorataModel.isSplitRefund());
	}

	public XMLMarshallable export() {
		return new ProrataModel(
				this.getTimeUnit(),
				this.getRoundingStep(),
				this.getRoundingMode(),
				this.getFraction(),
				this.isFractionDefined(),
				this.isSplitRefund());
	}
	
	/**
	 * Moves an aligned calendar one unit later if it lies before the original date, giving the
	 * first aligned instant at or after it. Example with minute units: original 10:05:30 aligned
	 * to 10:05:15 becomes 10:06:15, while 10:05:45 stays.
	 */
	private void roundUpDate(Date periodSplitDate, Calendar calendar) {
		Date startDate = calendar.getTime();
		if (startDate.before(periodSplitDate)) {
			switch (this.getTimeUnit()) {
				case 1 : {
					calendar.add(Calendar.MINUTE,1);
					break;
				}
				case 2 : {
					calendar.add(Calendar.HOUR_OF_DAY,1);
					break;
				}
				case 3 : {
					calendar.add(Calendar.DAY_OF_MONTH,1);
					break;
				}
			}
		}
	}
	
	/**
	 * Mirror of roundUpDate: one unit earlier when after the original date, giving the last
	 * aligned instant at or before it.
	 */
	private void roundDownDate(Date periodSplitDate, Calendar calendar) {
		Date startDate = calendar.getTime();
		if (startDate.after(periodSplitDate)) {
			switch (this.getTimeUnit()) {
				case 1 : {
					calendar.add(Calendar.MINUTE,-1);
					break;
				}
				case 2 : {
					calendar.add(Calendar.HOUR_OF_DAY,-1);
					break;
				}
				case 3 : {
					calendar.add(Calendar.DAY_OF_MONTH,-1);
					break;
				}
			}
		}
	}

	/**
	 * Works on copies so both candidates start from the same aligned time, then writes the chosen
	 * one back into periodSubDate.
	 */
	private void roundNearestDate(Date refDate, Calendar periodSubDate) {
		Calendar upCalendar = new GregorianCalendar();
		upCalendar.setTime(periodSubDate.getTime());
		ProrataEntity.this.roundUpDate(refDate,upCalendar);
		
		Calendar downCalendar = new GregorianCalendar();
		downCalendar.setTime(periodSubDate.getTime());
		ProrataEntity.this.roundDownDate(refDate,downCalendar);

		long upMillisec = upCalendar.getTime().getTime();
		long downMillisec = downCalendar.getTime().getTime();
		long refMillisec = refDate.getTime();
		
		long deltaUpDate = upMillisec-refMillisec;
		long deltaDownDate = refMillisec-downMillisec;
		// On equal distances the later candidate wins.
		if (deltaUpDate>deltaDownDate) {
			periodSubDate.setTime(downCalendar.getTime());
		} else {
			periodSubDate.setTime(upCalendar.getTime());
		}
	}
}
