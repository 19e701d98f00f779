package com.cydatro.pnr.domain;

import java.util.Date;

/**
 * Period of time
 * 
 */
public class Period {
	/**
	 * Constructor
	 * 
	 * @param start
	 *            Start date of the period
	 * @param end
	 *            End date of the period
	 * @param full
	 *            true if the period of time is a full period
	 * @param origin
	 *            reference date time of the period
	 */
	public Period(Date start, Date end, boolean full, Date origin) {
		// The Date references are stored as given, not copied. Later changes to the caller's Date
		// objects show through the getters.
		this.start = start;
		this.end = end;
		this.full = full;
		this.origin = origin;
	}

	/**
	 * Gets the start date of the period of time
	 * 
	 * @return Start date of the period of time
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * Gets the end date of the period of time
	 * 
	 * @return End date of the period of time
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * Gets whether the period of time is full
	 * 
	 * @return true if the period of time is full
	 */
	public boolean isFull() {
		return full;
	}

	/**
	 * Gets the origin date time of the period
	 * 
	 * @return Origin date time of the period
	 */
	public Date getOrigin() {
		return origin;
	}

	private Date start;
	private Date end;
	private boolean full;
	private Date origin;
}
