/*
 * Stores a timeline as an ArrayList of Period objects, each a half-open range [start, end) holding
 * one element, where a null start or end leaves that side open. put keeps the list sorted and free
 * of overlaps by trimming, splitting or removing what a new period covers. The date lookups rely
 * on that order through binarySearch, whose negative results encode an insertion point. Several
 * queries return the stored Period objects or the live list itself, so a caller who changes their
 * bounds changes this chronology and can break its order.
 */
package com.cydatro.chrono.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public final class ListChronologyEntity<T> implements Chronology<T>
{
  // List of Period
  private List<Period<T>> periods = new ArrayList<Period<T>>();


  public ListChronologyEntity()
  {
  }

  /**
   * create a Chronology from a list of dates.
   *
   * @param d the list of dates, d[i] | i:[0,d.length[ = {<= a key, > a key}. d should be sorted in ascendent order and should have
   *          at least one element. In other words, d[i] verifies d[i] <= d[i + 1].
   */
  public ListChronologyEntity(List<Date> d)
  {
    this();
    // With fewer than two dates no period is made. For example, [1, 4, 9] gives [1,4) and [4,9),
    // each with a null element; since each new period starts where the last one ended, every put
    // appends.
    if (!d.isEmpty() && d.size() >= 2)
    {
      Date lastDate = d.get(0);
      for (int i = 1; i < d.size(); i++)
      {
        put(lastDate, d.get(i), null);
        lastDate = d.get(i);
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#size()
   */
  @Override
  public final int size()
  {
    return getPeriodsList().size();
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#isEmpty()
   */
  @Override
  public final boolean isEmpty()
  {
    return getPeriodsList().isEmpty();
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#containsDate(java.util.Date)
   */
  @Override
  public final boolean containsDate(Date d)
  {
    // This is a linear scan rather than binarySearch; a period holds d when start <= d < end, and
    // a null bound matches anything on its side.
    Iterator<Period<T>> i = getPeriodsList().iterator();
    while (i.hasNext())
    {
      Period<T> ival = i.next();
      if (ival.getEnd() != null)
      {
        if (!d.before(ival.getEnd()))
          continue;
      }
      if (ival.getStart() != null)
      {
        if (d.before(ival.getStart()))
          continue;
      }
      return true;
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#put(java.util.Date, java.util.Date, T)
   */
  @Override
  public final void put(Date start, Date end, T o)
  {
    Period<T> addedPeriod = createPeriod(start, end, o);
    if (getPeriodsList().isEmpty())
    {
      getPeriodsList().add(addedPeriod);
      return;
    }

    // With both bounds open, the new period covers the whole timeline, so every stored period is
    // dropped.
    if ((start == null) && (end == null))
    {
      List<T> removed = new ArrayList<T>();
      for (int i = 0; i < getPeriodsList().size(); i++)
        removed.add(getPeriodsList().get(i).getElement());

      getPeriodsList().clear();
      getPeriodsList().add(addedPeriod);
      return;
    }

    if (start == null)
    { // prepend
      // Removes leading periods that end at or before end, moves the first survivor's start up to
      // end, and inserts the new period before it. For example, [null,5),[5,10) with put(null, 7,
      // x) gives [null,7)x,[7,10).
      ListIterator<Period<T>> i = getPeriodsList().listIterator();
      while (i.hasNext())
      {
        Period<T> ival = i.next();
        if ((ival.getEnd() == null) || ival.getEnd().after(end))
        { // cut
          if ((ival.getStart() == null) || ival.getStart().before(end))
          {
            ival.setStart(end);
          }
          i.previous();
          i.add(addedPeriod);
          break;
        }
        i.remove();
      }
      // Reached only when every period ended at or before end and was removed.
      if (!i.hasNext())
      {
        i.add(addedPeriod);
      }
      return;
    }

    if (end == null)
    { // append
      // This mirrors the prepend case from the tail: periods starting at or after start are
      // removed, the first one starting earlier is cut to end at start, and the new period goes
      // right after it.
      ListIterator<Period<T>> i = getPeriodsList().listIterator(getPeriodsList().size());
      while (i.hasPrevious())
      {
        Period<T> ival = i.previous();
        if ((ival.getStart() == null) || ival.getStart().before(start))
        { // cut
          if ((ival.getEnd() == null) || ival.getEnd().after(start))
          {
            ival.setEnd(start);
          }
          i.next();
          i.add(addedPeriod);
          break;
        }
        i.remove();
      }
      if (!i.hasPrevious())
      {
        i.add(addedPeriod);
      }
      return;
    }

    ListIterator<Period<T>> i = getPeriodsList().listIterator();
    boolean inserted = false;
    while (i.hasNext())
    {
      Period<T> ival = i.next();
      if ((ival.getEnd() != null) && !ival.getEnd().after(start))
      {
        continue; // ival is before the new interval
      }
      // The new period goes before the first period that starts at or after start;
      // previous/add/next leaves the cursor after ival again, so ival is still trimmed below.
      if (!inserted && (ival.getStart() != null) && !start.after(ival.getStart()))
      {
        i.previous();
        i.add(addedPeriod);
        i.next();
        inserted = true;
      }
      if ((ival.getStart() != null) && ival.getStart().after(end))
      {
        break; // ival is after the new interval
      }
      if ((ival.getStart() != null) && !ival.getStart().before(start) && (ival.getEnd() != null) && !ival.getEnd().after(end))
      { // ival is covered by the new interval
        i.remove();
        continue;
      }
      // intersection: keep the parts of ival outside the new interval
      Date iend;
      // iend keeps ival's end unless ival begins before start, in which case its left part ends at
      // start. istart keeps ival's start unless ival runs past end, in which case its right part
      // begins at end. For example, [0,5) against a new [3,7) gets iend 3 and istart 0, so it
      // becomes [0,3).
      if (((ival.getStart() != null) && !start.after(ival.getStart())) || ((ival.getEnd() != null) && !start.before(ival.getEnd())))
      {
        iend = ival.getEnd();
      }
      else
      {
        iend = start;
      }
      Date istart;
      if (((ival.getStart() != null) && !end.after(ival.getStart())) || ((ival.getEnd() != null) && !end.before(ival.getEnd())))
      {
        istart = ival.getStart();
      }
      else
      {
        istart = end;
      }
      if ((istart != null) && (iend != null) && !istart.before(iend))
      { // the new interval is inside ival: split ival around it
        // For example, [0,10)a with a new [3,6)x: ival shrinks to [0,3), then x and a new [6,10)a
        // are added after it.
        Period<T> split = createPeriod(istart, ival.getEnd(), ival.getElement());
        ival.setEnd(iend);
        i.add(addedPeriod);
        inserted = true;
        i.add(split);
        continue;
      }
      ival.setStart(istart);
      ival.setEnd(iend);
    } // end while
    // Reached only when no stored period starts at or after start, so the cursor is at the list
    // end, where the new period belongs.
    if (!inserted)
    {
      i.add(addedPeriod);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#get(java.util.Date)
   */
  @Override
  public final T get(Date d)
  {
    return get(d, false);
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#get(java.util.Date, boolean)
   */
  @Override
  public final T get(Date d, boolean endIncluded)
  {
    // With endIncluded, a d equal to a period's end also counts as inside that period.
    int index = binarySearch(d, endIncluded);
    if (index < 0)
      return null;
    return getPeriodsList().get(index).getElement();
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getLastBefore(java.util.Date)
   */
  @Override
  public final T getLastBefore(Date d)
  {
    // A negative index is -(insertion point + 1), so -index - 2 is the last period ending at or
    // before d. For example, with [0,5),[5,10),[20,30) and d 12 the search gives -3, and this
    // returns the element of [5,10).
    int index = binarySearch(d, false);
    if (index >= 0) // contained
      return getPeriodsList().get(index).getElement();
    if (index == -1) // before first
      return null;
    return getPeriodsList().get((-index) - 2).getElement();
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getPreviousBefore(java.util.Date)
   */
  @Override
  public final T getPreviousBefore(Date d)
  {
    Period<T> p = getPreviousPeriodBefore(d);
    return (p == null) ? null : p.getElement();
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getPreviousPeriodBefore(java.util.Date)
   */
  @Override
  public final Period<T> getPreviousPeriodBefore(Date d)
  {
    // Inside period k this returns period k-1. In a gap it skips the last period ending before d
    // and returns the one before it, so d 12 in the example above gives [0,5). Indexes 0, -1 and
    // -2 have no such period.
    int index = binarySearch(d, false);
    if (index >= 1) // contained
      return getPeriodsList().get(index - 1);
    if (index >= -2) // before first or in first
      return null;
    return getPeriodsList().get((-index) - 3);
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getPeriod(java.util.Date)
   */
  @Override
  public final Period<T> getPeriod(Date d)
  {
    // Returns the stored Period itself, so changing its bounds changes this chronology.
    int index = binarySearch(d, false);
    if (index < 0)
      return null;
    return getPeriodsList().get(index);
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getLastPeriodBefore(java.util.Date)
   */
  @Override
  public final Period<T> getLastPeriodBefore(Date d)
  {
    int index = binarySearch(d, false);
    // Uses the same index rules as getLastBefore, but the result goes through duplicate() instead
    // of being the stored Period.
    if (index >= 0) // contained
      return getPeriodsList().get(index).duplicate();
    if (index == -1) // before first
      return null;
    return getPeriodsList().get((-index) - 2).duplicate();
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getOverlap(java.util.Date, java.util.Date)
   */
  @Override
  public final List<T> getOverlap(Date start, Date end)
  {
    // Gives distinct elements in timeline order, compared with equals, so an element spanning
    // several periods appears once.
    List<Period<T>> overlap = getOverlapPeriods(start, end);
    if (overlap.size() == 0)
    {
      return new ArrayList<T>();
    }
    Iterator<Period<T>> i = overlap.iterator();
    List<T> l = new ArrayList<T>(overlap.size());
    while (i.hasNext())
    {
      Period<T> interval = i.next();
      if (!l.contains(interval.getElement()))
      {
        l.add(interval.getElement());
      }
    }
    return l;
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#remove(T)
   */
  @Override
  public final void remove(T o)
  {
    // Periods are removed without stretching their neighbours, so gaps are left where they were.
    Iterator<Period<T>> i = getPeriodsList().iterator();
    while (i.hasNext())
    {
      Period<T> interval = i.next();
      if ((interval.getElement() == null) ? (o == null) : interval.getElement().equals(o))
      {
        i.remove();
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#clearAfter(java.util.Date)
   */
  @Override
  public final void clearAfter(Date d)
  {
    if (d == null)
    { // can clear all
      clear();
      return;
    }
    // For example, with [0,5),[5,10): d 7 trims the second period to [5,7) and keeps it; d 5
    // removes it, since it would be empty; d in a gap removes everything from the insertion point
    // on.
    int index = binarySearch(d, false);
    if (index >= 0)
    { // contained
      Period<T> ival = getPeriodsList().get(index);
      if ((ival.getStart() == null) || !ival.getStart().equals(d))
      {
        ival.setEnd(d);
        index++;
      }
    }
    else
    {
      index = -(index + 1);
    }
    while (index < getPeriodsList().size())
    {
      getPeriodsList().remove(index);
    }
  }

  public final List<T> getAfter(Date d)
  {
    // Shortcut for a lone period with no end that has no start or starts at or after d; its
    // element is returned without a search.
    if (periods.size() == 1)
    {
      Date start = periods.get(0).getStart();
      Date end = periods.get(0).getEnd();
      if ((start == null || !d.after(start)) && end == null)
      {
        ArrayList<T> result = new ArrayList<T>(1);
        result.add(periods.get(0).getElement());
        return result;
      }
    }
    // Runs from the period holding d, or the first one after it, to the end; the HashSet drops
    // repeated elements and does not keep timeline order.
    int index = binarySearch(d, false);
    if (index < 0)
    {
      index = -(index + 1);
    }
    Set<T> selected = new HashSet<T>();
    Iterator<Period<T>> i = getPeriodsList().listIterator(index);
    while (i.hasNext())
    {
      selected.add(i.next().getElement());
    }

    return new ArrayList<T>(selected);
  }
  
  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#clear()
   */
  @Override
  public final void clear()
  {
    if (getPeriodsList().size() == 0)
    {
      return;
    }
    getPeriodsList().clear();
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#periods()
   */
  @Override
  public final Collection<Period<T>> periods()
  {
    // The view blocks changes to the list, but getPeriodsList returns the list itself, and the
    // Period objects inside stay changeable.
    return Collections.unmodifiableCollection(getPeriodsList());
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getPeriodsList()
   */
  @Override
  public final List<Period<T>> getPeriodsList()
  {
    return periods;
  }

  /**
   * create a period with the given bounds and element.
   */
  private final Period<T> createPeriod(Date start, Date end, T e)
  {
    return new Period<T>(start, end, e);
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getOverlapPeriods(java.util.Date, java.util.Date)
   */
  @Override
  public final List<Period<T>> getOverlapPeriods(Date start, Date end)
  {
    // With both bounds open, the result is the live list, not a new one.
    if ((start == null) && (end == null))
    {
      return getPeriodsList();
    }
    ArrayList<Period<T>> overlap = new ArrayList<Period<T>>();
    Iterator<Period<T>> i = getPeriodsList().iterator();
    while (i.hasNext())
    {
      Period<T> ival = i.next();
      if (start == null)
      {
        if ((ival.getStart() == null) || !ival.getStart().after(end))
        {
          overlap.add(ival);
        }
      }
      else if (end == null)
      {
        if ((ival.getEnd() == null) || ival.getEnd().after(start))
        {
          overlap.add(ival);
        }
      }
      else if ((ival.getStart() == null) || !end.before(ival.getStart()))
      {
        if ((ival.getEnd() == null) || start.before(ival.getEnd()))
        {
          overlap.add(ival);
        }
      }
    }
    return overlap;
  }

  /*
   * Same as getOverlapPeriods, but periods starting at end are excluded.
   */
  public final List<Period<T>> getOverlapPeriodsEndExcluded(Date start, Date end)
  {
    if ((start == null) && (end == null))
    {
      return getPeriodsList();
    }
    ArrayList<Period<T>> overlap = new ArrayList<Period<T>>();
    Iterator<Period<T>> i = getPeriodsList().iterator();
    while (i.hasNext())
    {
      Period<T> ival = i.next();
      // Strict before on the period's start is the only difference from getOverlapPeriods, in the
      // no-start and both-bounds branches.
      if (start == null)
      {
        if ((ival.getStart() == null) || ival.getStart().before(end))
        {
          overlap.add(ival);
        }
      }
      else if (end == null)
      {
        if ((ival.getEnd() == null) || ival.getEnd().after(start))
        {
          overlap.add(ival);
        }
      }
      else if ((ival.getStart() == null) || end.after(ival.getStart()))
      {
        if ((ival.getEnd() == null) || start.before(ival.getEnd()))
        {
          overlap.add(ival);
        }
      }
    }
    return overlap;
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getContainedPeriods(java.util.Date, java.util.Date)
   */
  @Override
  public final List<Period<T>> getContainedPeriods(Date start, Date end)
  {
    if ((start == null) && (end == null))
    {
      return getPeriodsList();
    }
    ArrayList<Period<T>> overlap = new ArrayList<Period<T>>();
    Iterator<Period<T>> i = getPeriodsList().iterator();
    while (i.hasNext())
    {
      Period<T> ival = i.next();
      // With no start bound, a period needs a real end strictly before end. With no end bound, it
      // needs a real start at or after start. With both bounds, both of its real bounds must lie
      // within [start, end] inclusive.
      if (start == null)
      {
        if (((ival.getStart() == null) || ival.getStart().before(end)) && (ival.getEnd() != null) && ival.getEnd().before(end))
        {
          overlap.add(ival);
        }
      }
      else if (end == null)
      {
        if (((ival.getEnd() == null) || ival.getEnd().after(start)) && (ival.getStart() != null) && !ival.getStart().before(start))
        {
          overlap.add(ival);
        }
      }
      else if ((ival.getStart() != null) && !end.before(ival.getStart()) && (ival.getEnd() != null) && !start.after(ival.getEnd()))
      {
        if (!start.after(ival.getStart()) && !end.before(ival.getEnd()))
        {
          overlap.add(ival);
        }
      }
    }
    return overlap;
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#getChronologyDates(java.util.Date, java.util.Date, java.util.List)
   */
  @Override
  public void getChronologyDates(Date startDate, Date endDate, List<Date> dates)
  {
    assert dates != null;
    assert dates.isEmpty() || (dates.size() >= 2);
    boolean nullStart = false;
    boolean nullEnd = false;

    // Leading and trailing nulls are taken out and remembered as open bounds, so the set and the
    // sort see only real dates.
    if (!dates.isEmpty())
    {
      if (dates.get(0) == null)
      {
        nullStart = true;
        dates.remove(0);
      }
      if (dates.get(dates.size() - 1) == null)
      {
        nullEnd = true;
        dates.remove(dates.size() - 1);
      }
    }

    HashSet<Date> dateSet = new HashSet<Date>();
    dateSet.addAll(dates);

    // populate the Set with chronology dates that are in the input dates
    // range
    if (startDate != null)
    {
      dateSet.add(startDate);
    }
    // Each overlapping period adds its start, raised to startDate when earlier, and its end
    // unchanged, so an end beyond endDate can appear; an open bound only sets its flag.
    for (Period<T> p : getOverlapPeriods(startDate, endDate))
    {
      if (p.getStart() != null)
      {
        Date validDate = p.getStart();
        if (startDate != null && startDate.after(validDate))
        {
          validDate = startDate;
        }
        dateSet.add(validDate);
      }
      else
        nullStart = true;

      if (p.getEnd() != null)
      {
        dateSet.add(p.getEnd());
      }
      else
        nullEnd = true;
    }

    // For example, periods [0,5),[5,null) with startDate 2, endDate null and empty dates give [2,
    // 5, null].
    dates.clear();
    dates.addAll(dateSet);

    Collections.sort(dates, new Comparator<Date>()
    {
      @Override
      public int compare(Date o1, Date o2)
      {
        return o1.compareTo(o2);
      }
    });

    // readd the open bounds if there were any
    if (nullStart && startDate == null)
    {
      dates.add(0, null);
    }
    // The trailing entry is endDate itself, which is null when unbounded; it is added only when
    // some bound was open and endDate is null or falls inside a period.
    if (nullEnd && (endDate == null || getPeriod(endDate) != null))
    {
      dates.add(endDate);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.cydatro.chrono.domain.Chronology#split(java.util.Date, com.cydatro.chrono.domain.Chronology.IChronologyElementCloner)
   */
  @Override
  public void split(Date split, IChronologyElementCloner<T> cloner)
  {
    // Putting [start, split) again makes put trim the stored period to [split, end). The stored
    // period keeps its element for the right half, and the left half gets the same element or the
    // cloner's result. Nothing changes when split lies outside every period or already sits at a
    // period start.
    if (split == null || getPeriodsList().isEmpty())
      return;

    Period<T> p = getPeriod(split);
    if (p != null && !split.equals(p.getStart()))
    {
      if (cloner == null)
      {
        put(p.getStart(), split, p.getElement());
      }
      else
      {
        put(p.getStart(), split, cloner.clone(p.getElement()));
      }
    }
  }

  /**
   * Relies on the list being sorted and disjoint. It returns the index of the period holding d, or
   * -(low + 1), where low counts the periods ending at or before d. For example,
   * [0,5),[5,10),[20,30) with d 12: mid 1 ends at 10, so low becomes 2; mid 2 starts at 20, so
   * high becomes 1; the result is -3.
   */
  private final int binarySearch(Date d, boolean endIncluded)
  {
    int low = 0;
    int high = size() - 1;
    int mid = (low + high) / 2;

    while (low <= high)
    {
      Period<T> ival = getPeriodsList().get(mid);
      if ((ival.getEnd() != null) && (d != null))
      {
        final boolean afterIval = endIncluded ? d.after(ival.getEnd()) : !d.before(ival.getEnd());
        if (afterIval)
        { // after mid
          low = mid + 1;
          mid = (low + high) / 2;
          continue;
        }
      }
      if ((ival.getStart() != null) && (d != null) && d.before(ival.getStart()))
      { // before mid
        high = mid - 1;
        mid = (low + high) / 2;
        continue;
      }
      return mid;
    }
    return -(low + 1);
  }

}
