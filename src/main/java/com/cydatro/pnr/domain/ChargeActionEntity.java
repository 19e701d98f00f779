package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.DefaultChargeActionModel;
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

	/**
	 * @return a new model of the action's class, with the values of the model this action was
	 *         initialized with.
	 */
	public XMLMarshallable export() {
		RateComponentModel copy;
		if (model instanceof RefillChargeActionModel) {
			RefillChargeActionModel from = (RefillChargeActionModel) model;
			RefillChargeActionModel to = new RefillChargeActionModel();
			to.setToChargingReference(from.getToChargingReference());
			to.setTransfer(from.isTransfer());
			to.setFromChargingReference(from.getFromChargingReference());
			to.setScheduled(from.isScheduled());
			to.setBlockingDate(from.getBlockingDate());
			to.setBlockingDateName(from.getBlockingDateName());
			to.setLockingDate(from.getLockingDate());
			to.setLockingDateName(from.getLockingDateName());
			to.setClosingDate(from.getClosingDate());
			to.setClosingDateName(from.getClosingDateName());
			to.setClipped(from.isClipped());
			to.setClippingAmount(from.getClippingAmount());
			to.setClippingAmountName(from.getClippingAmountName());
			to.setBeforeRefill(from.getBeforeRefill());
			to.setStrict(from.isStrict());
			copy = to;
		} else if (model instanceof ExtendedRefillChargeActionModel) {
			ExtendedRefillChargeActionModel from = (ExtendedRefillChargeActionModel) model;
			ExtendedRefillChargeActionModel to = new ExtendedRefillChargeActionModel();
			to.setToChargingReference(from.getToChargingReference());
			to.getBlockingDateModification().update(from.getBlockingDateModification());
			to.getLockingDateModification().update(from.getLockingDateModification());
			to.getClosingDateModification().update(from.getClosingDateModification());
			copy = to;
		} else {
			DefaultChargeActionModel from = (DefaultChargeActionModel) model;
			DefaultChargeActionModel to;
			if (from instanceof InternalChargeActionModel) {
				InternalChargeActionModel internal = new InternalChargeActionModel();
				internal.setInternalChargingReference(((InternalChargeActionModel) from).getInternalChargingReference());
				to = internal;
			} else {
				to = new DefaultChargeActionModel();
			}
			to.setChargingMode(from.getChargingMode());
			to.setAllowFreeChargeUpTo(from.getAllowFreeChargeUpTo());
			to.setAllowNotFreeChargeUpTo(from.getAllowNotFreeChargeUpTo());
			copy = to;
		}
		copy.setName(model.getName());
		copy.setDescription(model.getDescription());
		return copy;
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
