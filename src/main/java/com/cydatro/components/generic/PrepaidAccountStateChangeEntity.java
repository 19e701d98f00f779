/*
 * Turns three configured date changes (blocking, locking, closing) into internal rating-context
 * properties, then rates the first child component with that context. initialize copies the three
 * modifications from the model and export writes them back into a fresh model. At rating time,
 * updateContext is called once per modification with a slot index, and that index selects the
 * matching property descriptions from four static arrays built once in the static initializer.
 * initialize or the three setters must run before rate, because updateContext calls getOperation
 * on each modification and a null one fails there.
 */
package com.cydatro.components.generic;

import com.cydatro.components.generic.model.PrepaidAccountStateChangeModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Puts the blocking, locking and closing date modifications into the rating context,
 * then rates its single child.
 */
public class PrepaidAccountStateChangeEntity extends RateComponentEntity {

	/**
	 * Each modification is read in rate and must be non-null by then.
	 */
	private PrepaidAccountStateChangeModel.StateDateModification blockingDateModification;
	private PrepaidAccountStateChangeModel.StateDateModification lockingDateModification;
	private PrepaidAccountStateChangeModel.StateDateModification closingDateModification;

	public PrepaidAccountStateChangeModel.StateDateModification getBlockingDateModification() {
		return blockingDateModification;
	}

	public void setBlockingDateModification(final PrepaidAccountStateChangeModel.StateDateModification blockingDateModification) {
		this.blockingDateModification = blockingDateModification;
	}

	public PrepaidAccountStateChangeModel.StateDateModification getLockingDateModification() {
		return lockingDateModification;
	}

	public void setLockingDateModification(final PrepaidAccountStateChangeModel.StateDateModification lockingDateModification) {
		this.lockingDateModification = lockingDateModification;
	}

	public PrepaidAccountStateChangeModel.StateDateModification getClosingDateModification() {
		return closingDateModification;
	}

	public void setClosingDateModification(final PrepaidAccountStateChangeModel.StateDateModification closingDateModification) {
		this.closingDateModification = closingDateModification;
	}

	@Override
	public void rate(final RatingContext context, final ILineItem line) throws InvalidRatingContextException {
		// Each call writes only to properties of its own index, so the three do not overwrite each
		// other. If a later call throws, the properties written by earlier calls stay in the
		// context.
		updateContext(context, BLOCKING_INDEX, blockingDateModification);
		updateContext(context, LOCKING_INDEX, lockingDateModification);
		updateContext(context, CLOSING_INDEX, closingDateModification);

		// Only the child at index 0 is rated, so the component needs at least one child.
		final RateComponentEntity child = getRateComponents().get(0);
		child.rate(context, line);
	}

	@Override
	public void initialize(final XMLMarshallable model, final IEmptyComponentBuilder builder) throws InvalidInitializationException {
		final PrepaidAccountStateChangeModel propertyIntroducerModel = (PrepaidAccountStateChangeModel) model;
		blockingDateModification = propertyIntroducerModel.getBlockingDateModification();
		lockingDateModification = propertyIntroducerModel.getLockingDateModification();
		closingDateModification = propertyIntroducerModel.getClosingDateModification();

		// The three fields are set before the parent initialization runs.
		super.initialize(model, builder);
	}

	@Override
	public XMLMarshallable export() {
		final PrepaidAccountStateChangeModel model = new PrepaidAccountStateChangeModel();
		super.export(model);

		// The model's own modification objects are filled from the entity's through update, after
		// the parent has exported its part.
		model.getBlockingDateModification().update(blockingDateModification);
		model.getLockingDateModification().update(lockingDateModification);
		model.getClosingDateModification().update(closingDateModification);

		return model;
	}

