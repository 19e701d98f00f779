// Stand-in for the charging server, written from its callers in the library: the key under which
// a line item merges the impacts on one counter of one holder.
package com.cydatro.host;

import com.cydatro.pnr.domain.ICounterImpactKey;

/**
 * A counter of a holder; equal keys merge their impacts.
 */
public final class CounterKey implements ICounterImpactKey {

  private final long holderId;
  private final Integer counterId;

  /**
   * @param counterId the counter's id in the property global context
   */
  public CounterKey(long holderId, Integer counterId) {
    this.holderId = holderId;
    this.counterId = counterId;
  }

  public long getHolderId() {
    return holderId;
  }

  public ICounterImpactKey duplicate() {
    return new CounterKey(holderId, counterId);
  }

  public boolean equals(Object o) {
    return o instanceof CounterKey && ((CounterKey) o).holderId == holderId
        && java.util.Objects.equals(((CounterKey) o).counterId, counterId);
  }

  public int hashCode() {
    return Long.hashCode(holderId) * 31 + java.util.Objects.hashCode(counterId);
  }
}
