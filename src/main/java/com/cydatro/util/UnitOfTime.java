package com.cydatro.util;

import java.util.Calendar;

/**
 * The units of a Duration, with the Calendar field each one shifts.
 */
public enum UnitOfTime implements IIdentifiable {
  SECOND("second", Calendar.SECOND),
  MINUTE("minute", Calendar.MINUTE),
  HOUR("hour", Calendar.HOUR_OF_DAY),
  DAY("day", Calendar.DAY_OF_MONTH),
  MONTH("month", Calendar.MONTH),
  YEAR("year", Calendar.YEAR);

  private final String name;
  private final int calendarField;

  private UnitOfTime(String name, int calendarField) {
    this.name = name;
    this.calendarField = calendarField;
  }

  public String getName() {
    return name;
  }

  public int getNumericalId() {
    return ordinal();
  }

  int getCalendarField() {
    return calendarField;
  }

  /**
   * @return the name, which Identifiables.getByName reads back.
   */
  public String toString() {
    return name;
  }
}
