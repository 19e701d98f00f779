package com.cydatro.components.generic;

import com.cydatro.components.generic.model.DateComparisonModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.util.CalendarFactory;
import com.cydatro.util.IIdentifiable;
import com.cydatro.util.Identifiables;
import com.cydatro.util.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Date comparison component
 */
public class DateComparisonEntity extends RateComponentEntity {

	static {
		// Runs only when assertions are enabled; it checks the identifiers declared by the
		// OperatorEntity constants.
		assert Identifiables.isValid(OperatorEntity.values());

		// the maps must exist before the operators are registered
		operatorExportMap = new HashMap<OperatorEntity, DateComparisonModel.Operator>();
		operatorInitMap = new HashMap<DateComparisonModel.Operator, OperatorEntity>();

		// Each put registers the pair in both maps, so every operator must appear once on each
		// side. A repeated model operator would overwrite the earlier import mapping.
		put(OperatorEntity.HAS_SAME, DateComparisonModel.Operator.HAS_SAME);
		put(OperatorEntity.IS_EQUAL, DateComparisonModel.Operator.IS_EQUAL);
		put(OperatorEntity.IS_AFTER, DateComparisonModel.Operator.IS_AFTER);
		put(OperatorEntity.IS_STRICTLY_AFTER,
				DateComparisonModel.Operator.IS_STRICTLY_AFTER);
		put(OperatorEntity.IS_BEFORE, DateComparisonModel.Operator.IS_BEFORE);
		put(OperatorEntity.IS_STRICTLY_BEFORE,
				DateComparisonModel.Operator.IS_STRICTLY_BEFORE);
	}

	/**
	 * 
	 * @return The name of the date property on which the component is applied
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * 
	 * @param propertyName
	 *            The name of the date property on which the component is applied
	 */
	public void setPropertyName(String propertyName) {
		// The property description is resolved here, once, so rate() works from the resolved
		// description and never looks the property up by name.
		this.propertyName = propertyName;
		propertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromFullName(propertyName);

	}

	/**
	 * 
	 * @return The comparison function
	 */
	public OperatorEntity getOperator() {
		return operator;
	}

	/**
	 * 
	 * @param operator
	 *            The comparison function
	 */
	public void setOperator(OperatorEntity operator) {
		// A null operator becomes HAS_SAME, so after this call the field is never null.
		if (operator == null) {
			this.operator = OperatorEntity.HAS_SAME;
		} else {
			this.operator = operator;
		}
	}

	/**
	 * 
	 * @return The name of the property which represents the reference date or
	 *         <code>null</code> if a static {@link Date} value is set.
	 */
	public String getReferenceDatePropertyName() {
		return referenceDatePropertyName;
	}

	/**
	 * 
	 * @param referenceDatePropertyName
	 *            The name of the property which represents the reference date
	 */
	public void setReferenceDatePropertyName(String referenceDatePropertyName) {
		this.referenceDatePropertyName = referenceDatePropertyName;
		// rate() reads the reference date from this property when the resolved description is
		// non-null, and uses the static reference date otherwise.
		referenceDatePropertyNameId = PropertyGlobalContext
				.getGlobalPropertyDescriptionFromFullName(referenceDatePropertyName);
	}

	/**
	 * Only if {@link #getReferenceDatePropertyName()} returns
	 * <code>null</code>
	 * 
	 * @return The reference {@link Date} value.
	 */
	public Date getReferenceDate() {
		return referenceDate;
	}

	/**
	 * @param date
	 *            The reference {@link Date} value.
	 */
	public void setReferenceDate(Date date) {
		this.referenceDate = date;
	}

