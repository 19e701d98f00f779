package com.cydatro.chrono.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Representation d'une periode de temps d'un element
 */
public class Period<T> implements IPeriod {
	
	//--------------------------------------------------------------------
	// Attributs
	//--------------------------------------------------------------------
	
	/** date de debut de la periode (inclue) peut etre null */
	private Date start;
	
	/** date de fin de la periode (exclue) peut etre null */
	private Date end;
	
	/** element concern par la periode */
	private T element;
	
	//--------------------------------------------------------------------
	// Constructeur
	//--------------------------------------------------------------------
	
	/**
	 * Constructeur d'une periode entre deux dates et avec l'element valable durant la periode
	 * @param start date de debut
	 * @param end date de fin
	 * @param element element qui sera valide sur cette periode
	 */
	public Period(Date start, Date end, T element) {
		super();
		this.start = start;
		this.end = end;
		this.element = element;
	}

	//--------------------------------------------------------------------
	// Methodes
	//--------------------------------------------------------------------
	
	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(Date start) {
		this.start = start;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * @return the element
	 */
	public T getElement() {
		return element;
	}

	/**
	 * @param element the element to set
	 */
	public void setElement(T element) {
		this.element = element;
	}
	
	/**
	 * Ajuste la date de debut par rapport a une date de debut potentiellement superieure
	 * @param newStart nouvelle date de debut
	 */
	public void adaptStartToMaxDate (Date newStart) {
		// Start only ever moves later. A null start means no lower bound, so any new start narrows
		// it. A null newStart leaves an existing start unchanged.
		if (start == null) {
			start = newStart;
		} else if (newStart != null && newStart.after(start)) {
			start = newStart;
		}
	}

	/**
	 * Ajuste la date de fin par rapport a une date de fin potentiellement inferieure
	 * @param newEnd nouvelle date de fin
	 */
	public void adaptEndToMinDate (Date newEnd) {
		// End only ever moves earlier. A null end means no upper bound, so any new end narrows it.
		// A null newEnd leaves an existing end unchanged.
		if (end == null) {
			end = newEnd;
		} else if (newEnd != null && newEnd.before(end)) {
			end = newEnd;
		}
	}
	
	/**
	 * Fourni une copie de la periode
	 */
	public Period<T> duplicate () {
		// The copy holds the same Date and element references, so mutating a Date through one
		// period also changes the other.
		return new Period<T>(start, end, element);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		// SimpleDateFormat is not thread-safe, so a fresh instance per call keeps toString usable
		// from several threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		if (start == null) {
			sb.append("-Inf");
		} else {
			sb.append(sdf.format(start));
		}
		sb.append("/");
		if (end == null) {
			sb.append("+Inf");
		} else {
			sb.append(sdf.format(end));
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Provide a date inside the period
	 * @return a date guaranteed to be inside the period
	 */
	public Date getDateInPeriod() {
		return getDateInPeriod(start, end);
	}
	
	/**
	 * Provide a date inside the period defined by the two dates provided as parameter
	 * @param startDate date defining the beginning of the period (null means minus infinite)
	 * @param endDate date defining the end of the period (null means plus infinite)
	 * @return a date guaranteed to be within the period, or null if no date can fit (when start date provided in null and end date provided is null)
	 */
	public static Date getDateInPeriod(Date startDate, Date endDate) {
		// With no start, the result is one second before the end: an end of 10:00:00.000 gives
		// 09:59:59.000. With a start, the result is one second after the start, or the start itself
		// when the end is one second or less after it.
		if (startDate == null) {
			if (endDate == null) {
				return null;
			} else {
				// Return one second before the end date
				return new Date(endDate.getTime() - 1000L);
			}
		} else {
			if (endDate == null) {
				// Return one second after the start date
				return new Date(startDate.getTime() + 1000L);
			} else {
				// Return the start date if it is identical to the end date
				if (startDate.compareTo(endDate) == 0) {
					// The same Date instance is returned, not a copy.
					return startDate;
				} else {
					// Otherwise return one second after the start date, or the start date if that reaches the end
					Date oneSecondAfter = new Date(startDate.getTime() + 1000L);
					return oneSecondAfter.before(endDate) ? oneSecondAfter : startDate;
				}
			}
		}
	}

}
