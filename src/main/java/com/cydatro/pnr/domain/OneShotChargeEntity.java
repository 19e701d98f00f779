package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.OneShotChargeModel;
import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;

/**
 * This class is similar to a {@link RateComponentEntity} except it only rates
 * its first sub-rate.
 * <p>
 * It is exported as a {@link OneShotChargeModel}.
 *
 * @see OneShotChargeModel
 */
public class OneShotChargeEntity extends RateComponentEntity {

  public void rate(RatingContext ratingContext, ILineItem lineItem)
      throws InvalidRatingContextException {
    // The condition covers the whole try: a null or empty list rates nothing, and only the first
    // component is ever rated.
    if (getRateComponents() != null && getRateComponents().size() > 0)
    try {
      getRateComponents().get(0).rate(
          ratingContext, lineItem);
    } catch (InvalidRatingContextException irce) {
      // The component's error becomes the cause of a new head error naming this charge, and the
      // same exception is rethrown.
      throw irce.stackError(ChargingPlanErrors.newError00006(getName()));
    }
  }

  public OneShotChargeModel export() {
    OneShotChargeModel model = new OneShotChargeModel();
    export(model);
    return model;
  }
}
