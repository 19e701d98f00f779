/*
 * Keys counter impacts by holder; CounterImpact.duplicate copies it.
 */
package com.cydatro.pnr.domain;

public interface ICounterImpactKey {
  
  public static final long NO_HOLDER_ID = 0L;
  
  long getHolderId();
  
  ICounterImpactKey duplicate();

}
