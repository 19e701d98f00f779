package com.cydatro.currency;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount in a currency. Immutable; written "12.50 EUR".
 */
public class Money {

  private final BigDecimal amount;
  private final Currency currency;

  /**
   * @param roundingMode a BigDecimal.ROUND_* code, as convertRounding takes it
   */
  public Money(BigDecimal amount, String currencyCode, int precision, int roundingMode) {
    this(amount.setScale(precision, convertRounding(roundingMode)), Currency.getCurrency(currencyCode));
  }

  /**
   * Keeps the amount as it is.
   */
  public Money(BigDecimal amount, Currency currency) {
    this.amount = amount;
    this.currency = currency;
  }

  /**
   * Reads the text of toString.
   */
  public Money(String text) {
    String[] parts = text.trim().split("\\s+");
    if (parts.length != 2) {
      throw new NumberFormatException("Not an amount and a currency: " + text);
    }
    this.amount = new BigDecimal(parts[0]);
    this.currency = Currency.getCurrency(parts[1]);
  }

  public BigDecimal getAmount() {
    return amount;
  }

  public Currency getCurrency() {
    return currency;
  }

  /**
   * @return the exact sum; this when other is null.
   */
  public Money add(Money other) throws IncompatibleCurrenciesException {
    if (other == null) {
      return this;
    }
    check(other);
    return new Money(amount.add(other.amount), currency);
  }

  /**
   * @return this or other itself, this on a tie.
   */
  public Money min(Money other) throws IncompatibleCurrenciesException {
    check(other);
    return other.amount.compareTo(amount) < 0 ? other : this;
  }

  /**
   * @return this or other itself, this on a tie.
   */
  public Money max(Money other) throws IncompatibleCurrenciesException {
    check(other);
    return other.amount.compareTo(amount) > 0 ? other : this;
  }

  public Money multiply(BigDecimal factor, int precision, int roundingMode) {
    return new Money(amount.multiply(factor).setScale(precision, convertRounding(roundingMode)), currency);
  }

  public Money divide(BigDecimal divisor, int precision, int roundingMode) {
    return new Money(amount.divide(divisor, precision, convertRounding(roundingMode)), currency);
  }

  public Money negate() {
    return new Money(amount.negate(), currency);
  }

  /**
   * @param roundingMode a BigDecimal.ROUND_* code, 0 to 7
   */
  public static RoundingMode convertRounding(int roundingMode) {
    return RoundingMode.valueOf(roundingMode);
  }

  public String toString() {
    return amount + " " + currency.getCode();
  }

  private void check(Money other) throws IncompatibleCurrenciesException {
    if (!currency.equals(other.currency)) {
      throw new IncompatibleCurrenciesException(currency, other.currency);
    }
  }
}
