package com.cydatro.currency;

/**
 * Two amounts of different currencies were combined.
 */
public class IncompatibleCurrenciesException extends Exception {

  public IncompatibleCurrenciesException(Currency first, Currency second) {
    super("Incompatible currencies: " + first + " and " + second);
  }
}
