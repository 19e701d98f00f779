package com.cydatro.components.generic;

import com.cydatro.components.generic.model.DurationModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Generic duration component.
 */
public class DurationEntity extends RateComponentEntity {

	/**
	 * Unit for the duration result.
	 * 
	 * @return The unit. One of {@link DurationModel#DAYS},
	 *         {@link DurationModel#HOURS}, {@link DurationModel#MINUTES},
	 *         {@link DurationModel#SECONDS}.
	 */
	public int getDurationUnit() {
		return durationUnit;
	}

	/**
	 * Unit for the duration result.
	 * 
	 * @param unit
	 *            The unit. One of {@link DurationModel#DAYS},
	 *            {@link DurationModel#HOURS}, {@link DurationModel#MINUTES},
	 *            {@link DurationModel#SECONDS}.
	 */
	public void setDurationUnit(int unit) {
		durationUnit = unit;
	}

	/**
	 * The rounding rule.
	 * 
	 * @return The rounding rule. One of {@link DurationModel#ROUND_DOWN},
	 *         {@link DurationModel#ROUND_UP}.
	 */
	public int getRoundingMode() {
		return roundingMode;
	}

	/**
	 * The rounding rule.
	 * 
	 * @param rounding
	 *            The rounding rule. One of {@link DurationModel#ROUND_DOWN},
	 *            {@link DurationModel#ROUND_UP}.
	 */
	public void setRoundingMode(int rounding) {
		roundingMode = rounding;
	}

	/**
	 * Unit for the rounding step.
	 * <p>
	 * 
	 * @return The unit. One of {@link DurationModel#DAYS},
	 *         {@link DurationModel#HOURS}, {@link DurationModel#MINUTES},
	 *         {@link DurationModel#SECONDS}.
	 */
	public int getRoundingUnit() {
		return roundingUnit;
	}

	/**
	 * Unit for the rounding step.
	 * 
	 * @param unit
	 *            The unit. One of {@link DurationModel#DAYS},
	 *            {@link DurationModel#HOURS}, {@link DurationModel#MINUTES},
	 *            {@link DurationModel#SECONDS}.
	 */
	public void setRoundingUnit(int unit) {
		roundingUnit = unit;
	}

	/**
	 * Step unit.
	 * <p>
	 * 
	 * @return The unit.
	 */
	public BigDecimal getRoundingStep() {
		return roundingStep;
	}

	/**
	 * Step unit.
	 * 
	 * @param step
	 *            The unit.
	 */
	public void setRoundingStep(BigDecimal step) {
		roundingStep = step;
	}

	/**
	 * Property that indicates the rounding step in the rating context.
	 * 
	 * @return The rounding step property name
	 */
	public String getRoundingStepPropertyName() {
		return roundingStepPropertyName;
	}