	/**
	 * 
	 * @return The day of the week : 1=SUNDAY, 2=MONDAY, ...,
	 *         {@link DateComparisonModel#UNSET}=ANY,
	 *         {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public int getWeekDay() {
		return weekDay;
	}

	/**
	 * 
	 * @param wd
	 *            The day of the week : 1=SUNDAY, 2=MONDAY, ...,
	 *            {@link DateComparisonModel#UNSET}=ANY,
	 *            {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public void setWeekDay(int wd) {
		// Compared against Calendar.DAY_OF_WEEK by HAS_SAME, so plain values must follow that
		// numbering.
		this.weekDay = wd;
	}

	/**
	 * 
	 * @return The day of the month : 1 to 31,
	 *         {@link DateComparisonModel#UNSET}=ANY,
	 *         {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 
	 * @param p
	 *            The day of the month : 1 to 31,
	 *            {@link DateComparisonModel#UNSET}=ANY,
	 *            {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public void setPosition(int p) {
		this.position = p;
	}

	/**
	 * 
	 * @return The month of the year : 0=JANUARY, 1=FEBUARY, ... 11=DECEMBER,
	 *         {@link DateComparisonModel#UNSET}=ANY,
	 *         {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * 
	 * @param m
	 *            The month of the year : 0=JANUARY, 1=FEBUARY, ... 11=DECEMBER,
	 *            {@link DateComparisonModel#UNSET}=ANY,
	 *            {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public void setMonth(int m) {
		// Compared against Calendar.MONTH, which is zero-based, so a plain value of 2 matches
		// March.
		this.month = m;
	}

	/**
	 * 
	 * @return The year : the desired year in an 4 digit format (i.e. 1999) or
	 *         {@link DateComparisonModel#UNSET}=ANY,
	 *         {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public int getYear() {
		return year;
	}

	/**
	 * 
	 * @param y
	 *            The year : the desired year in an 4 digit format (i.e. 1999) or
	 *            {@link DateComparisonModel#UNSET}=ANY,
	 *            {@link DateComparisonModel#USE_REFERENCE_DATE}
	 */
	public void setYear(int y) {
		this.year = y;
	}

	/**
	 * Compares the property value with the reference date using the operator,
	 * then rates the "true" sub-component if the comparison holds, the
	 * "false" sub-component otherwise.
	 * 
	 * @param context
	 *            The {@link RatingContext} hosting the specified property
	 *            <b>propertyName</b> which must be a {@link java.util.Date}
	 *            value.
	 * @param lineItem
	 *            the line-item
	 * @throws InvalidRatingContextException
	 *             If <b>context</b> does not define the specified property
	 *             <b>propertyName</b> or if its value is a null
	 *             <code>Date</code> or does not have the expected type
	 *             {@link java.util.Date}
	 */
	@Override
	public void rate(RatingContext context, ILineItem lineItem)
			throws InvalidRatingContextException {

		// Exactly one of the two sub-components is rated: TRUE_INDEX when the operator holds,
		// FALSE_INDEX otherwise.
		boolean comparison = false;

		Date value = getDatePropertyValue(
				context,
				// never null because this property is mandatory
				null, propertyNameId);

		Date referenceDate = null;

		if (referenceDatePropertyNameId != null) {
			// With an optional property this can be null. HAS_SAME then throws only if a field is
			// set to USE_REFERENCE_DATE.
			referenceDate = getDatePropertyValue(context,
			// may be null because this property is optional
					null, referenceDatePropertyNameId);

			if (referenceDate == null && operator != OperatorEntity.HAS_SAME) {
				throw referenceDateNotFound(getName(), referenceDatePropertyName);
			}

		} else {
			referenceDate = getReferenceDate();
		}

		comparison = operator.compare(this, value, referenceDate);

		final RateComponentEntity rate;
		
		if (comparison) {

			rate = getRateComponents().get(
					DateComparisonModel.TRUE_INDEX);
		} else {

			rate = getRateComponents().get(
					DateComparisonModel.FALSE_INDEX);
		}
		rate.rate(context,lineItem);
	}

