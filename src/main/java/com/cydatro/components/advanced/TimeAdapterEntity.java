package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.TimeAdapterModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;

import java.math.BigDecimal;

/**
 * 
 * Time Adapter : reads and rounds a time duration according to the following rules.
 * 1. Convert the time duration into the selected unit. Input value is be converted into the duration unit.
 * 2. Subtract the threshold value to this converted duration. 
 * 3. Round this duration to the selected unit.
 * 4. Add the threshold value again. Updated value is converted again in the selected unit before writing the
 * property value. 
 */
public class TimeAdapterEntity extends RateComponentEntity {

	/** The input duration name. */
	private String sourceDurationName;

	/** The unique id of input duration in the cache. */
	private PropertyGlobalContext.GlobalPropertyDescription sourceDurationNameId;

	/** The input duration unit. */
	private int sourceDurationUnit;

	/** The output duration name. */
	private String targetDurationName;

	/** The unique id of the output name. */
	private PropertyGlobalContext.GlobalPropertyDescription targetDurationNameId;

	/** The output duration unit. */
	private int targetDurationUnit;

	/** The rounding mode (UP, DOWN, ROUND). */
	private int roundingMode;

	/** The rounding unit. */
	private int roundingUnit;

	/** The rounding step. */
	private BigDecimal roundingStep;

	/** The rounding step name. */
	private String roundingStepName;

	/** The unique id of rounding step in the cache. */
	private PropertyGlobalContext.GlobalPropertyDescription roundingStepNameId;

	/** The rounding threshold. */
	private BigDecimal threshold;

	/** The rounding threshold name. */
	private String thresholdName;

	/** The unique id of rounding threshold in the cache. */
	private PropertyGlobalContext.GlobalPropertyDescription thresholdNameId;

	/** Change time unit. Time Conversion matrix. Units are seconds, minutes, hours and days. */
	private static final long TIME_CONVERSION[][] = {
		{1L, 60L, 3600L, 86400L},
		{-60L, 1L, 60L, 1440L},
		{-3600L, -60L, 1L, 24L},
		{-86400L, -1440L, -24L, 1L}
	};

	/**
	 * Sets the input duration.
	 * @param s The input duration.
	 */
	public void setSourceDurationName(String s) {
		sourceDurationName = s;
		sourceDurationNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(s);
	}

	/**
	 * get the Input duration.
	 * @return sourceDurationName 
	 */
	public String getSourceDurationName() {
		return sourceDurationName;
	}

	/**
	 * Sets the input duration unit.
	 * @param i The input duration unit.
	 */
	public void setSourceDurationUnit(int i) {
		sourceDurationUnit = i;
	}

	/**
	 * @return sourceDurationUnit 
	 */
	public int getSourceDurationUnit() {
		return sourceDurationUnit;
	}

	/**
	 * Sets the output duration.
	 * @param s The output duration.
	 */
	public void setTargetDurationName(String s) {
		targetDurationName = s;
		// The output is looked up by short name in the COMPUTED category, while the source uses
		// its full name.
		targetDurationNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(s,DetailCategory.COMPUTED);
	}

	/**
	 * Gets the output duration.
	 * @return targetDurationName 
	 */
	public String getTargetDurationName() {
		return targetDurationName;
	}

	/**
	 * Sets the output duration unit.
	 * @param i The output duration unit.
	 */
	public void setTargetDurationUnit(int i) {
		targetDurationUnit = i;
	}

	/**
	 * Gets the output duration unit.
	 * @return targetDurationUnit 
	 */
	public int getTargetDurationUnit() {
		return targetDurationUnit;
	}

	/**
	 * Sets the rounding mode.
	 * @param i The rounding mode.
	 */
	public void setRoundingMode(int i) {
		roundingMode = i;
	}

	/**
	 * Gets the rounding mode.
	 * @return The rounding mode.
	 */
	public int getRoundingMode() {
		return roundingMode;
	}

	/**
	 * Sets the rounding unit.
	 * @param i The rounding unit.
	 */
	public void setRoundingUnit(int i) {
		roundingUnit = i;
	}

	/**
	 * Gets the rounding unit.
	 * @return The rounding target unit
	 */
	public int getRoundingUnit() {
		return roundingUnit;
	}

	/**
	 * Sets the rounding step.
	 * @param b The rounding step.
	 */
	public void setRoundingStep(BigDecimal b) {
		roundingStep = b;
	}

	/**
	 * Gets the rounding step.
	 * @return The rounding step.
	 */
	public BigDecimal getRoundingStep() {
		return roundingStep;
	}

	/**
	 * Sets the rounding step name.
	 * @param s The rounding step name.
	 */
	public void setRoundingStepName(String s) {
		roundingStepName = s;
		roundingStepNameId =  PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(s);
	}

	/**
	 * Gets the rounding step name.
	 * @return The rounding step name.
	 */
	public String getRoundingStepName() {
		return roundingStepName;
	}

	/**
	 * Sets the rounding threshold.
	 * @param b The rounding threshold.
	 */
	public void setThreshold(BigDecimal b) {
		threshold = b;
	}

	/**
	 * Gets the rounding threshold.
	 * @return The rounding threshold.
	 */
	public BigDecimal getThreshold() {
		return threshold;
	}

	/**
	 * Sets the rounding threshold name.
	 * @param s The rounding threshold name.
	 */
	public void setThresholdName(String s) {
		thresholdName = s;
		thresholdNameId =  PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(s);
	}

	/**
	 * Gets the rounding threshold name.
	 * @return The rounding threshold name.
	 */
	public String getThresholdName() {
		return thresholdName;
	}

