/*
 * Interns currencies by code, so equal codes give one shared instance and the identity equals
 * inherited from Object compares codes.
 */
package com.cydatro.currency;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A currency, known by its code; one instance per code.
 */
public final class Currency {

  private static final Map<String, Currency> CURRENCIES = new ConcurrentHashMap<>();

  private final String code;

  private Currency(String code) {
    this.code = code;
  }

  public static Currency getCurrency(String code) {
    // A null code throws NullPointerException from the concurrent map.
    return CURRENCIES.computeIfAbsent(code, Currency::new);
  }

  public String getCode() {
    return code;
  }

  public String toString() {
    return code;
  }
}
