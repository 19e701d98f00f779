package com.cydatro.util;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

/**
 * Null-safe helpers shared by the models and the entities.
 */
public final class Utilities {

  private Utilities() {
  }

  public static boolean equalsObject(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean equalsString(String a, String b) {
    return equalsObject(a, b);
  }

  /**
   * @return true for null and "", not for blanks.
   */
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * @param trim when true, a string of blanks counts as empty too
   */
  public static boolean isEmpty(String s, boolean trim) {
    return isEmpty(trim && s != null ? s.trim() : s);
  }

  public static boolean isEmpty(Collection<?> c) {
    return c == null || c.isEmpty();
  }

  /**
   * @return the number of calendar days from the date of from to the date of to, whatever the
   *         time of day, in the zone of the calendars.
   */
  public static int numberOfDay(Calendar from, Calendar to) {
    return (int) (dayNumber(to) - dayNumber(from));
  }

  private static long dayNumber(Calendar c) {
    return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
        c.get(Calendar.DAY_OF_MONTH)).toEpochDay();
  }

  public static String stringToLowerCase(String s) {
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  public static String stringToUpperCase(String s) {
    return s == null ? null : s.toUpperCase(Locale.ROOT);
  }

  public static String toString(Object... parts) {
    StringBuilder sb = new StringBuilder();
    for (Object part : parts) {
      sb.append(part);
    }
    return sb.toString();
  }
}
