package com.cydatro.chrono.domain;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Elements of type T laid out over time periods. A period covers start <= date < end, and a null
 * start or end is an open bound. In ListChronologyEntity, put overwrites whatever part of existing
 * periods the new range covers, so periods never overlap.
 */
public interface Chronology<T>
{
  /**
   * Get the number of periods.
   *
   * @return the number of periods.
   */
  int size();

  /**
   * Test if this chrononology is empty.
   *
   * @return <code>true</code> if this chronology is empty, <code>false</code> otherwise.
   */
  boolean isEmpty();

  /**
   * Test if this chronology contains a period including date.
   *
   * @param date the date to test.
   * @return <code>true</code> if this chronology contains the period including date, <code>false</code> otherwise.
   */
  boolean containsDate(Date date);

  /**
   * Add a period to this chronology.
   *
   * @param start the start date of the period.
   * @param end the end date of the period.
   * @param currentVal the current value of the period.
   */
  void put(Date start, Date end, T currentVal);

  /**
   * Get the element that immediately follows date (i.e. that verifies period start <= date < period end), or <code>null</code>
   * if there is no such period.
   *
   * @param date the date.
   * @return the element that immediately follows date, or <code>null</code> if there is no such period.
   */
  T get(Date date);

  /**
   * Get the element that immediately follows date (i.e. that verifies period start <= date < period end), or <code>null</code>
   * if there is no such period.
   *
   * @param date the date.
   * @param acceptsEqualsMax a boolean that allows <code>date</code> to be equals to <code>period end</code>.
   * @return the element that immediately follows date, or <code>null</code> if there is no such period.
   */
  T get(Date date, boolean acceptsEqualsMax);

  /**
   * Get the last element before date.
   *
   * @param date the date.
   * @return the element or null if no period has been found.
   */
  T getLastBefore(Date date);

  /**
   * Get the previous element before the element including date.
   *
   * @param date the date.
   * @return the previous element or <code>null</code> if no period has been found.
   */
  T getPreviousBefore(Date date);

  /**
   * Get the previous period before the period including date.
   *
   * @param date the date.
   * @return the previous period or <code>null</code> if no period has been found.
   */
  Period<T> getPreviousPeriodBefore(Date date);

  /**
   * get the period that includes the given time value
   *
   * @param date the given time value
   * @return the period that includes the given time value or null if such a period doesn't exist
   */
  Period<T> getPeriod(Date date);

  /**
   * Get the last period before date.
   *
   * @param date the date.
   * @return the period or null if no period has been found.
   */
  Period<T> getLastPeriodBefore(Date date);

  /**
   * Get a list of element that overlap the given Interval
   *
   * @param start the interval start
   * @param end the interval end
   * @return a list of elements that overlap the given interval
   */
  List<T> getOverlap(Date start, Date end);

  /**
   * Cut off the chronology from the given date
   *
   * @param date the date
   */
  void clearAfter(Date date);

  /**
   * return a collection view of the periods contained in this chronology
   *
   * @return a collection view of the periods contained in this chronology
   */
  Collection<Period<T>> periods();

  /**
   * Remove all records that use the element.
   *
   * @param val the element
   */
  void remove(T val);

  /**
   * Clear all records
   */
  void clear();

  /**
   * get a list that contains all the periods in the chronology.
   * 
   * @return a list of all the periods in the chronology.
   */
  List<Period<T>> getPeriodsList();

  /**
   * Get a list of Periods that overlap the given Interval
   *
   * @param start the Interval start
   * @param end the Interval end
   * @return a list of Periods that overlap the given Interval
   */
  List<Period<T>> getOverlapPeriods(Date start, Date end);

  /**
   * Get a list of Periods that are fully contained in the given Interval
   *
   * @param start the Interval start
   * @param end the Interval end
   * @return a list of Periods that are fully contained in the given Interval
   */
  List<Period<T>> getContainedPeriods(Date start, Date end);

  /**
   * split the period at <code>split</code>time, and put a copy of the elt at each part.
   *
   * @param split the date.
   * @param cloner an instance of IChronologyElementCloner that allows to clone the element. If the value of cloner is null, then the
   *          same element is put on the 2 periods.
   */
  void split(Date split, IChronologyElementCloner<T> cloner);

  /**
   * This method sorts the dates given in the <i>dates</i> list, and concatenates all the splitting dates in this Chronology that
   * are inside <code>startDate</code> and <code>endDate</code> range. At the end of the method <i>dates</i> list contains all the
   * dates ordered by date and all the dates are different one from another. The <i>dates</i> list should contain at least 2 elements.
   * When at least one {@link null} element is present inside the input collection, it should be as the first element or last element
   * of the collection. The presence of {@link null} dates (either inside the dates collection or inside the Chronology collection)
   * indicates that the lower or the upper bound of the Chronology is reached. If startDate or endDate are outside this bound, they
   * are considered to be {@link null} dates.
   *
   * @param startDate an Inclusive lower date after which the method returns all splitting dates (Inclusive)
   * @param endDate an Exclusive upper date before which the method returns all splitting dates (Inclusive)
   * @param dates A list to populate with all splitting dates inside <code>chron</code>, should be of at least 2 dates size, where
   *          each is a splitting date.
   *
   */
  void getChronologyDates(Date startDate, Date endDate, List<Date> dates);

  /**
   * Used by split to give each half its own element. With a null cloner both halves share one
   * instance, so a change made through one shows on the other.
   */
  public interface IChronologyElementCloner<T>
  {
    /**
     * clone a chronology element.
     *
     * @param elt the chronology element to be cloned.
     * @return the clone of the element
     */
    T clone(T elt);
  }
}