	/**
	 * Adapt the time duration.
	 * @param ratingContext The rating context.
	 * @param outputLineItem The rating result.
	 * throws InvalidRatingContextException If a rating exception occured.
	 */
	public void rate(RatingContext ratingContext, ILineItem outputLineItem) throws InvalidRatingContextException {
		// 1 Get time duration
		BigDecimal duration = getDecimalPropertyValue(ratingContext, null, sourceDurationNameId);

		// 2 Change unit if necessary
		duration = changeUnit(duration, getSourceDurationUnit(), getRoundingUnit());

		// 3 Subtract threshold
		BigDecimal threshold = getDecimalPropertyValue(ratingContext, getThreshold(), thresholdNameId);
		// The threshold is compared with the duration after conversion to the rounding unit, so it
		// is expressed in that unit. A duration at or under it yields the threshold itself, making
		// it a floor. Example in seconds, with threshold 60, step 30 and rounding up: 45 gives 60,
		// and 75 gives 60 + ceil(15 / 30) * 30 = 90.
		if(duration.compareTo(threshold)<=0) {
			// if duration is less than or equal to the threshold, set the duration value to the threshold value.
			duration = threshold;			
		} else {
			// The difference is strictly positive here, so with a positive step ROUND_UP and
			// ROUND_DOWN act as ceiling and floor.
			BigDecimal corrected = duration.subtract(threshold);

			// 4 Divide by rounding step			
			BigDecimal roundingStep = getDecimalPropertyValue(ratingContext, getRoundingStep(), roundingStepNameId);
			// compareTo is used so that zero at any scale, such as 0.00, is caught; dividing by it
			// would throw ArithmeticException. The step is also in the rounding unit.
			if (roundingStep.compareTo(BigDecimal.valueOf(0L)) == 0) {
				throw new InvalidRatingContextException(InvalidRatingContextException.DIVISION_BY_ZERO,
				"null Time Adapter rounding step");
			} 

			// 5 Round and multiply
			int rm;
			// Mode 0 rounds up, 1 down and 2 half up; any other mode throws error 0.
			switch (getRoundingMode()) {
				case 0 :
					rm = BigDecimal.ROUND_UP;
					break;
				case 1 :
					rm = BigDecimal.ROUND_DOWN;
					break;
				case 2 :
					rm = BigDecimal.ROUND_HALF_UP;
					break;
				default :
					throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
					"Bad Time Adapter rounding mode");
			}
			// Scale 0 gives a whole number of steps. For example, 100 / 30 gives 4 rounding up, 3
			// rounding down and 3 rounding half up.
			BigDecimal rounded = corrected.divide(roundingStep, 0, rm);

			// 6 Multiply by rounding step
			corrected = rounded.multiply(roundingStep);

			// 7 Add threshold
			duration = corrected.add(threshold);
		}
		// Applies to both branches, so a threshold floor is converted too.
		duration = changeUnit(duration, getRoundingUnit(), getTargetDurationUnit());
		// 8 Set the computed value on the rating context
		ratingContext.setProperty(targetDurationNameId, duration);

		// This component has only one child, the component output in one output LineItem
		RateComponentEntity rc = getRateComponents().get(0);
		rc.rate(ratingContext, outputLineItem);

	}

	@Override
	public void initialize(XMLMarshallable xmlElt, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		// Extract data from the XMLMarshallable object.
		TimeAdapterModel taObj = (TimeAdapterModel)xmlElt;

		// Intialize each child component
		super.initialize(xmlElt, emptyComponentBuilder);
		
		// Initialize the Adapter ruleset.
		this.setSourceDurationName(taObj.getSourceDurationName());
		this.setSourceDurationUnit(taObj.getSourceDurationUnit());
		this.setTargetDurationName(taObj.getTargetDurationName());
		this.setTargetDurationUnit(taObj.getTargetDurationUnit());
		this.setRoundingMode(taObj.getRoundingMode());
		this.setRoundingUnit(taObj.getRoundingUnit());
		this.setRoundingStep(taObj.getRoundingStep());
		this.setRoundingStepName(taObj.getRoundingStepName());
		this.setThreshold(taObj.getThreshold());
		this.setThresholdName(taObj.getThresholdName());
	}

	@Override
	public XMLMarshallable export() {
		TimeAdapterModel tAdItem = new TimeAdapterModel(this.getSourceDurationName(), this.getSourceDurationUnit(),
														this.getTargetDurationName(), this.getTargetDurationUnit(),
														this.getRoundingMode(), this.getRoundingUnit(), 
														this.getRoundingStep(), this.getRoundingStepName(), 
														this.getThreshold(), this.getThresholdName());
		super.export(tAdItem);

		return tAdItem;
	}

	private BigDecimal changeUnit(BigDecimal b, int u1, int u2) {
		// The matrix is indexed as 0 seconds, 1 minutes, 2 hours, 3 days, with the row as the
		// source unit and the column as the target. A unit outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		long coef = TIME_CONVERSION[u1][u2];
		// A positive coefficient means a larger unit and divides, truncating to 12 decimals: 100
		// seconds to minutes gives 1.666666666666. A negative one multiplies by its magnitude: 2
		// hours to minutes gives 120. The same unit divides by 1, so 5 comes back as
		// 5.000000000000.
		return (coef < 0L) ? 
			b.multiply(new BigDecimal(-coef)) : b.divide(new BigDecimal(coef), 12, BigDecimal.ROUND_DOWN);
	}
}
