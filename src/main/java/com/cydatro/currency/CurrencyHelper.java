package com.cydatro.currency;

/**
 * Currency codes.
 */
public final class CurrencyHelper {

  private CurrencyHelper() {
  }

  /**
   * @return the ISO 4217 code of the currency of that code, or the code itself when none is known.
   */
  public static String getCurrencyISOCodeOrCode(String code) {
    try {
      return java.util.Currency.getInstance(code).getCurrencyCode();
    } catch (IllegalArgumentException | NullPointerException e) {
      return code;
    }
  }
}
