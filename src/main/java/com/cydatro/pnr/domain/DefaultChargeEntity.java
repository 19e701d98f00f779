/*
 * Rates a line item by passing it only to the first child rate component, and exports itself as a
 * DefaultChargeModel filled by the inherited export.
 */
package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.DefaultChargeModel;

/**
 * A {@link RateComponentEntity} that rates only its first rate component.
 */
public class DefaultChargeEntity extends RateComponentEntity {

  public void rate(RatingContext ratingContext, ILineItem lineItem)
      throws InvalidRatingContextException {
    // A null or empty child list rates nothing and raises no error.
    if (getRateComponents() != null && getRateComponents().size() > 0)
    getRateComponents().get(0).rate(
        ratingContext, lineItem);
  }

  public DefaultChargeModel export() {
    DefaultChargeModel model = new DefaultChargeModel();
    export(model);
    return model;
  }

}
