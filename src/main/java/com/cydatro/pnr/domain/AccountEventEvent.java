package com.cydatro.pnr.domain;

import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.Date;

/**
 * this event is informing the PnR system that a given account attached event
 * was fired. This is used for classical balance/budget control supports.
 * This class is just a representation of the event.
 *
 */
public class AccountEventEvent extends ChargeableEvent {

	/**
	 * public constructor of the event
	 * @param eventName name of the event fired
	 * @param date date of the fire
	 * @param oldAmount amount before the event was fired
	 * @param newAmount amount after the event was fired
	 */
	public AccountEventEvent(String eventName, Date date, BigDecimal oldAmount,
			BigDecimal newAmount) {
		// No argument is checked; equals and hashCode accept null fields.
		this.eventName = eventName;
		this.date = date;
		this.oldAmount = oldAmount;
		this.newAmount = newAmount;
	}

	/**
	 * return the event name
	 * @return the name of the event
	 */
	public String getEventName() {
		return eventName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.pnr.domain.ChargeableEvent#getType()
	 */
	public int getType() {
		// Always ACCOUNT_EVENT, so rate entities can cast to this class after checking getType.
		return ChargeableEvent.ACCOUNT_EVENT;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.pnr.domain.ChargeableEvent#getDate()
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * returns the amount of the account before the event was fired
	 * @return the amount of the account before the event was fired
	 */
	public BigDecimal getOldAmount() {
		return oldAmount;
	}

	/**
	 * The amounts can change after construction; that also changes equals and hashCode for an
	 * event already stored in a hash-based collection.
	 */
	public void setOldAmount(BigDecimal oldAmount) {
		this.oldAmount = oldAmount;
	}

	/**
	 * returns the amount of the account after the event was fired
	 * @return the amount of the account after the event was fired
	 */
	public BigDecimal getNewAmount() {
		return newAmount;
	}

	public void setNewAmount(BigDecimal newAmount) {
		this.newAmount = newAmount;
	}

	/**
	 * Does nothing
	 * (non-Javadoc)
	 * @see com.cydatro.pnr.domain.ChargeableEvent#updateRatingContext(com.cydatro.pnr.domain.RatingContext)
	 */
	public void updateRatingContext(RatingContext ratingContext) {
		// not needed here
	}

	/**
	 * Does nothing
	 * (non-Javadoc)
	 * @see com.cydatro.pnr.domain.ChargeableEvent#cleanRatingContext(com.cydatro.pnr.domain.RatingContext)
	 */
	public void cleanRatingContext(RatingContext ratingContext) {
		// not needed here
	}

	/**
	 * two events are equal if their date, name and amounts are equal
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object event) {
		// A null argument returns false; subclasses also pass the instanceof check.
		if (!(event instanceof AccountEventEvent)) {
			return false;
		}
		AccountEventEvent toCompare = (AccountEventEvent)event;
		if( Utilities.equalsObject(date, toCompare.getDate()) &&
				Utilities.equalsObject(eventName, toCompare.getEventName()) &&
				Utilities.equalsObject(oldAmount, toCompare.getOldAmount()) &&
				Utilities.equalsObject(newAmount, toCompare.getNewAmount()) ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Sum of the field hashes; a null field adds a fixed value instead, for example 22 for a null
	 * date.
	 */
	public int hashCode() {
		return (date != null ? date.hashCode() : 22) 
				+ (eventName != null ? eventName.hashCode() : 23) 
				+ (oldAmount != null ? oldAmount.hashCode() : 24) 
				+ (newAmount != null ? newAmount.hashCode() : 25);
	}

	private String eventName;
	private Date date;
	private BigDecimal oldAmount;
	private BigDecimal newAmount;

}
