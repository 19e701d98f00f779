/*
 * Checks date and text helpers. Duration shifts dates by calendar units, and numberOfDay counts
 * date boundaries. It also covers the emptiness tests and the lookup of UnitOfTime values by their
 * text.
 */
package com.cydatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

  private static Date date(int year, int month, int day, int hour) {
    // GregorianCalendar months are zero-based, so tests pass Calendar constants or 0 for January;
    // minutes are 0.
    return new GregorianCalendar(year, month, day, hour, 0).getTime();
  }

  private static Calendar calendar(int year, int month, int day, int hour) {
    return new GregorianCalendar(year, month, day, hour, 0);
  }

  @Test
  void durationShiftsByCalendar() {
    Date lastOfJanuary = date(2023, Calendar.JANUARY, 31, 10);
    Date shifted = new Duration(1, UnitOfTime.MONTH).shift(lastOfJanuary);
    // One month after 31 January gives 28 February, the last day of the shorter month, at the same
    // hour.
    assertEquals(date(2023, Calendar.FEBRUARY, 28, 10), shifted);
    // The original date is unchanged after shifting.
    assertEquals(date(2023, Calendar.JANUARY, 31, 10), lastOfJanuary);
    assertEquals(date(2023, Calendar.JANUARY, 29, 10),
        new Duration(-2, UnitOfTime.DAY).shift(lastOfJanuary));
    // A null date shifts to null instead of throwing.
    assertNull(new Duration(1, UnitOfTime.DAY).shift(null));
  }

  @Test
  void numberOfDayCountsDateBoundaries() {
    // Counts follow calendar dates, not 24-hour spans. From 23:00 to 01:00 the next day counts 1,
    // while from 01:00 to 23:00 on the same day counts 0.
    assertEquals(1, Utilities.numberOfDay(calendar(2020, 0, 1, 23), calendar(2020, 0, 2, 1)));
    assertEquals(0, Utilities.numberOfDay(calendar(2020, 0, 1, 1), calendar(2020, 0, 1, 23)));
    // An end before the start gives a negative count: from 1 February back to 1 January is -31,
    // and the hours are ignored.
    assertEquals(-31, Utilities.numberOfDay(calendar(2020, 1, 1, 0), calendar(2020, 0, 1, 23)));
  }

  @Test
  void isEmptyKeepsBlanks() {
    assertTrue(Utilities.isEmpty((String) null));
    assertTrue(Utilities.isEmpty(""));
    // Blank text is not empty, with or without the second argument false.
    assertFalse(Utilities.isEmpty(" "));
    assertFalse(Utilities.isEmpty(" ", false));
    assertTrue(Utilities.isEmpty(Collections.emptyList()));
  }

  @Test
  void unitOfTimeIsFoundByItsText() throws Exception {
    assertEquals(UnitOfTime.HOUR,
        Identifiables.getByName(UnitOfTime.HOUR.toString(), UnitOfTime.values(), null));
    assertTrue(Identifiables.isValid(UnitOfTime.values()));
  }
}
