package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.InternalChargeActionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel;
import com.cydatro.refilllogic.hci.RefillChargeActionModel;

/**
 * The action of a charge: a default, internal, refill or extended refill charge action. Rating it
 * records it on the line item; the host then carries out what its model describes (charging mode,
 * account-state limits, refill settings).
 */
public class ChargeActionEntity extends RateComponentEntity implements IChargingReference {

	private RateComponentModel model;

	/**
	 * Records this action on the line item.
	 */
	public void rate(RatingContext context, ILineItem lineItem) throws InvalidRatingContextException {
		lineItem.setChargeAction(this);
	}

	/**
	 * Keeps the model, which describes the action.
	 */
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder emptyComponentBuilder)
			throws InvalidInitializationException {
		super.initialize(model, emptyComponentBuilder);
		this.model = (RateComponentModel) model;
	}

	/**
	 * @return the model this action was initialized with.
	 */
	public RateComponentModel getModel() {
		return model;
	}

	public XMLMarshallable export() {
		return model;
	}

	/**
	 * @return the internal charging reference, the reference a refill goes to, or null for a
	 *         default action.
	 */
	public String getChargingReference() {
		if (model instanceof InternalChargeActionModel) {
			return ((InternalChargeActionModel) model).getInternalChargingReference();
		}
		if (model instanceof RefillChargeActionModel) {
			return ((RefillChargeActionModel) model).getToChargingReference();
		}
		if (model instanceof ExtendedRefillChargeActionModel) {
			return ((ExtendedRefillChargeActionModel) model).getToChargingReference();
		}
		return null;
	}
}
