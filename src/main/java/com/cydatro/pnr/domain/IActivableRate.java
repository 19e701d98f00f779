package com.cydatro.pnr.domain;

import java.util.List;

/**
 * Tagging interface for rates, rate periods and rate components that are
 * activable.
 */
public interface IActivableRate {

  /**
   * Returns the rate component that controls the activation of this rate,
   * monitoring or charging action.
   * @return the rate component that controls the activation of this rate,
   * monitoring or charging action.
   */
  public RateComponentEntity getRateComponent();

  /**
   * Returns a list of rate activations, possibly empty, associated to this
   * rate, rate period or rate component.
   * @param activations the rate activations associated to this activable rate.
   * @param event the event which possibly triggers the activations to which
   * this rate is associated.
   * @param ratingContext the rating context to use to determine if the rate
   * activations are triggered by that event.
   */
  public void activations(List<RateActivation> activations, ChargeableEvent event, RatingContext ratingContext);
}
