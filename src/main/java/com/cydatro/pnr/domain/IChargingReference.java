package com.cydatro.pnr.domain;

/**
 * Interface for defining a reference element within a charging plan.
 */
public interface IChargingReference {
  
  /**
   * Retrieves this {@link IChargingReference} unique reference.
   *
   * @return a reference that uniquely identifies an element within a charging
   * plan (service, rate part, rate component)
   */
  public String getChargingReference();

}
