package com.cydatro.pnr.domain;

import java.util.Date;

/**
 * Tagging interface for {@link RateEntity}s and {@link RateComponentRef referenced} RateComponents
 * that are scheduled (as opposed to event based rates, or other rates though usage map/monitoring
 * hierarchical structure).
 */
public interface IScheduledRate extends IActivableRate {

  /**
   * Returns the last trigger date for this scheduled rate relative to the given date.
   * @param after the reference date.
   * @param ratingContext the rating context to use to compute the last trigger date.
   * @return the last trigger date for this scheduled rate relative to the given date.
   */
  public Date lastTriggerDate(Date after, RatingContext ratingContext);
  /**
   * Returns the next trigger date for this scheduled rate after the given trigger date.
   * @param after the date to exceed as a trigger date.
   * @param ratingContext the rating context to use to compute the next trigger date.
   * @return the next trigger date for this scheduled rate after the given date.
   */
  public Date nextTriggerDate(Date after, RatingContext ratingContext);
}