	@Override
	public void initialize(XMLMarshallable model,
			IEmptyComponentBuilder modelBuilder)
			throws InvalidInitializationException {

		// All fields are set before super.initialize, as the closing call notes.
		DateComparisonModel dcm = (DateComparisonModel) model;

		setName(dcm.getName());

		setPropertyName(dcm.getPropertyName());

		// ----- check operator -----

		if (dcm.getOperator() == null) {
			throw new InvalidInitializationException(
					InvalidInitializationException.INVALID, Utilities
							.toString("component '", getName(),
									"' initialization failure. Missing operator"));
		}

		// Returns null for a model operator missing from operatorInitMap, which is reported below
		// as unknown.
		final OperatorEntity operator = initializeOperator(dcm.getOperator());

		if (operator == null) {
			throw new InvalidInitializationException(
					InvalidInitializationException.INVALID, Utilities
							.toString("component '", getName(),
									"' initialization failure. Unknown operator '",
									dcm.getOperator().getName(), "'"));
		}

		setOperator(operator);

		// ----- check reference date -----

		if (dcm.getOperator() != DateComparisonModel.Operator.HAS_SAME) {

			// An ordered operator needs a reference: either a property name or a static date. When
			// only the property name is given, the static date stored here is null.
			if ((!Utilities.isEmpty(dcm.getReferenceDatePropertyName(), false))
					|| dcm.getReferenceDate() != null) {

				setReferenceDate(dcm.getReferenceDate());

			} else {

				throw new InvalidInitializationException(
						InvalidInitializationException.INVALID, Utilities
								.toString("component '", getName(),
										"' initialization failure. Missing reference date property name and reference date"));
			}

		} else if ((dcm.getWeekDay() != DateComparisonModel.UNSET)
				|| (dcm.getPosition() != DateComparisonModel.UNSET)
				|| (dcm.getMonth() != DateComparisonModel.UNSET)
				|| (dcm.getYear() != DateComparisonModel.UNSET)) {

			if ((!Utilities.isEmpty(dcm.getReferenceDatePropertyName(), false))
					|| ((dcm.getWeekDay() != DateComparisonModel.USE_REFERENCE_DATE)
							&& ((dcm.getPosition() != DateComparisonModel.USE_REFERENCE_DATE)
									&& (dcm.getMonth() != DateComparisonModel.USE_REFERENCE_DATE) && (dcm
									.getYear() != DateComparisonModel.USE_REFERENCE_DATE)))) {

				// HAS_SAME with field constraints keeps no static date. Any reference fields come
				// only from the reference property.
				setReferenceDate(null);
			} else {

				throw new InvalidInitializationException(
						InvalidInitializationException.INVALID, Utilities
								.toString("component '", getName(),
										"' initialization failure. Missing reference date property name"));
			}

		} else {

			// HAS_SAME with all four fields UNSET would match every date, so it is rejected.
			throw new InvalidInitializationException(
					InvalidInitializationException.INVALID, Utilities
							.toString("component '", getName(),
									"' initialization failure. Missing constraints"));
		}

		setReferenceDatePropertyName(dcm.getReferenceDatePropertyName());

		setWeekDay(dcm.getWeekDay());

		setPosition(dcm.getPosition());

		setMonth(dcm.getMonth());

		setYear(dcm.getYear());

		super.initialize(model, modelBuilder); // call super at the end
	}

	@Override
	public XMLMarshallable export() {

		// Exports the same fields initialize reads. A null operator is exported as HAS_SAME.
		DateComparisonModel model = new DateComparisonModel(getPropertyName(),
				exportOperator(getOperator()),
				getReferenceDatePropertyName(),
				getReferenceDate(),
				getWeekDay(),
				getPosition(),
				getMonth(),
				getYear());

		super.export(model);

		return model;
	}

	/*
	 * Internals
	 */
	private String propertyName;

	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;

	private OperatorEntity operator;

	private String referenceDatePropertyName;

	private PropertyGlobalContext.GlobalPropertyDescription referenceDatePropertyNameId;

	private Date referenceDate;

	private int weekDay;

	private int position;

	private int month;

	private int year;

	private final static Map<OperatorEntity, DateComparisonModel.Operator> operatorExportMap;

	private final static Map<DateComparisonModel.Operator, OperatorEntity> operatorInitMap;

	private static final void put(OperatorEntity entity,
			DateComparisonModel.Operator model) {

		operatorExportMap.put(entity, model);

		operatorInitMap.put(model, entity);
	}

	/**
	 * The error for a reference date property missing from the rating context, naming the given
	 * component or operator.
	 */
	private static InvalidRatingContextException referenceDateNotFound(String name,
			String referenceDatePropertyName) {
		return new InvalidRatingContextException(
				InvalidRatingContextException.PROPERTY_NOT_FOUND,
				Utilities.toString("component '", name,
						"' execution failure. Reference date property '",
						referenceDatePropertyName,
						"' not found."));
	}

	/**
	 * Inverse lookup of exportOperator. A null model operator maps to HAS_SAME.
	 */
	private final OperatorEntity initializeOperator(
			DateComparisonModel.Operator op) {

		if (op == null) {

			return OperatorEntity.HAS_SAME;
		}
		return operatorInitMap.get(op);
	}

	private final DateComparisonModel.Operator exportOperator(OperatorEntity op) {

		if (op == null) {

			return DateComparisonModel.Operator.HAS_SAME;
		}
		return operatorExportMap.get(op);
	}

	/**
	 * Each constant carries an XML name and a numeric id, and overrides compare. The base compare
	 * throws UnsupportedOperationException.
	 */
	public static enum OperatorEntity implements IIdentifiable {

