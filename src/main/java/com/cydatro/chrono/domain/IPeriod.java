package com.cydatro.chrono.domain;

import java.util.Date;

/**
 * In Chronology a null bound is open and the end is exclusive.
 */
public interface IPeriod
{
  /**
   * Get the start date of this Periods.
   *
   * @return the start date of this Periods
   */
  Date getStart();

  /**
   * Get the end date of this Periods.
   *
   * @return the end date of this Periods
   */
  Date getEnd();
}
