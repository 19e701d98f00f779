package com.cydatro.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A signed quantity of a unit of time.
 */
public class Duration {

  private final int quantity;
  private final UnitOfTime unitOfTime;

  public Duration(int quantity, UnitOfTime unitOfTime) {
    this.quantity = quantity;
    this.unitOfTime = unitOfTime;
  }

  public int getQuantity() {
    return quantity;
  }

  public UnitOfTime getUnitOfTime() {
    return unitOfTime;
  }

  /**
   * @return a new date, reference plus this duration by calendar arithmetic; null for a null
   *         reference.
   */
  public Date shift(Date reference) {
    if (reference == null) {
      return null;
    }
    if (unitOfTime == null) {
      throw new IllegalStateException("Duration without unit of time");
    }
    Calendar cal = CalendarFactory.getCalendar();
    cal.setTime(reference);
    cal.add(unitOfTime.getCalendarField(), quantity);
    return cal.getTime();
  }
}
