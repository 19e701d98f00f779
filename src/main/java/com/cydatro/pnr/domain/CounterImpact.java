package com.cydatro.pnr.domain;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * This class represents the impact of a rate component over a counter. It can
 * be used to store a new value of the counter, to increase the counter by a
 * given value or to decrease the counter by a given value.
 * <p>
 * Two {@link CounterImpact}s having the same counter key can be merged so that
 * the resulting computed impact is then applied.
 *
 * @param action Action to execute on the counter:
 *      <ul>
 *      <li>0 or 1 : set the counter to the value.</li>
 *      <li>2 : add the value to the current value of the counter.</li>
 *      <li>3 : subtract the value from the current value of the counter.</li>
 *      </ul>
 *
 * @param value Value to use in function of the action.
 *
 * @param initValue Value that must be set to an unitialized counter.
 *
 * @param counterName Name of the counter that must be impacted.
 *
 * @param counterKey Object representing the key bound to this {@link CounterImpact} instance
 */
public class CounterImpact {

  private String counterName;

  private int action;

  private BigDecimal value;

  private BigDecimal initValue;

  private ICounterImpactKey counterKey;

  public CounterImpact() {
  }

  public CounterImpact(String counterName, int action, BigDecimal value, BigDecimal initValue, ICounterImpactKey counterKey) {
    this.counterName = counterName;
    this.action = action;
    this.value = value;
    this.initValue = initValue;
    this.counterKey = counterKey;
  }

  public int getAction() {
    return action;
  }
  public BigDecimal getValue() {
    return value;
  }

  public BigDecimal getInitValue() {
    return initValue;
  }
  public void setInitValue(BigDecimal initValue) {
    this.initValue = initValue;
  }
  public String getCounterName() {
    return counterName;
  }

  public void setCounterName(String counterName) {
    this.counterName = counterName;
  }

  public ICounterImpactKey getCounterKey() {
    return counterKey;
  }

  public void setCounterKey(ICounterImpactKey counterKey) {
    this.counterKey = counterKey;
  }

  /**
   * Folds a later impact into this one so that applying the result equals applying both in order.
   * For example, add 5 then subtract 8 becomes subtract 3. This impact's value must be non-null
   * for add or subtract impacts.
   */
  public void merge(CounterImpact impact) {
    // A null impact leaves this one unchanged.
    if (impact == null) return;
    // Actions outside 0 to 3, on either side, leave this impact unchanged. The exception is a set
    // impact, which always replaces it.
    switch(impact.getAction()) {
      case 0:
      case 1:
        // A set discards everything accumulated before it, since the counter no longer depends on
        // its prior value.
        action = impact.getAction();
        value = impact.getValue();
        break;
      case 2:
        switch(action) {
          case 0:
          case 1:
            // Adding onto a set stays a set of the sum: set 10 then add 5 becomes set 15. Action 0
            // becomes 1.
            action = 1;
            value = value.add(impact.getValue());
            break;
          case 2:
            action = 2;
            value = value.add(impact.getValue());
            break;
          case 3:
            // The direction flips so the stored value stays non-negative for non-negative inputs.
            // Subtract 4 then add 7 becomes add 3; equal values give add 0.
            if (impact.getValue().compareTo(value) >= 0) {
              action = 2;
              value = impact.getValue().subtract(value);
            } else {
              action = 3;
              value = value.subtract(impact.getValue());
            }
            break;
        }
        break;
      case 3:
        switch(action) {
          case 0:
          case 1:
            action = 1;
            value = value.subtract(impact.getValue());
            break;
          case 2:
            if (impact.getValue().compareTo(value) >= 0) {
              action = 3;
              value = impact.getValue().subtract(value);
            } else {
              action = 2;
              value = value.subtract(impact.getValue());
            }
            break;
          case 3:
            action = 3;
            value = value.add(impact.getValue());
            break;
        }
        break;
    }
  }

  /**
   * The key is duplicated, while the immutable BigDecimal values are shared as they are.
   */
  public CounterImpact duplicate() {
    CounterImpact duplicate = new CounterImpact(counterName, action, value, initValue,
                                                (counterKey != null) ? counterKey.duplicate() : null);
    return duplicate;
  }

  public static final BigDecimal applyCounterImpact(CounterImpact impact, BigDecimal valueToImpact) {
    BigDecimal result = null;
    // Set actions ignore valueToImpact, which may then be null; add and subtract need it non-null.
    // Unknown actions return it unchanged.
    switch(impact.getAction()) {
      case 0:
      case 1:
        result = impact.getValue();
        break;
      case 2:
        result = valueToImpact.add(impact.getValue());
        break;
      case 3:
        result = valueToImpact.subtract(impact.getValue());
        break;
      default:
        result = valueToImpact;
        break;
    }
    // Ensures this value does not have a scale greater than 12
    if (result.scale() > 12) {
      // Truncates toward zero, for negatives too: 0.1234567890129 becomes 0.123456789012.
      result = result.setScale(12, RoundingMode.DOWN);
    }
    return result;
  }
}