		HAS_SAME("hasTheSame", 0) {

			@Override
			public boolean compare(DateComparisonEntity entity,
					Date source,
					Date referenceDate)
					throws InvalidRatingContextException {

				// One calendar is reused. The source fields must be read before
				// setTime(referenceDate) overwrites it.
				final Calendar cal = CalendarFactory.getCalendar();
				cal.setTime(source);

				int weekDay = cal.get(Calendar.DAY_OF_WEEK);
				int position = cal.get(Calendar.DAY_OF_MONTH);
				int month = cal.get(Calendar.MONTH);
				int year = cal.get(Calendar.YEAR);

				// These stay UNSET when there is no reference date, which isEquals treats as
				// "reference not found".
				int refWeekDay = DateComparisonModel.UNSET;
				int refPosition = DateComparisonModel.UNSET;
				int refMonth = DateComparisonModel.UNSET;
				int refYear = DateComparisonModel.UNSET;

				if (referenceDate != null) {
					cal.setTime(referenceDate);

					refWeekDay = cal.get(Calendar.DAY_OF_WEEK);
					refPosition = cal.get(Calendar.DAY_OF_MONTH);
					refMonth = cal.get(Calendar.MONTH);
					refYear = cal.get(Calendar.YEAR);
				}

				final String referenceDatePropertyName = entity
						.getReferenceDatePropertyName();

				// All four fields must match. With &= every isEquals call still runs, so a missing
				// reference throws even if an earlier field already failed. For example,
				// month=USE_REFERENCE_DATE with the other fields UNSET gives true when source and
				// reference share a month.
				boolean result = isEquals(
						weekDay,
						entity.getWeekDay(),
						refWeekDay,
						referenceDatePropertyName);

				result &= isEquals(
						position,
						entity.getPosition(),
						refPosition,
						referenceDatePropertyName);

				result &= isEquals(
						month,
						entity.getMonth(),
						refMonth,
						referenceDatePropertyName);

				result &= isEquals(
						year,
						entity.getYear(),
						refYear,
						referenceDatePropertyName);

				return result;
			}

			// UNSET matches any value. USE_REFERENCE_DATE compares with the reference date's
			// field. Any other value is compared literally.
			private boolean isEquals(int source, int entityValue,
					int referenceValue, String referenceDatePropertyName)
					throws InvalidRatingContextException {

				if (entityValue == DateComparisonModel.UNSET) {

					return true;

				} else if (entityValue == DateComparisonModel.USE_REFERENCE_DATE) {

					if (referenceValue == DateComparisonModel.UNSET) {
						// Inside the enum constant, getName() resolves to the operator's own name,
						// so the message names the operator, not the component.
						throw referenceDateNotFound(getName(), referenceDatePropertyName);
					}

					return source == referenceValue;

				} else {

					return source == entityValue;
				}
			}
		},
		IS_EQUAL("isEqual", 1) {

			@Override
			public boolean compare(DateComparisonEntity entity, Date source,
					Date referenceDate) {
				// True only when both dates hold the same millisecond value.
				return (source.compareTo(referenceDate) == 0);
			}
		},
		IS_AFTER("isAfter", 2) {

			@Override
			public boolean compare(DateComparisonEntity entity, Date source,
					Date referenceDate) {
				// Inclusive: true when source is after or equal to the reference.
				return !source.before(referenceDate);
			}
		},
		IS_STRICTLY_AFTER("isStrictlyAfter", 3) {

			@Override
			public boolean compare(DateComparisonEntity entity, Date source,
					Date referenceDate) {
				return source.after(referenceDate);
			}
		},
		IS_BEFORE("isBefore", 4) {

			@Override
			public boolean compare(DateComparisonEntity entity, Date source,
					Date referenceDate) {
				// Inclusive: true when source is before or equal to the reference.
				return !source.after(referenceDate);
			}
		},
		IS_STRICTLY_BEFORE("isStrictlyBefore", 5) {

			@Override
			public boolean compare(DateComparisonEntity entity, Date source,
					Date referenceDate) {
				return source.before(referenceDate);
			}
		};

		private OperatorEntity(String n, int id) {
			name = n;
			numericalId = id;
		}

		public String getName() {
			return name;
		}

		public int getNumericalId() {
			return numericalId;
		}

		public boolean compare(DateComparisonEntity entity,
				Date source,
				Date referenceDate)
				throws InvalidRatingContextException {
			throw new UnsupportedOperationException();
		}

		private final String name;
		private final int numericalId;
	}

}
