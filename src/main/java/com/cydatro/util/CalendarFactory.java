package com.cydatro.util;

import java.util.GregorianCalendar;

/**
 * Hands out calendars, in the default zone and locale.
 */
public final class CalendarFactory {

  private CalendarFactory() {
  }

  /**
   * @return a new calendar on every call: callers change it.
   */
  public static GregorianCalendar getCalendar() {
    return new GregorianCalendar();
  }
}