	/**
	 * Property that indicates the rounding step in the rating context.
	 * 
	 * @param propertyName
	 *            The rounding step property name
	 */
	public void setRoundingStepPropertyName(String propertyName) {
		roundingStepPropertyName = propertyName;

		roundingStepPropertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/**
	 * Duration minimal threshold.
	 * 
	 * @return The threshold.
	 */
	public BigDecimal getThreshold() {
		return threshold;
	}

	/**
	 * Duration minimal threshold.
	 * 
	 * @param threshold
	 *            The threshold.
	 */
	public void setThreshold(BigDecimal threshold) {
		this.threshold = threshold;
	}

	/**
	 * Property that indicates the duration minimal threshold in the rating
	 * context.
	 * 
	 * @return The minimal threshold property name.
	 */
	public String getThresholdPropertyName() {
		return thresholdPropertyName;
	}

	/**
	 * Property that indicates the minimal threshold in the rating context.
	 * 
	 * @param propertyName
	 *            The minimal threshold property name.
	 */
	public void setThresholdPropertyName(String propertyName) {
		thresholdPropertyName = propertyName;

		thresholdPropertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	/**
	 * Property that indicates the starting date in the rating context.
	 * 
	 * @return The starting date property name.
	 */
	public String getStartDatePropertyName() {
		return startDatePropertyName;
	}

	/**
	 * Property that indicates the starting date in the rating context.
	 * 
	 * @param property
	 *            The starting date property name.
	 * 
	 */
	public void setStartDatePropertyName(String property) {
		startDatePropertyName = property;

		startDatePropertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromFullName(property);
	}

	/**
	 * Property that indicates the ending date in the rating context.
	 * 
	 * @return The ending date property name.
	 */
	public String getEndDatePropertyName() {
		return endDatePropertyName;
	}

	/**
	 * Property that indicates the ending date in the rating context.
	 * 
	 * @param property
	 *            The ending date property name.
	 */
	public void setEndDatePropertyName(String property) {
		endDatePropertyName = property;

		endDatePropertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromFullName(property);
	}

	/**
	 * Property that indicates the duration in the rating context.
	 * 
	 * @return The duration property name.
	 */
	public String getDurationPropertyName() {
		return durationPropertyName;
	}

	/**
	 * Property that indicates the duration in the rating context.
	 * 
	 * @param property
	 *            The duration property name.
	 */
	public void setDurationPropertyName(String property) {
		durationPropertyName = property;

		durationPropertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromShortName(property,
						DetailCategory.COMPUTED);
	}

	@Override
	public void rate(RatingContext context, ILineItem line)
			throws InvalidRatingContextException {
		BigDecimal duration = null;
		// Units 0 to 2 (seconds to hours) use the millisecond difference. Unit 3 (days) uses
		// calendar fields through dateDiffSecond.
		if (getRoundingUnit() <= 2) {
			Date start = getDatePropertyValue(
					context,
					// never null because this property is mandatory
					null,
					startDatePropertyNameId);

			Date stop = getDatePropertyValue(
					context,
					// never null because this property is mandatory
					null,
					endDatePropertyNameId);
			// getting duration in  tenth of second
			long durationTenthOfSeconds = (stop.getTime() - start.getTime()) / 100;
			// The division truncates to tenths of a second. For example, 1234 ms gives 12, which
			// becomes 1.2 seconds. A stop before start yields a negative duration here.
			duration = BigDecimal.valueOf(durationTenthOfSeconds, 1); // precision
																		// : 1
																		// decimal
		} else {
			// day-based rounding: the difference in seconds is computed from
			// the calendar fields
			duration = BigDecimal
					.valueOf(dateDiffSecond(
							getDatePropertyValue(
									context,
									// never null because this property is
									// mandatory
									null,
									startDatePropertyNameId),
							getDatePropertyValue(
									context,
									// never null because this property is
									// mandatory
									null,
									endDatePropertyNameId)));
		}
		int roundingMode;

		// Numeric mapping: 0 is ROUND_UP, 1 is ROUND_DOWN, 2 is ROUND_HALF_UP. Any other value
		// fails at rating time, not at initialization.
		switch (getRoundingMode()) {
			case 0:
				roundingMode = BigDecimal.ROUND_UP;
				break;
			case 1:
				roundingMode = BigDecimal.ROUND_DOWN;
				break;
			case 2:
				roundingMode = BigDecimal.ROUND_HALF_UP;
				break;
			default:
				throw new InvalidRatingContextException(
						InvalidRatingContextException.BAD_CONFIGURATION,
						"Bad Duration rounding mode.");
		}

		// adjust the duration to the rounding unit
		BigDecimal adjustedDuration = duration;
		// Converts seconds to the rounding unit. For example, 90 s with minutes as the rounding
		// unit gives 1.5.
		if (getRoundingUnit() > 0) {
			// for the non-seconds time units, we use a divide operation to
			// be able to specify a rounding mode
			BigDecimal adjustUnit = deltaTimeUnit(
					0, getRoundingUnit());
			adjustedDuration = duration.divide(adjustUnit,
					12 /* decimals */,
					roundingMode);
		}

		// apply rounding threshold and step.
		BigDecimal threshold = getDecimalPropertyValue(context,
				getThreshold(),
				thresholdPropertyNameId);
		// A duration at or below the threshold is charged as exactly the threshold.
		if (adjustedDuration.compareTo(threshold) <= 0) {
			adjustedDuration = threshold;
		} else {
			BigDecimal roundingStep = null;
			BigDecimal remaining = adjustedDuration.subtract(threshold);

			roundingStep = getDecimalPropertyValue(context,
					getRoundingStep(), roundingStepPropertyNameId);

			// A zero step would make the division below fail, so it is rejected with code 4.
			if (roundingStep.compareTo(BigDecimal.valueOf(0)) == 0) {
				throw new InvalidRatingContextException(
						InvalidRatingContextException.DIVISION_BY_ZERO, "Bad rounding step");
			}

			// Whole steps beyond the threshold. For example, 1.5 minutes with threshold 1 and step
			// 1 leaves 0.5, which rounds up to 1 step, for a total of 2.
			BigDecimal stepNumber = remaining.divide(roundingStep,
					0, // no decimals in the result
					roundingMode);
			remaining = stepNumber.multiply(roundingStep);
			adjustedDuration = remaining.add(threshold);
		}

		// ajust the duration to the output unit
		if (getRoundingUnit() < getDurationUnit()) {
			BigDecimal adjustUnit = deltaTimeUnit(
					getRoundingUnit(), getDurationUnit());
			adjustedDuration = adjustedDuration.divide(adjustUnit,
					12 /* decimals */,
					roundingMode);
		} else if (getRoundingUnit() > getDurationUnit()) {
			BigDecimal adjustUnit = deltaTimeUnit(
					getDurationUnit(), getRoundingUnit());
			adjustedDuration = (adjustedDuration.multiply(adjustUnit));
		}

		// The sub-component at index 0 is rated after the computed duration is stored, so it can
		// read the property.
		context.setProperty(durationPropertyNameId, adjustedDuration);

		getRateComponents().get(0).rate(context, line);
	}

	/**
	 * Returns 0 when the end is not after the start. Milliseconds are ignored. Negative hour,
	 * minute or second differences are offset by the day part.
	 */
	private long dateDiffSecond(Date fromDate, Date toDate) {

		if (fromDate.compareTo(toDate) >= 0) {
			return 0;
		}
		// The per-thread calendars avoid sharing a mutable GregorianCalendar between threads. Each
		// call overwrites both.
		GregorianCalendar from = fromGC.get();
		GregorianCalendar to = toGC.get();
		from.setTime(fromDate);
		to.setTime(toDate);

		int hour = to.get(Calendar.HOUR_OF_DAY)
				- from.get(Calendar.HOUR_OF_DAY);
		int minute = to.get(Calendar.MINUTE) - from.get(Calendar.MINUTE);
		int second = to.get(Calendar.SECOND) - from.get(Calendar.SECOND);
		int days = Utilities.numberOfDay(from, to);
		return ((long) (days * 24 * 3600) + hour * 3600 + minute * 60 + second);

	}

	@Override
	public void initialize(XMLMarshallable m,
			IEmptyComponentBuilder modelBuilder)
			throws InvalidInitializationException {
		DurationModel duration = (DurationModel) m;

		// Unlike the other components here, super.initialize runs before the fields are set.
		super.initialize(m, modelBuilder);

		// Mandatory attributes
		setDurationUnit(duration.getDurationUnit());
		setRoundingMode(duration.getRoundingMode());
		setRoundingUnit(duration.getRoundingUnit());
		setRoundingStep(duration.getRoundingStep());
		setRoundingStepPropertyName(duration.getRoundingStepPropertyName());
		setThreshold(duration.getThreshold());
		setThresholdPropertyName(duration.getThresholdPropertyName());
		setStartDatePropertyName(duration.getStartDatePropertyName());
		setEndDatePropertyName(duration.getEndDatePropertyName());
		setDurationPropertyName(duration.getDurationPropertyName());
	}

	@Override
	public XMLMarshallable export() {
		DurationModel model = new DurationModel(getDurationUnit(),
				getRoundingMode(), getRoundingUnit(), getRoundingStep(),
				getRoundingStepPropertyName(), getThreshold(),
				getThresholdPropertyName(), getStartDatePropertyName(),
				getEndDatePropertyName(), getDurationPropertyName());

		super.export(model);

		return model;
	}

	private BigDecimal deltaTimeUnit(int fromUnit, int toUnit) {
		return new BigDecimal(TIME_CONVERSION[fromUnit][toUnit]);
	}

	/**
	 * Unit indexes: 0 seconds, 1 minutes, 2 hours, 3 days. Entry [from][to] is the number of
	 * from-units in one to-unit. Zeros mark unsupported downward conversions.
	 */
	private static final long TIME_CONVERSION[][] = new long[][] {
			{ 1l, 60l, 3600l, 3600l * 24 },
			{ 0l, 1l, 60l, 60l * 24 },
			{ 0l, 0l, 1l, 24 },
			{ 0l, 0l, 0l, 1l }
	};

	private int durationUnit;
	private int roundingMode;
	private int roundingUnit;
	private BigDecimal roundingStep;
	private String roundingStepPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription roundingStepPropertyNameId;
	private BigDecimal threshold;
	private String thresholdPropertyName;
	private String startDatePropertyName;
	private String endDatePropertyName;
	private String durationPropertyName;

	/*
	 * Property descriptions resolved when the property names are set,
	 * not at rating time
	 */
	private PropertyGlobalContext.GlobalPropertyDescription thresholdPropertyNameId;
	private PropertyGlobalContext.GlobalPropertyDescription startDatePropertyNameId;
	private PropertyGlobalContext.GlobalPropertyDescription endDatePropertyNameId;
	/**
	 * Unlike the other descriptions, this one is resolved by short name in the COMPUTED category.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription durationPropertyNameId;

	private static final ThreadLocal<GregorianCalendar> fromGC = new ThreadLocal<GregorianCalendar>() {

		@Override
		public GregorianCalendar initialValue() {
			return new GregorianCalendar();
		}

	};
	private static final ThreadLocal<GregorianCalendar> toGC = new ThreadLocal<GregorianCalendar>() {

		@Override
		public GregorianCalendar initialValue() {
			return new GregorianCalendar();
		}

	};
}
