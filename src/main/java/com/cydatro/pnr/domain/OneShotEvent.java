package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.DetailCategory;

import java.util.Date;

/**
 * This class represents an occurred event.
 */
public class OneShotEvent extends ChargeableEvent {

  /**
   * Name of the event that has occurred.
   */
  private String eventName;

  /**
   * Occurence date of the event.
   */
  private Date date;

  /**
   * Graphic type of the one-shot.
   */
  private int oneshotType;

  /**
   * Values for oneshotType; the constructor does not check that the value is one of them.
   */
  public static final int START      = 1;
  public static final int STOP       = 2;

  /**
   * Constructor of this class.
   * @param eventName Event that has occurred.
   * @param date Date at which this event has occurred.
   * @param oneshotType Graphic type of this one-shot. This can be
   *                    {@link #START} to represent the start of a one-shot or
   *                    {@link #STOP} to represent the end of a one-shot.
   */
  public OneShotEvent(String eventName, Date date, int oneshotType) {
    this.eventName = eventName;
    this.date = date;
    this.oneshotType = oneshotType;
  }

  /**
   * Returns the event name, which is how each rate that are activated by this
   * event identifies it.
   * @return The event name.
   */
  public String getEventName() {
    return eventName;
  }

  public int getType() {
    // Type 2 marks one-shot events, and OneShotRateEntity relies on it before casting to
    // OneShotEvent.
    return 2;
  }

  public Date getDate() {
    return date;
  }

  public int getOneShotType() {
    return oneshotType;
  }

  public void setTransactionSetId(Long tsID) {
    transactionSetID = tsID;
  }

  public void updateRatingContext(RatingContext ratingContext) {
    if (ratingContext == null)
      return;
    // With a null date the context is left untouched. cleanRatingContext then skips the unset as
    // well, so the pair stays symmetric.
    if (date != null)
      ratingContext.setProperty(ACTIVATION_DATE_PROPERTY, date);
  }

  public void cleanRatingContext(RatingContext ratingContext) {
    if (ratingContext == null)
      return;
    if (date != null)
      ratingContext.unsetProperty(ACTIVATION_DATE_PROPERTY);
  }

	/**
	 * Looked up once when the class is loaded and shared by every event.
	 */
	public static PropertyGlobalContext.GlobalPropertyDescription ACTIVATION_DATE_PROPERTY =
		PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("activation_date", DetailCategory.DEFAULT);
}
