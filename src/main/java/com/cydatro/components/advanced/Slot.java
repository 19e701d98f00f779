package com.cydatro.components.advanced;

import java.util.Date;

/**
 * A time window [start, end) of a RecurringTimeSlot.
 */
public class Slot
{
  private final Date start;
  private final Date end;

  public Slot(Date start, Date end)
  {
    this.start = start;
    this.end = end;
  }

  public Date getStart()
  {
    return start;
  }

  public Date getEnd()
  {
    return end;
  }

  /**
   * @return true when d lies in the window, its start included and its end left out.
   */
  public boolean isInSlot(Date d)
  {
    return !d.before(start) && d.before(end);
  }
}
