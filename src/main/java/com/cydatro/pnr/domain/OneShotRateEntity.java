package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;
import com.cydatro.util.Duration;
import com.cydatro.util.Utilities;

import java.util.Date;
import java.util.List;

/**
 * Represents a rate linked to a specific event or shift relative to an
 * event.
 */

public class OneShotRateEntity extends RateEntity implements IScheduledRate {

  /**
   * The name of the event that activates this rate.
   */
  private String eventName;

  /**
   * Allows to be used in order to shift the rating date of the event that
   * activates this one-shot.
   *
   * @see #getMyTriggeringDate(Date)
   */
  private Duration dateShift;

  /**
   * Constructor.
   */
  public OneShotRateEntity() {}

  /**
   * Sets the name of the event that activates this rate.
   * <p>
   * Some special event names are used in order to activate some specific
   * rates, such as the subscription and cancellation rates.
   *
   * @param name The event name to associate to this rate.
   */
  public void setEventName(String name) {
    this.eventName = name;
  }

  /**
   * Returns the name of the event that activates this rate.
   *
   * @return The name of the event that activates this rate.
   * @see #setEventName(String)
   */
  public String getEventName() {
    return eventName;
  }


  public Duration getDateShift() {
      return dateShift;
  }

  public void setDateShiftDuration(Duration dateShiftDuration) {
      dateShift = dateShiftDuration;
  }

  /**
   * One-shot rates have no last trigger date.
   *
   * @param after A date to compare the trigger date with.
   *
   * @return Always <i>null</i>
   */
  public Date lastTriggerDate(Date after, RatingContext ratingContext) {
    return null;
  }

  /**
   * For a shifted one-shot, finds the next trigger date which is after the
   * <code>after</code> date specified as argument.
   *
   * @param after A date to compare the trigger date with.
   *
   * @return The next trigger date if any, <i>null</i> otherwise
   */
  public Date nextTriggerDate(Date after, RatingContext ratingContext) {
    if (isShifted()) {
      // The reference date comes from the allowance dates in the context, and only for
      // subscription and cancellation rates.
      Date myTriggeringDate = dateShift.shift(getContextualReferenceDate(ratingContext));
      // after must not be null. A trigger equal to after is not returned, only a strictly later
      // one.
      if (myTriggeringDate != null && after.compareTo(myTriggeringDate) < 0)
        return myTriggeringDate;
    }
    return null;
  }
 
  /**
   * Returns the rate activation (if any) associated with this one-shot.
   *
   * @param activations Collection of rate activations to fill the new one in.
   * @param event Event that may activate this rate.
   * @param ratingContext Object to get any rating parameter from and which give
   * the activation's date.
   */
  public void activations(List<RateActivation> activations, ChargeableEvent event, RatingContext ratingContext) {
	// Propagated one-shot events activate only rates named _any_propagated_event_ and bypass the
	// matching below. eventName must be non-null here.
	if (event.getType() == 2 && event.isPropagated()) {
      if (getEventName().equals("_any_propagated_event_")) {
        activations.add(new RateActivation(this));
      }
      return;
    }
    
	if (isShifted()) {
      // A shifted rate never reacts to one-shot events. It fires when another event's date exactly
      // equals the shifted reference date.
      if (event.getType() == 2) return;
      Date myTriggeringDate = getMyTriggeringDate(getContextualReferenceDate(ratingContext));
      if (event.getDate().equals(myTriggeringDate))
        activations.add(new RateActivation(this));
    } else {
      if (event.getType() != 2) return;
      // The cast relies on type 2 being used only by OneShotEvent.
      OneShotEvent oneshotEvent = (OneShotEvent) event;
      // Unshifted rates match one-shot events by name only.
      if (Utilities.equalsObject(eventName, oneshotEvent.getEventName()))
        activations.add(new RateActivation(this));
    }
  }

  /**
   * Rating method.
   *
   * @param activation Start and end dates for the rate period.
   * @param ratingContext Set of business parameters.
   * @param line {@link ILineItem} that computes the total.
   * @throws InvalidRatingContextException When the rating fails.
   */
  public void rate(RateActivation activation, RatingContext ratingContext,
      ILineItem line) throws InvalidRatingContextException {
    try {
      super.rate(activation, ratingContext, line);
    } catch(InvalidRatingContextException irce) {
      // The period's error becomes the cause of a new head error naming this rate.
      throw irce.stackError(ChargingPlanErrors.newError00003(getName()));
    }
  }

  /**
   * Tells if this rate need a precise trigger date.
   *
   * @return <i>true</i> if this rate is shifted.
   */
  boolean isShifted() {
    if (dateShift != null) {
      // A zero-quantity shift counts as no shift, so the rate matches by event name instead.
      return dateShift.getQuantity() != 0;
    } else {
      return false;
    }
  }

  /**
   * Returns the date that will be used to compare this trigger with.
   *
   * @param referenceDate A date to use as a reference to compute the trigger
   * date.
   * @return The trigger date for the event that activates this rate or
   * <i>referenceDate</i> if the event is no shifted.
   */
  Date getMyTriggeringDate(Date referenceDate) {
    if (isShifted()) {
      return dateShift.shift(referenceDate);
    } else {
      return referenceDate;
    }
  }

  /**
   * Only allows reference to subscription and cancellation in order to use the
   * shifting to reject or activate a one-shot depending on the allowance start
   * and end dates.
   */
  Date getContextualReferenceDate(RatingContext ratingContext) {
    // Only these two event names have a reference date; any other name yields null. eventName must
    // be non-null.
    if (eventName.equals("_subscription_event_"))
    	return (Date) ratingContext.getProperty(ALLOWANCE_START_DATE_PROPERTY);
    else if (eventName.equals("_cancellation_event_"))
    	return (Date) ratingContext.getProperty(ALLOWANCE_END_DATE_PROPERTY);
    else return null;
  }

  /**
   * Looked up once when the class is loaded.
   */
  private static PropertyGlobalContext.GlobalPropertyDescription ALLOWANCE_START_DATE_PROPERTY =
	PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("allowance_start_date", DetailCategory.DEFAULT);
  private static PropertyGlobalContext.GlobalPropertyDescription ALLOWANCE_END_DATE_PROPERTY =
	PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("allowance_end_date", DetailCategory.DEFAULT);
}