	private static void updateContext(final RatingContext context, final int index, final PrepaidAccountStateChangeModel.StateDateModification modification) throws InvalidRatingContextException {
		// The operation name is written even for none, so the context always records which
		// operation applies to this slot.
		context.setProperty(OUT_OPERATION_PROPERTY[index], modification.getOperation().toString());
		// With none, the set and duration properties of this slot are left as they were in the
		// context.
		if (modification.getOperation() == ExtendedRefillChargeActionModel.Operation.none)
			return;

		switch (modification.getOperation()) {
			case set: {
				// A missing value and a value of the wrong type raise different error codes,
				// PROPERTY_NOT_FOUND and WRONG_PROPERTY_TYPE.
				final Object propertyValue = context.getProperty(modification.getSetDateNameId());
				if (propertyValue == null) {
					throw new InvalidRatingContextException(
							InvalidRatingContextException.PROPERTY_NOT_FOUND,
							"Expected property <" + modification.getSetDateName() + "> was not found");
				}
				if (!(propertyValue instanceof Date)) {
					throw new InvalidRatingContextException(
							InvalidRatingContextException.WRONG_PROPERTY_TYPE,
							"Expected property <" + modification.getSetDateName() + "> type was Date");
				}

				// The Date object itself is stored under this slot's set-value property.
				context.setProperty(OUT_SET_VALUE_PROPERTY[index], propertyValue);
				break;
			}

			case addDuration:
			case subtractDuration: {
				// Add and subtract share one path, and only the operation property written above
				// tells them apart.
				final Object propertyValue = context.getProperty(modification.getDurationNameId());
				if (propertyValue == null) {
					throw new InvalidRatingContextException(
							InvalidRatingContextException.PROPERTY_NOT_FOUND,
							"Expected property <" + modification.getDurationName() + "> was not found");
				}
				if (!(propertyValue instanceof BigDecimal)) {
					throw new InvalidRatingContextException(
							InvalidRatingContextException.WRONG_PROPERTY_TYPE,
							"Expected property <" + modification.getDurationName() + "> type was BigDecimal");
				}

				final int durationUnit = modification.getDurationUnit();
				// Only units 0 to 5 pass. For example, unit 2 with a duration of 30 stores 30 and
				// 2 under this slot's duration and duration-unit properties.
				if (durationUnit < 0 || durationUnit > 5) {
					throw new InvalidRatingContextException(
							InvalidRatingContextException.BAD_CONFIGURATION, "The duration unit value is invalid");
				}

				context.setProperty(OUT_DURATION_PROPERTY[index], propertyValue);
				// The unit is stored as a BigDecimal.
				context.setProperty(OUT_DURATION_UNIT_PROPERTY[index], BigDecimal.valueOf(durationUnit));

				break;
			}

			// Any other operation records only its name.
			default:
				break;
		}
	}

	/**
	 * Each array has one entry per slot, indexed by BLOCKING_INDEX, LOCKING_INDEX and
	 * CLOSING_INDEX. These declarations come before the static block, so the arrays exist when it
	 * fills them.
	 */
	private static PropertyGlobalContext.GlobalPropertyDescription[] OUT_OPERATION_PROPERTY = new PropertyGlobalContext.GlobalPropertyDescription[3];
	private static PropertyGlobalContext.GlobalPropertyDescription[] OUT_SET_VALUE_PROPERTY = new PropertyGlobalContext.GlobalPropertyDescription[3];
	private static PropertyGlobalContext.GlobalPropertyDescription[] OUT_DURATION_PROPERTY = new PropertyGlobalContext.GlobalPropertyDescription[3];
	private static PropertyGlobalContext.GlobalPropertyDescription[] OUT_DURATION_UNIT_PROPERTY = new PropertyGlobalContext.GlobalPropertyDescription[3];

	private final static int CLOSING_INDEX = 2;
	private final static int LOCKING_INDEX = 1;
	private final static int BLOCKING_INDEX = 0;

	static {
		String s = "";
		// For each slot the prefix becomes blocking, locking or closing. The four INTERNAL
		// property names are then built from it, for example "_closing_date_duration_unit_" for
		// slot 2.
		for (int i = 0; i < 3; i++) {
			switch (i) {
				case BLOCKING_INDEX:
					s = "blocking";
					break;
				case LOCKING_INDEX:
					s = "locking";
					break;
				case CLOSING_INDEX:
					s = "closing";
					break;
				default:
					break;
			}
			OUT_OPERATION_PROPERTY[i] = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("_" + s + "_date_operation_", DetailCategory.INTERNAL);
			OUT_SET_VALUE_PROPERTY[i] = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("_" + s + "_date_set_value_", DetailCategory.INTERNAL);
			OUT_DURATION_PROPERTY[i] = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("_" + s + "_date_duration_", DetailCategory.INTERNAL);
			OUT_DURATION_UNIT_PROPERTY[i] = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("_" + s + "_date_duration_unit_", DetailCategory.INTERNAL);
		}
	}
}
