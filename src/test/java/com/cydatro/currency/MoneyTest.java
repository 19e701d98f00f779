/*
 * Checks Money: rounding to a precision with a BigDecimal rounding mode, identity of the results
 * of add, min and max, refusal to mix currencies, and reading back text. The eur helper builds
 * euro amounts at precision 2, rounding half up.
 */
package com.cydatro.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class MoneyTest {

  private static final int HALF_UP = BigDecimal.ROUND_HALF_UP;
  private static final int DOWN = BigDecimal.ROUND_DOWN;

  private static Money eur(String amount) {
    return new Money(new BigDecimal(amount), "EUR", 2, HALF_UP);
  }

  @Test
  void arithmeticRoundsToThePrecisionWithTheMode() throws Exception {
    // 1.235 at 2 places gives 1.24 half up and 1.23 rounding down.
    assertEquals("1.24 EUR", new Money(new BigDecimal("1.235"), "EUR", 2, HALF_UP).toString());
    assertEquals("1.23 EUR", new Money(new BigDecimal("1.235"), "EUR", 2, DOWN).toString());
    assertEquals("3.50 EUR", eur("1.25").add(eur("2.25")).toString());
    // 1.25 × 0.333 = 0.41625; the precision of 3 given to the call replaces the receiver's 2,
    // giving 0.416 down and 0.417 up.
    assertEquals("0.416 EUR", eur("1.25").multiply(new BigDecimal("0.333"), 3, DOWN).toString());
    assertEquals("0.417 EUR", eur("1.25").multiply(new BigDecimal("0.333"), 3, BigDecimal.ROUND_UP).toString());
    assertEquals("20.00 EUR", eur("60").divide(new BigDecimal("3"), 2, HALF_UP).toString());
    // 1 / 3 at 4 places, rounding down, gives 0.3333.
    assertEquals("0.3333 EUR", eur("1").divide(new BigDecimal("3"), 4, DOWN).toString());
    assertEquals("-1.25 EUR", eur("1.25").negate().toString());
    Money one = eur("1.00");
    // Adding null returns the receiver itself, not a copy.
    assertSame(one, one.add(null));
  }

  @Test
  void minAndMaxReturnAnOperandAndTheReceiverOnATie() throws Exception {
    Money low = eur("1");
    Money high = eur("2");
    Money sameAsLow = eur("1.00");
    assertSame(low, high.min(low));
    assertSame(high, low.max(high));
    // 1 and 1.00 are equal in value, and on a tie each method returns its receiver.
    assertSame(low, low.min(sameAsLow));
    assertSame(sameAsLow, sameAsLow.max(low));
  }

  @Test
  void twoCurrenciesDoNotMix() {
    Money usd = new Money(new BigDecimal("1"), "USD", 2, HALF_UP);
    assertThrows(IncompatibleCurrenciesException.class, () -> eur("1").add(usd));
    assertThrows(IncompatibleCurrenciesException.class, () -> eur("1").min(usd));
    assertThrows(IncompatibleCurrenciesException.class, () -> eur("1").max(usd));
  }

  @Test
  void textIsReadBack() {
    // The text "12.50 EUR" parses back to an amount of scale 2 and to the same Currency instance
    // that Currency.getCurrency returns.
    Money read = new Money(eur("12.5").toString());
    assertEquals(new BigDecimal("12.50"), read.getAmount());
    assertSame(Currency.getCurrency("EUR"), read.getCurrency());
  }
}
