package com.cydatro.pnr.domain;

import com.cydatro.currency.Money;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;
import com.cydatro.util.CalendarFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <code>RecurringRateEntity</code> implements a 'recurring rate'.<br>
 * Any cyclic charge occurs on a regular basis is a recurring charge (by
 * opposition to a unit charge).<br>
 * A <code>RecurringRateEntity</code> must be associated to an
 * <code>EventCharge</code> linked to an event of type
 * <code>RecurringEvent</code>.<br>
 * <code>RecurringRateEntity</code> records the following charging parameters:
 * <p>
 * <li><code>RecurringDateEntity</code>: determines what is a cycle. This field
 * is mandatory.</li>
 * <li><code>prepaid</code>: indicates whether the recurring rate entity is
 * prepaid or postpaid.</li>
 * <li><code>proratable</code>: indicates whether the recurring rate entity is
 * proratable.</li>
 * <li><code>prorata</code>: record rules for prorating.</li>
 * <li><code>prepaid period</code>: indicates the number of period prepaid.</li>
 * </p>
 *
 */
public class RecurringRateEntity extends RateEntity implements IScheduledRate {

  private RecurringDateEntity frequency;
  private boolean prepaid;
  private boolean proratable;
  private ProrataEntity prorata;
  private int prepaidPeriods; 
  private boolean propagatedEvent;
  private String birthdayPropertyName;
  /**
   * Specifies the Id of the property to use as billing date.
   */
  private PropertyGlobalContext.GlobalPropertyDescription birthdayPropertyNameId;

  /**
   * Resolved once when the class loads, and shared by every instance.
   */
  private static PropertyGlobalContext.GlobalPropertyDescription RECURRING_PREPAID_TYPE_PROPERTY = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("recurring_prepaid_type", DetailCategory.DEFAULT);
  
	/**
   * Gets the recurring frequency.
   * 
   * @return the recurring frequency.
   */
  public RecurringDateEntity getFrequency() {
    return frequency;
  }

  /**
   * Sets the recurring frequency.
   *
   * @param frequency
   * the recurring frequency.
   */
  public void setFrequency(RecurringDateEntity frequency) {
    this.frequency = frequency;
  }

  /**
   * Sets the prepaid recurring rate entity.
   * 
   * @param prepaid
   * use <code>true</code> to set the 
   * recurring rate entity in 'prepaid' mode.
   */
  public void setPrepaid(boolean prepaid) {
    this.prepaid = prepaid;
  }

  /**
   * Indicates whether the recurring rate entity is prepaid or postpaid.
   *
   * @return <code>true</code> if recurring rate is prepaid.
   */
  public boolean isPrepaid() {
    return prepaid;
  }

  /**
   * Use this method to indicate if the recurring rate is
   * proratable.
   */
  public void setProratable(boolean proratable) {
    this.proratable = proratable;
  }

  /**
   * Indicates whether the recurring rate is proratable.
   * 
   * @return <code>true</code> if the recurring rate is proratable.
   */
  public boolean isProratable() {
    return proratable;
  }

  /**
   * Sets the prorata associated with the recurring rate entity.
   * 
   * @param prorataEntity associated to the recurring rate entity.
   */
  public void setProrata(ProrataEntity prorataEntity) {
    this.prorata = prorataEntity;
  }

  /**
   * Retrieves the prorata instance associated with the recurring rate entity.
   * 
   * @return The prorata instance to use for this recurring rate entity.
   */
  public ProrataEntity getProrata() {
    return this.prorata;
  }

  /**
   * Returns the number of period prepaid of the recurring rate entity.
   *
   * @return the number of period prepaid of the recurring rate entity.
   */
  public int getPrepaidPeriods() 
  {
    return prepaidPeriods;
  }
  
  /**
   * Sets the number of period prepaid of the recurring rate entity.
   *
   * @param PrepaidPeriods
   * the number of period prepaid for the recurring rate entity.
   */
  public void setPrepaidPeriods(int PrepaidPeriods) 
  {
    this.prepaidPeriods = PrepaidPeriods;
  }

  /**
   * Get the date of the previous trigger of a scheduled event.
   * 
   * @param from
   *            the date to use for computing the previous trigger date.
   * @param ratingContext
   *            the rating context to use.
   * @param atDate
   *            the date at which to apply the 'birthday' property.
   * @return the date of the previous trigger date for the scheduled event
   *         indicated in rating context.
   */
  private Date lastTriggerDate(Date from, RatingContext ratingContext, Date atDate) {
    // Uses the birthday valid at atDate, which may differ from the current one. Returns null when
    // no birthday exists at that date.
    Date birthdayDate = (Date) ratingContext.getProperty(this.getBirthdayPropertyNameId(), atDate);
    if (birthdayDate != null) 
      return getFrequency().previousOccurrence(from, birthdayDate);
    return null;
  }
  
  /**
   * Get the date of the previous trigger of a scheduled event.
   *         
   * @param from the date to use for computing the previous trigger date.
   * @param ratingContext the rating context to use.
   * @return the date of the previous trigger for a scheduled event.
   */
  @Override
  public Date lastTriggerDate(Date from, RatingContext ratingContext) {
    if (!isPropagatedEvent() && from != null && ratingContext != null && getFrequency() != null) {
      IRatingContextProvider rcp = ratingContext.getRatingContextProvider();
      if (rcp == null) {
        Date birthdayDate = (Date) ratingContext.getProperty(getBirthdayPropertyNameId());
        return getFrequency().previousOccurrence(from, birthdayDate);
      }
      Date birthdayDate = (Date) ratingContext.getProperty(getBirthdayPropertyNameId());
      
      Date selectedDate = null;
      if (birthdayDate != null) 
        selectedDate = getFrequency().previousOccurrence(from, birthdayDate);
      if (selectedDate == null)
        return null;
      
      // The search bound is the cycle end after the selected occurrence, capped at 'from', so a
      // later birthday can only move the trigger within that cycle.
      Date previousTriggerDate = getFrequency().nextOccurrence(selectedDate, birthdayDate);
      // Upper bound used to search the previous trigger date in each property period.
      Date currentSpecialDate = previousTriggerDate;
      if (previousTriggerDate.after(from))
        currentSpecialDate = from;    
      
      List<com.cydatro.chrono.domain.Period<?>> AllEndPeriod = new ArrayList<com.cydatro.chrono.domain.Period<?>>();
      
      com.cydatro.chrono.domain.Period<?> currentPeriod = new com.cydatro.chrono.domain.Period<Object>(null,selectedDate,(Date)null);

      do
      {
        currentPeriod = rcp.getPropertyPeriod(currentPeriod.getEnd(),this.getBirthdayPropertyNameId().getCategory());
        if(currentPeriod == null) break;  
        AllEndPeriod.add(currentPeriod);  
      }  
      while (currentPeriod.getEnd()!= null && currentPeriod.getEnd().before(from));

      Date previousDate = null;
      Date maxDate = null;

      for (com.cydatro.chrono.domain.Period<?> period : AllEndPeriod) 
      {
        birthdayDate = (Date) ratingContext.getProperty(getBirthdayPropertyNameId(), (period.getStart()==null)?from:period.getStart());
        maxDate = (birthdayDate !=null)?getFrequency().previousOccurrence(currentSpecialDate, birthdayDate):null;
        // Keeps the latest candidate that is strictly before 'from' and not before the start of
        // its own property period. Candidates equal to or earlier than the one already kept are
        // ignored.
        if((maxDate != null && period.getStart()!=null &&  period.getStart().after(maxDate)) ||
            (maxDate == null || maxDate.before(from) == false || (previousDate != null && previousDate.before(maxDate)==false)))
          continue;
        previousDate = maxDate;
      }  

      // When no property period yields a trigger, the later of the selected occurrence and the
      // provider's effective date is used. This dereferences the provider again, so it must not be
      // null here.
      if(previousDate ==null)
        previousDate = (selectedDate.after(ratingContext.getRatingContextProvider().getEffectiveDate())?selectedDate:ratingContext.getRatingContextProvider().getEffectiveDate());

      return previousDate;
    }
    return null;
  }

  /**
   * Get the date of the next trigger of a scheduled event.
   * 
   * @param from
   *            the date to use for computing the previous trigger date.
   * @param ratingContext
   *            the rating context to use.
   * @param atDate
   *            the date at which to apply the 'birthday' property.
   * @return the date of the next trigger date for the scheduled event
   *         indicated in rating context.
   */
  private Date nextTriggerDate(Date from, RatingContext ratingContext, Date atDate) {
    Date birthdayDate = (Date) ratingContext.getProperty(getBirthdayPropertyNameId(), atDate);
    if (birthdayDate != null) 
      return getFrequency().nextOccurrence(from, birthdayDate);
    return null;
  }
  
  /**
   * Get the date of the next trigger of a scheduled event.
   *         
   * @param from the date to use for computing the previous trigger date.
   * @param ratingContext the rating context to use.
   * @return the date of the next trigger for a scheduled event.
   */
  @Override
  public Date nextTriggerDate(Date from, RatingContext ratingContext) {
    if (!isPropagatedEvent() && from != null && ratingContext != null && getFrequency() != null) {
      IRatingContextProvider rcp = ratingContext.getRatingContextProvider();
      if (rcp == null) {
        Date birthdayDate = (Date) ratingContext.getProperty(getBirthdayPropertyNameId());
        return getFrequency().nextOccurrence(from, birthdayDate);
      }            
      
      Date birthdayDate = (Date) ratingContext.getProperty(getBirthdayPropertyNameId());

      Date selectedDate = null;
      if (birthdayDate != null) 
        selectedDate = getFrequency().nextOccurrence(from, birthdayDate);
      if (selectedDate == null)
        return null;
      
      Date nextTriggerDate = getFrequency().previousOccurrence(selectedDate, birthdayDate);
      
      List<com.cydatro.chrono.domain.Period<?>> AllEndPeriod = new ArrayList<com.cydatro.chrono.domain.Period<?>>();

      com.cydatro.chrono.domain.Period<?> currentPeriod = new com.cydatro.chrono.domain.Period<Object>(null,from,(Date)null);
      
      do
      {
        currentPeriod = rcp.getPropertyPeriod(currentPeriod.getEnd(),this.getBirthdayPropertyNameId().getCategory());
        if(currentPeriod == null) break;  
        AllEndPeriod.add(currentPeriod);  
      }  
      while (currentPeriod.getEnd()!= null && currentPeriod.getEnd().after(selectedDate)==false);

      Date nextDate = null;
      Date maxDate = null;

      for (com.cydatro.chrono.domain.Period<?> period : AllEndPeriod) 
      {
        birthdayDate = (Date) ratingContext.getProperty(getBirthdayPropertyNameId(), (period.getStart()==null)?from:period.getStart());
        maxDate = (birthdayDate !=null)?getFrequency().nextOccurrence(nextTriggerDate, birthdayDate):null;
        // A trigger computed before the property period starts is recomputed from the period
        // start, so a new birthday never yields a date outside its own period.
        if(maxDate != null && (period.getStart()!=null &&  period.getStart().after(maxDate)))
          maxDate = getFrequency().nextOccurrence(period.getStart(), birthdayDate);
        if(maxDate == null || maxDate.after(from)==false || (nextDate != null && nextDate.after(maxDate)==false))
          continue;
        nextDate = maxDate;
      }  

      // With no property-period candidate, the plain next occurrence for the current birthday is
      // returned.
      if(nextDate ==null)
        nextDate = selectedDate;

      return nextDate;
    }
    return null;
  }
  
  public void setPropagatedEvent(boolean propagatedEvent) {
    this.propagatedEvent = propagatedEvent;
  }

  public boolean isPropagatedEvent() {
    return this.propagatedEvent;
  }
  
  /**
   * Get the name of the property to use as the birthday value used in as the 'recurring' chronon. 
   * The birthday property must have a Date value.
   * 
   * @return the name of the birthday property for this recurring rate entity.
   */
  public String getBirthdayPropertyName() {
	  return this.birthdayPropertyName;
  }

  /**
   * Get the description of the property to use as the birthday value use in as 'recurring' chronon. 
   * The birthday property must have a Date value.
   * 
   * @return the description of the birthday property for this recurring rate entity.
   */
  public PropertyGlobalContext.GlobalPropertyDescription getBirthdayPropertyNameId() {
          return this.birthdayPropertyNameId;
  }

  /**
   * Set the name of the property to use as the birthday value use in as 'recurring' chronon. 
   * The birthday property must have a Date value.
   *
   * @param birthdayPropertyName the name of the birthday property for this recurring rate entity.
   */
  public void setBirthdayPropertyName(String birthdayPropertyName) {
	  this.birthdayPropertyName = birthdayPropertyName;
	  // The id is resolved from the full name every time the name is set. All rating code reads
	  // the id, so the name must be changed through this setter to keep the two in step.
	  this.birthdayPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(this.birthdayPropertyName);
  }
  
  @Override
  public void activations(List<RateActivation> activations, ChargeableEvent event, RatingContext ratingContext) {
    if (event == null || ratingContext == null || activations == null) {
      return;
    }
    // Only events of type 1 are rated here, and the cast to RecurringEvent below relies on that
    // check.
    if (event.getType() != 1) {
      return; // ATTENTION : if this is not a recurring event, we have a problem !! 
    }

    //Propagation case    
    if (event.isPropagated() && isPropagatedEvent()) {
      activations.add(new RateActivation(this));
      return;
    }
    if (event.isPropagated() || isPropagatedEvent()) 
      return; // ATTENTION : if the event has been propagated, but the rate is not in the list of rates which caused the propagation, no activation is needed for this rate.

    RecurringEvent recurringEvent = (RecurringEvent)event;
    Date resumptionDate = recurringEvent.getResumptionDate();
    Date activationDate = recurringEvent.getDate();
    Date lastActivationDate = recurringEvent.getLastActivationDate();
    Date birthdayDate = (Date)ratingContext.getProperty(getBirthdayPropertyNameId());
    Date fromBirthdayDate =  birthdayDate;
    // Without a birthday the cycle boundaries cannot be computed, so nothing is activated.
    if (fromBirthdayDate == null) {
      // if birthday date is not set, we do not charge for this activation.
      return;
    }
    Date periodStart = null;
    Date periodStop = null;
    Period period = null;
    Iterator<Period> periods = null; 
    final int recurringEventType = recurringEvent.getSubType() ;
    if (isPrepaid()) {
      Date startDateOfPeriod; 
      switch (recurringEventType) {
      case 0:
        // Activates the current period plus every prepaid period, starting at the resumption date.
        // With 2 prepaid periods this gives 3 consecutive cycles.
        periods = periods(resumptionDate,getPrepaidPeriods() + 1,birthdayDate);
        RecurringRateActivation activation;
        Date refundActivationDate=null;
        while (periods.hasNext()) {
          period = periods.next();
          periodStart = getFrequency().previousOccurrence(period.getEnd(),fromBirthdayDate);
          // Don't account half prepaid periods between resumption date and the next zero renewal date.
          if (!isProratable() && resumptionDate != null && lastActivationDate != null &&
              !periodStart.equals(resumptionDate) && 
              period.getStart().equals(resumptionDate) &&
              lastActivationDate.after(periodStart)) {
            continue;
          }
          activation = new RecurringRateActivation(this,period,fullPeriod(period));
          // The first partial period fixes the refund reference date. Every later activation in
          // this loop carries that same date, and earlier full periods carry none.
          if(refundActivationDate == null && period.isFull() == false)
          {
           refundActivationDate=period.getStart();
           activation.setRefundActivationDate(refundActivationDate);
        }
        else //only when refundActivationDate != null
          if(refundActivationDate != null)
            activation.setRefundActivationDate(refundActivationDate); 
          activations.add(activation);
        }
        break;
      case 1:
        // Computes the last period start date to find the one in which the 
        // next occurrence should be charged.
        Date previousTriggerDate = getFrequency().previousOccurrence(activationDate, fromBirthdayDate);
        com.cydatro.chrono.domain.Period<?> newPeriod = null;
        
        startDateOfPeriod = getMaxStartDate(ratingContext, activationDate, resumptionDate);
        
        if((newPeriod = isInNewPeriod(previousTriggerDate, activationDate, ratingContext.getRatingContextProvider(), lastActivationDate, startDateOfPeriod))!=null)
        {
          Date nextPeriodStartDate = getFrequency().nextOccurrence(previousTriggerDate, fromBirthdayDate);
          
          Date nextTriggerDate = lastTriggerDate(nextPeriodStartDate, ratingContext);

          // A trigger found strictly between the old cycle start and the activation date belongs
          // to a newer property period. It replaces the cycle start and the new period is looked
          // up again from it.
          if(nextTriggerDate!=null && nextTriggerDate.after(previousTriggerDate) && nextTriggerDate.before(activationDate)) //a previousTriggerDate has been found in a different period
          {
            previousTriggerDate = nextTriggerDate;
            IRatingContextProvider contextProvider = ratingContext.getRatingContextProvider();
            com.cydatro.chrono.domain.Period<?> periodRange = isInNewPeriod(previousTriggerDate, activationDate, contextProvider, lastActivationDate, startDateOfPeriod);
            if(periodRange!=null) newPeriod = periodRange;
          }

          // newPeriod is never null inside this branch, so its start can be read for the birthday
          // that was in force in the new property period.
          if(getFrequency().isOccurrence(activationDate, fromBirthdayDate)) //trigger date is found !!!
          {
            fromBirthdayDate = (Date)ratingContext.getProperty(getBirthdayPropertyNameId(), newPeriod.getStart());
            
            //Activation of the new Period          
            periodStart = activationDate;
            // The charged period starts prepaidPeriods cycles after the activation date and lasts
            // one cycle. With 1 prepaid period it covers the second cycle after the activation.
            for(int i=0;i<getPrepaidPeriods();i++)
            {         
              periodStart = getFrequency().nextOccurrence(periodStart, birthdayDate);
            }
            period = newPeriod(periodStart, getFrequency().nextOccurrence(periodStart, birthdayDate), birthdayDate);
            RecurringRateActivation newPeriodActivation = new RecurringRateActivation(this,period,period);
            
            //Negative correction to refund the beginning of the previous period
            activation = null;
              
            // The refund period ends prepaidPeriods plus one cycles after the cycle start
            // preceding the activation. Both ends use the birthday of the new property period.
            periodStop = getFrequency().previousOccurrence(activationDate, fromBirthdayDate);
                
            for(int i=0;i<getPrepaidPeriods();i++)
            {         
              periodStop = getFrequency().nextOccurrence(periodStop, fromBirthdayDate);
            }
            Period activationPeriod = newPeriod(periodStart,getFrequency().nextOccurrence(periodStop, fromBirthdayDate), fromBirthdayDate);
            Period refundPeriod = fullPeriod(activationPeriod);
            
            // SPLIT REFUND for Prorated refund:            
            // Adapt the refund activation to the before relocation reference date of the offer if relocation has been done.
            Date refundActivationDateInPeriod = getOriginActivationDate(refundPeriod);
            
            // With split refund, the whole refund period is refunded on a negative line. A
            // positive line then charges the part up to the new period start, with the refund
            // reference date raised to the start date of the period when that is later. Without
            // split refund, a single negative line covers the period.
            if(getProrata()!= null && getProrata().isSplitRefund()){
              startDateOfPeriod = getMaxStartDate(ratingContext, activationDate, resumptionDate);
              if(startDateOfPeriod!= null && startDateOfPeriod.after(refundActivationDateInPeriod)){
                refundActivationDateInPeriod = startDateOfPeriod;
              }
              RecurringRateActivation submissionRefund = new  RecurringRateActivation(this, refundPeriod, refundPeriod);
              submissionRefund.setRefundActivationDate(refundActivationDateInPeriod);
              submissionRefund.setNegativeLine(true);
              activations.add(submissionRefund);
              
              //Refund until the new period (cessation from the start)
              activationPeriod = new Period(refundPeriod.getStart(), periodStart, false, fromBirthdayDate);
              
              activation = new RecurringRateActivation(this,activationPeriod,refundPeriod);
              activation.setRefundActivationDate(refundActivationDateInPeriod);
            } else {
              // Cessation of the past prepaid period.
              activation = new RecurringRateActivation(this,activationPeriod,refundPeriod);
              activation.setNegativeLine(true);
              activation.setRefundActivationDate(refundActivationDateInPeriod);
            }

            // Refund of the past prepaid period.
            activations.add(activation);
            
            //Activation of the new period
            activations.add(newPeriodActivation);
            break;
          }
          else //trigger date has not been found yet
          {
            // A new property period with no birthday leaves no charging date, so nothing is
            // activated. If a birthday exists, control falls through so the activation date is
            // still checked against that birthday.
            birthdayDate = (Date)ratingContext.getProperty(getBirthdayPropertyNameId(), newPeriod.getStart());
            if(birthdayDate == null) 
              return; //there is no charging date for the new period
            //No break to verify charging between new period start date and activation date
          }
        }  
        // Ordinary renewal: the activation date is a cycle date, so the cycle following the
        // prepaid periods is charged.
        if (getFrequency().isOccurrence(activationDate, birthdayDate)) {
          periodStart = activationDate;
          for(int i=0;i<getPrepaidPeriods();i++)
          {         
            periodStart = getFrequency().nextOccurrence(periodStart, birthdayDate);
          }
          
          periodStop = getFrequency().nextOccurrence(periodStart, birthdayDate);
          period = newPeriod(periodStart,periodStop, birthdayDate);
          activation = new RecurringRateActivation(this,period,period);
          activations.add(activation);
        }
        break;
      case 2:
        // Subtype 2 needs a scheduled last occurrence. Without one, nothing is activated.
        if (recurringEvent.getLastOccurrenceDate() == null) {
          // This is normally impossible.
          // ATTENTION : if the event was not scheduled, one is unable to bill the activation !!!!
          return;
        }
        Date lastOccurrenceDate = recurringEvent.getLastOccurrenceDate();
        // Attention the recurringEvent.getLastOccurrenceDate() returns the last occurrence 
        // for this scheduled event where a scheduled activation, or a change in a 
        // ChargePlan has already been done
        // In this case the lastActivationDate can be after the current Event Date
        Date date = null;
        // The current event date is used unless a recorded activation is at or after it. In that
        // case the later activation date is the reference.
        if (recurringEvent.getLastActivationDate() == null 
            || recurringEvent.getLastActivationDate().before(event.getDate())) {
          // in this case, we are sure that no one has dealt with the date of the current event.
          date = event.getDate();
        } else {
          date = ((RecurringEvent)event).getLastActivationDate();
        }
        Date lastOccurenceDateOnEvent = lastTriggerDate(date, ratingContext);
        // Only the event whose last occurrence matches the trigger computed from the reference
        // date is handled here. Any other event is ignored.
        if (!lastOccurrenceDate.equals(lastOccurenceDateOnEvent)) {
          return;
        }
        //be sure you have a start date. or check if there is no drigger date before the 'fromDate'
        Date startOffsetDate = getFrequency().isOccurrence(lastActivationDate, birthdayDate)?lastActivationDate:getFrequency().previousOccurrence(lastActivationDate, birthdayDate); 
        Date periodStartDate = getMaxStartDate(ratingContext, activationDate, resumptionDate);
        if(periodStartDate!=null && startOffsetDate.before(periodStartDate))
        {
          startOffsetDate=periodStartDate;
          birthdayDate = (Date)ratingContext.getProperty(getBirthdayPropertyNameId(), periodStartDate);
        }
        // Number of periods to cover from the activation date, always including the prepaid
        // periods. Example with 2 prepaid periods: an offset equal to the activation date gives 3,
        // and an activation date that is itself a cycle date past the offset gives 2.
        int maxBillCycle = 0;
        if (startOffsetDate.after(activationDate)) {
          maxBillCycle = this.countPeriods(activationDate, startOffsetDate, birthdayDate,recurringEvent)+getPrepaidPeriods();
        } else if (startOffsetDate.equals(activationDate)) {
          maxBillCycle = 1+getPrepaidPeriods();
        } else if (getFrequency().isOccurrence(activationDate, birthdayDate)) {
          // ASAP Date equals to the period end Date.
          maxBillCycle = getPrepaidPeriods();   
        } else {
          // ASAP date too late 
          maxBillCycle = 1+getPrepaidPeriods();   
        }
        // Iterate on the maximum bill cycle period.
        periods = periods(activationDate,maxBillCycle,birthdayDate);
        // The refund reference must fall inside a property period that is affected. Otherwise the
        // start date of the period is used as the floor.
        Date minOriginActivationDate = lastTriggerDate(activationDate,ratingContext);
        // The reference date must belong to the affected period 
        // Case prorate reference & negative.
        IRatingContextProvider contextProvider = ratingContext.getRatingContextProvider();
        if (isInNewPeriod(this.getOriginActivationDate(minOriginActivationDate), activationDate, contextProvider, periodStartDate)==null)
          minOriginActivationDate = null;
           
        if(minOriginActivationDate == null
          ||(periodStartDate!=null && minOriginActivationDate.before(periodStartDate)))
          minOriginActivationDate = periodStartDate;
        while (periods.hasNext()) {
          period = periods.next();
          // Partial periods are handled only for proratable rates. A partial period of a
          // non-proratable rate produces no line.
          if (period.isFull() || isProratable()) 
          {
            Period fullPeriod = fullPeriod(period);
            // A negative line is always involved because we bill the activation periods 
            // and the refund until the 'date' and rollover periods with opposite signs.
            // This is equivalent to a cessation.
            RecurringRateActivation newActivation = null;
            Date originActivationDate = getOriginActivationDate(fullPeriod(period));
            
            //MinorginActivationDate used for reference activation.
            if(minOriginActivationDate!=null &&
              originActivationDate.before(minOriginActivationDate))
              originActivationDate = minOriginActivationDate;
            
            if(getProrata()!= null && getProrata().isSplitRefund() && period.isFull() == false) {
              // The beginning of period must not be before the activationDate..
              Period segmentedPeriod = fullPeriod;
              boolean refundNewSegment = true;
              // Split refund for a partial period. When the start date of the period lies strictly
              // inside the full cycle, only the segment from that date onwards is refunded, with
              // the reference date not earlier than that date. When it lies after the whole cycle,
              // no refund line is added and only the positive segment is billed.
              if (periodStartDate != null && periodStartDate.after(fullPeriod.getStart())
                 && periodStartDate.before(fullPeriod.getEnd())) {
                segmentedPeriod = new Period(periodStartDate, fullPeriod.getEnd(), false, fullPeriod.getOrigin());
                originActivationDate = getOriginActivationDate(segmentedPeriod);
                if(minOriginActivationDate!=null &&
                    originActivationDate.before(minOriginActivationDate))
                    originActivationDate = minOriginActivationDate;
                if(originActivationDate.before(periodStartDate))
                  originActivationDate = periodStartDate;
              } 
              else if (periodStartDate != null && periodStartDate.after(fullPeriod.getStart())){
                refundNewSegment = false;
              }
              if (refundNewSegment){
                // The positive line runs from the segment start to the start of the partial
                // period, with the full cycle as reference.
                period = new Period(segmentedPeriod.getStart(), period.getStart(), false, period.getOrigin());
                newActivation = new RecurringRateActivation(this,period,fullPeriod);
                RecurringRateActivation refundActivation = new  RecurringRateActivation(this, segmentedPeriod, fullPeriod);
                refundActivation.setRefundActivationDate(originActivationDate);
                refundActivation.setNegativeLine(true);
                activations.add(refundActivation);
              } 
              else {
                period = new Period(periodStartDate, period.getStart() , false, period.getOrigin());
                newActivation = new RecurringRateActivation(this,period,fullPeriod);
              }
            } else {
              // Without split refund, the partial or full period is billed as a single negative
              // line.
              newActivation = new RecurringRateActivation(this,period,fullPeriod);
              newActivation.setNegativeLine(true);
            }            
            newActivation.setRefundActivationDate(originActivationDate);
            activations.add(newActivation);
          }
        }
        break;
      }        
    } else {// Postpaid
      
    Date startDateOfPeriod = getMaxStartDate(ratingContext, activationDate, resumptionDate);
    switch (recurringEventType) {
      case 0:
        // Postpaid subtype 0 charges only non-proratable rates that have a last activation. The
        // stretch from the cycle start to that activation is removed on a negative line.
        if (lastActivationDate != null && !isProratable()) {
          /* This happens when we stop a recurring contract with a recurring 
           * periodicity where the last charged occurs before the planned 
           * stop date of the event
           * The last occurrence would not be at the stop date of the chrono
           * It may occur also when we stop a recurring sessions contract.
           */ 
                periodStop = lastActivationDate; // == the zero trigger date during which the contract has been stopped 
                periodStart = getFrequency().previousOccurrence(activationDate, fromBirthdayDate);
                if (periodStart.before(periodStop)){
                  // If the last date is after the beginning of a period, we charge
                    // only if the start date of the period is not a cycle date.
                  if(startDateOfPeriod == null || !getFrequency().isOccurrence(startDateOfPeriod, fromBirthdayDate)){
                    period = newPeriod(periodStart, periodStop, fromBirthdayDate);
                    RecurringRateActivation rra = new RecurringRateActivation(this, period, fullPeriod(period));
                    rra.setNegativeLine(true); // The last partial period dates bill can be removed.
                  activations.add(rra);
                  }
                }
          }
        break;
      case 1:
        Date lastTriggerDate = getFrequency().previousOccurrence(activationDate, fromBirthdayDate);

              // The trigger is never earlier than the resumption date, so the resumption date must
              // be non-null in this branch.
              if(lastTriggerDate.before(resumptionDate))
                lastTriggerDate = resumptionDate;
              
              // When the activation date is not a cycle date, billing goes ahead only if a new
              // property period exists and its birthday makes the activation date a cycle date.
              if(getFrequency().isOccurrence(activationDate, fromBirthdayDate)== false)
              {
                IRatingContextProvider contextProvider = ratingContext.getRatingContextProvider();
                
                com.cydatro.chrono.domain.Period<?> p = isInNewPeriod(lastTriggerDate, activationDate, contextProvider, startDateOfPeriod);

                // The activation was already done, and no future activation -> no need to bill.
                if(p==null) { 
                  break;
                }
                else {
                  birthdayDate = (Date)ratingContext.getProperty(getBirthdayPropertyNameId(), lastTriggerDate);
                  if(birthdayDate==null) break;
                  if(getFrequency().isOccurrence(activationDate, birthdayDate)== false) break;
                }
          }
              else // the activation date is a trigger date
              {
                IRatingContextProvider contextProvider = ratingContext.getRatingContextProvider();
                com.cydatro.chrono.domain.Period<?> p = isInNewPeriod(lastTriggerDate, activationDate, contextProvider, startDateOfPeriod);

                // The activation date is a trigger. With a new property period, the segment from
                // the next trigger under the new birthday up to the activation date is billed. If
                // that trigger lies after the next bill date, nothing is billed.
                if(p!=null) {
                  birthdayDate = (Date)ratingContext.getProperty(getBirthdayPropertyNameId(), lastTriggerDate);
                  if(birthdayDate==null) break;
                  periodStart = getFrequency().nextOccurrence(lastTriggerDate, birthdayDate);
                  Date nextBillDate =  getFrequency().nextOccurrence(activationDate, fromBirthdayDate);
                  if(periodStart.after(nextBillDate))
                    break;
                  // Bill the segment from the next trigger date until the activationDate
              periodStop = activationDate;
              period = newPeriod(periodStart, periodStop, fromBirthdayDate);
              activations.add(new RecurringRateActivation(this, period, fullPeriod(period)));
                  break;
          }
        }
              // Charge the segment from the last trigger to the activationDate.
        periodStop = activationDate;
              periodStart =  getFrequency().previousOccurrence(periodStop, birthdayDate);
              
              if(periodStart.before(resumptionDate))
                periodStart = resumptionDate;
              boolean refundPeriodSegment = false;
              if (startDateOfPeriod != null && periodStart.before(startDateOfPeriod))
              {
                periodStart = startDateOfPeriod;
            refundPeriodSegment = true;
              }
              period = newPeriod(periodStart, periodStop, birthdayDate);
            RecurringRateActivation ra = new RecurringRateActivation(this, period, fullPeriod(period));
          if (refundPeriodSegment) { 
            // New activation between the resumption date and the activation date.
            // This is almost refund for partial period and no negative line.
            ra.setRefundActivationDate(periodStart);
          }
        activations.add(ra);     

        break;
      case 2:

        // Unlike the prepaid branch, postpaid subtype 2 bills only when no last occurrence is set.
        if (recurringEvent.getLastOccurrenceDate() != null) {
          // This is normally impossible
          // ATTENTION : if event was not scheduled, we do not bill the activation...
          return;
        }
        //be sure you have a start date. or check if there is no drigger date before the 'fromDate'
        Date startOffsetDate = getFrequency().isOccurrence(lastActivationDate, birthdayDate)?lastActivationDate:getFrequency().previousOccurrence(lastActivationDate, birthdayDate); 
        // An offset before the activation date bills one segment ending at the activation date. A
        // partial or clamped segment takes its own end as the reference date.
        if (startOffsetDate.before(activationDate)) {
          periodStop = activationDate;
          periodStart = getFrequency().previousOccurrence(periodStop, birthdayDate);
          boolean refundSegmentStartPeriod = false;
          if (startDateOfPeriod != null && periodStart.before(startDateOfPeriod))
          {
            periodStart = startDateOfPeriod;
                refundSegmentStartPeriod = true; 
          }
          period = newPeriod(periodStart, periodStop, birthdayDate);
          RecurringRateActivation periodActivation = new RecurringRateActivation(this, period, fullPeriod(period));
          if (refundSegmentStartPeriod || period.isFull()==false) {
            periodActivation.setRefundActivationDate(period.getEnd()); // this is almost reference date
          }
          activations.add(periodActivation);
        }
        else if (startOffsetDate.after(activationDate))
        {
          // With an offset after the activation date, each cycle up to the offset is billed,
          // skipping periods that end after the charge's last activation date.
          Date chargeLastActivationDate = ratingContext.getRatingContextProvider().getLastActivationDate();
          periods = periods(activationDate,startOffsetDate,birthdayDate);
          while (periods.hasNext()) {
            period = periods.next();
            if(period.isFull() || isProratable()) 
            {
              if(chargeLastActivationDate!= null && period.getEnd() != null && period.getEnd().after(chargeLastActivationDate)){
                // The period has already been billed.
                continue;
              }
              
              Period fullPeriod = fullPeriod(period);
              // A negative line is always involved because we bill the activation periods 
              // and the refund until the 'date' and rollover periods with opposite signs.
              // This is equivalent to a cessation.
              RecurringRateActivation activation = null;
              Date originActivationDate = getOriginActivationDate(fullPeriod(period));
              if(startDateOfPeriod != null && originActivationDate != null && originActivationDate.before(startDateOfPeriod))
                originActivationDate = startDateOfPeriod;

              // Split refund refunds the whole cycle on a negative line and bills the segment
              // before the partial period positively. Otherwise the period is a single negative
              // line.
              if(getProrata()!= null && getProrata().isSplitRefund() && period.isFull() == false) {
                // The beginning of period must not be before the activationDate..
                period = new Period(fullPeriod.getStart(), period.getStart(), false, period.getOrigin());
                activation = new RecurringRateActivation(this,period,fullPeriod);
                // Refund Line of period
                RecurringRateActivation refundActivation = new  RecurringRateActivation(this, fullPeriod, fullPeriod);
                refundActivation.setRefundActivationDate(originActivationDate);
                refundActivation.setNegativeLine(true);
                activations.add(refundActivation);
              } 
              else {
                activation = new RecurringRateActivation(this,period,fullPeriod);
                activation.setNegativeLine(true);
              }
                              
              activations.add(activation);
            }
          }
        }
        break;
      }
    }
  }

  /**
  * Retrieve the line start date to prorate.
  *
  * Returns the resumption date before the end date if any, otherwise the effective date
  * if it is before the end date and after the given date, otherwise the given date.
  *
  */
  private Date getMaxStartDate(RatingContext ratingContext, Date endDate, Date lastActivationDate)
  {
    if(ratingContext != null && endDate!=null && ratingContext.getRatingContextProvider() != null) {
      IRatingContextProvider contextProvider = ratingContext.getRatingContextProvider();
      Date start = contextProvider.getResumptionDate(endDate);     
      if(start != null && start.before(endDate))
        return start;
      if(contextProvider.getEffectiveDate()!= null && 
          (contextProvider.getEffectiveDate().before(endDate)) &&
          (lastActivationDate == null || contextProvider.getEffectiveDate().after(lastActivationDate)))
        return contextProvider.getEffectiveDate();
    }     
    return lastActivationDate;
  }

  private com.cydatro.chrono.domain.Period<?> isInNewPeriod(Date lastPeriodStop, Date date, IRatingContextProvider contextProvider, Date estimatedResumptionDate)
  {
    return isInNewPeriod(lastPeriodStop, date, contextProvider,null, estimatedResumptionDate);
  }
  
  /**
   * Returns the property period in which the first trigger after lastPeriodStop falls, or null if
   * none is found. The walk starts at the later of lastPeriodStop and estimatedResumptionDate, so
   * estimatedResumptionDate must not be null. Each candidate uses the birthday valid at the start
   * of its own property period.
   */
  private com.cydatro.chrono.domain.Period<?> isInNewPeriod(Date lastPeriodStop, Date date, IRatingContextProvider contextProvider,Date lastActivationDate, Date estimatedResumptionDate)
  {
    if (contextProvider == null) return null;
    
    DetailCategory category = this.getBirthdayPropertyNameId().getCategory();
    List<com.cydatro.chrono.domain.Period<?>> AllEndPeriod = new ArrayList<com.cydatro.chrono.domain.Period<?>>();
    
    com.cydatro.chrono.domain.Period<?> currentPeriod = new com.cydatro.chrono.domain.Period<Object>(null,lastPeriodStop,(Date)null);
    if(estimatedResumptionDate.after(lastPeriodStop))
      currentPeriod = new com.cydatro.chrono.domain.Period<Object>(null,estimatedResumptionDate,(Date)null);
    
    do
    {
      currentPeriod = contextProvider.getPropertyPeriod(currentPeriod.getEnd(),category);
      if(currentPeriod == null) break;      
      // Periods ending on the expiration, cancellation or suspension date are given an open end,
      // which stops the walk. This changes the period object returned by the provider.
      if(isEndDate(contextProvider,currentPeriod.getEnd()))
        currentPeriod.setEnd(null);
      AllEndPeriod.add(currentPeriod);  
    }  
    while (currentPeriod.getEnd()!= null && currentPeriod.getEnd().after(date)==false);

    Date nextZeroTrigger = null;
    currentPeriod=null;

    for (com.cydatro.chrono.domain.Period<?> period : AllEndPeriod) 
    {
      nextZeroTrigger = nextTriggerDate(lastPeriodStop, contextProvider.getRatingContext(), (period.getStart()==null)?lastPeriodStop:period.getStart());
      // Skips a property period when it starts after its own next trigger, when there is no
      // trigger, when the trigger is not after lastPeriodStop, or when the trigger equals the date
      // under test.
      if((nextZeroTrigger != null && period.getStart()!=null &&  period.getStart().after(nextZeroTrigger)) ||
          (nextZeroTrigger == null || nextZeroTrigger.after(lastPeriodStop)==false || date.compareTo(nextZeroTrigger)==0))
        continue;
      if(lastActivationDate != null && contextProvider.getRatingContext() != null && period.getStart()!=null)
      {
        // A trigger after the last activation may belong to a period that was already charged. The
        // search is repeated from the previous trigger, but only if that trigger falls between the
        // resumption estimate and both lastPeriodStop and the last activation.
        if(nextZeroTrigger.after(lastActivationDate)==true) // we don't need to rebill activated periods !!!!
        {      
          nextZeroTrigger = lastTriggerDate(nextZeroTrigger, contextProvider.getRatingContext(), period.getStart());
          //Check again if it's not an already activated period
          if(nextZeroTrigger != null && lastPeriodStop != null && nextZeroTrigger.before(lastPeriodStop) && nextZeroTrigger.before(lastActivationDate) && nextZeroTrigger.after(estimatedResumptionDate))
          {
            currentPeriod = this.isInNewPeriod(nextZeroTrigger, period.getStart(), contextProvider,lastActivationDate, estimatedResumptionDate);
            if(currentPeriod!=null) return currentPeriod;
          }
        }
        // A property period that began after the last activation is replaced by the property
        // period in force at the last activation date, when the provider has one.
        if(period.getStart().after(lastActivationDate))
        {
          currentPeriod = contextProvider.getPropertyPeriod(lastActivationDate,category);
          if(currentPeriod!=null) return currentPeriod;
        }
      }       
      return period;
    }

    return null;
  }  
  
  @Override
  public void rate(RateActivation activation, RatingContext ratingContext, ILineItem lineItem) throws InvalidRatingContextException {
    // The prepaid type property is visible only while the rate component runs. It is removed
    // afterwards so it does not leak into other rates.
    if (isPrepaid()) {
      ratingContext.setProperty(RECURRING_PREPAID_TYPE_PROPERTY, (prepaidPeriods>0)?"prepaid_period":"no_prepaid_period");
    }
    try {
      getRateComponent().rate(ratingContext, lineItem);
    } catch (InvalidRatingContextException irce) {
      throw irce.stackError(ChargingPlanErrors.newError00002(getName()));
    } finally {
      if (isPrepaid()) {
        ratingContext.unsetProperty(RECURRING_PREPAID_TYPE_PROPERTY);
      }
    }
    // (this) Rating Entity can not manage amount with no currency.
    // Thus no prorating if amount is null.
    if (lineItem.getTotalAmount() == null) {
      return;
    }
    // Prorating does not apply to Propagated charges.
    if (isPropagatedEvent()) {
      return;
    }
    RecurringRateActivation recurringActivation = (RecurringRateActivation)activation;
    Period period = recurringActivation.getPeriod();
    // The sign is inverted before prorating, so the prorata works on the negated amounts.
    if (recurringActivation.isNegativeLine()) {
      for (ILineItem li : lineItem.getSubLineItems()) {
        li.setAmount(li.getAmount().negate());
      }
    }
    if (recurringActivation.isProratable()) {
      Period refPeriod = recurringActivation.getRefPeriod();
      for (ILineItem subLineItem : lineItem.getSubLineItems()) {
        Money money =subLineItem.getAmount();
        Date resumptionDate = null;
        // Split refund Logic
        if (recurringActivation.isNegativeLine() || recurringActivation.isSplitRefund()) {
          resumptionDate = ratingContext.getRatingContextProvider().getResumptionDate(period.getEnd());
          // If there is no resumption date, use the effective date.
          if (resumptionDate == null) {
            resumptionDate = ratingContext.getRatingContextProvider().getEffectiveDate();
          }
        }
        BigDecimal proratedAmount = getProrata().prorate(
            money.getAmount(), 
            refPeriod.getStart(),
            refPeriod.getEnd(),
            period.getStart(),
            period.getEnd(),
            resumptionDate,
            recurringActivation.isNegativeLine() || recurringActivation.isSplitRefund());
        // The prorated amount is rounded to the transaction precision of its currency with the
        // context's rounding mode.
        proratedAmount = proratedAmount.setScale(
            ratingContext.getTransactionPrecision(money.getCurrency(), proratedAmount.scale()),
            Money.convertRounding(ratingContext.getTransactionRoundingMode()));
        subLineItem.setAmount(new Money(proratedAmount, money.getCurrency()));
      }
    }
  }

  /**
   * Widens a partial period to the cycle boundaries that enclose it, using the period's own
   * origin. A period that is already full is returned as the same instance.
   */
  private Period fullPeriod(Period period) {
    if (period.isFull()) {
      return period;
    }
    Date start = getFrequency().
      isOccurrence(period.getStart(), period.getOrigin())?
          period.getStart():getFrequency().
        previousOccurrence(period.getStart(), period.getOrigin());
    Date end = getFrequency().
      isOccurrence(period.getEnd(), period.getOrigin())?
          period.getEnd():getFrequency().
        nextOccurrence(period.getEnd(), period.getOrigin());
    return newPeriod(start, end, period.getOrigin());
  }

  /**
   * Builds exactly 'number' consecutive cycles from 'from'. The first cycle is partial when 'from'
   * is not a cycle date. A number of zero or less gives an empty iterator.
   */
  private Iterator<Period> periods(Date from, int number, Date origin) {
    List<Period> periods = new ArrayList<Period>();
    Date start = from;
    Date end;
    for (int i= 0; i < number; i++) {
      end = getFrequency().nextOccurrence(start, origin);
      periods.add(newPeriod(start, end, origin));
      start = end;
    }
    return periods.iterator();
  }

  /**
   * Builds only the cycles whose end is not after 'to'. If the first end is already after 'to',
   * the iterator is empty.
   */
  private Iterator<Period> periods(Date from, Date to, Date origin) {
    List<Period> periods = new ArrayList<Period>();
    Date start = from;
    Date end = getFrequency().nextOccurrence(start, origin);
    while (!end.after(to)) {
      periods.add(newPeriod(start, end, origin));
      start = end;
      end = getFrequency().nextOccurrence(start, origin);
    }
    return periods.iterator();
  }

  /**
   * Counts the cycles whose end is not after 'to'. One extra cycle is counted up front when the
   * rate is not proratable, has prepaid periods, or is the last stop event with 'from' not on a
   * cycle boundary. The && binds tighter than the ||, so the boundary check applies only to the
   * last-stop case. Example: prorated, no prepaid periods, and two whole cycles fit before 'to',
   * gives 2.
   */
  private int countPeriods(Date from, Date to, Date origin, RecurringEvent recurringEvent) {
    Date start = from;
    Date end = getFrequency().nextOccurrence(start, origin);
    int count = 0;
    if (!proratable || getPrepaidPeriods() > 0 || recurringEvent.isLastRecurringStopEventInPricePlanChrono() && !getFrequency().previousOccurrence(end, origin).equals(from)) {
      // we include the current period in iteration
      // either if it is prepaid period or if it is the last stop event.
      // In this case we do not charge for negative partial period 
      count++;
    }
    while (!end.after(to)) {
      count++;
      start = end;
      end = getFrequency().nextOccurrence(start, origin);
    }
    return count;
  }

  private Date getOriginActivationDate(Period period) {
    return getOriginActivationDate(period.getStart());
  }
  
  /**
   * Moves the start back by the prepaid periods, one calendar unit per period, chosen by the
   * frequency type: type 0 is days, type 1 is weeks of 7 days, type 2 is months and type 3 is
   * years. Any other type, or fewer than one prepaid period, returns the start unchanged. With 2
   * prepaid periods and type 1, the result is 14 days before the start.
   */
  private Date getOriginActivationDate(Date start) {
    Calendar cal = CalendarFactory.getCalendar();
    cal.setTime(start);
    int nbPeriod = getPrepaidPeriods();
    RecurringDateEntity rde = getFrequency();
    int typePeriod = rde.getType();
    if (nbPeriod < 1) {
      return start;
    }
    switch (typePeriod) {
      
      case 0:
        cal.add(Calendar.DAY_OF_MONTH,
            - nbPeriod);
        break;
      case 1:
        cal.add(Calendar.DAY_OF_MONTH, 
            - (nbPeriod * 7));
        break;
      case 2:
        cal.add(Calendar.MONTH,
            - nbPeriod);
        break;
      case 3:
        cal.add(Calendar.YEAR, 
            - nbPeriod);
        break;
    }
    return cal.getTime();
  }

  /**
   * Determines if a date found is an expected end date relative to the Updates of the Billing Chrono.
   *  
   * @param contextProvider
   * @param date
   * @return True is the end of the period is a specific Date
   */
  private boolean isEndDate(IRatingContextProvider contextProvider, Date date)
  {
    // True when the date equals the expiration, cancellation or suspension date of the provider.
    return ((contextProvider.getExpirationDate() != null && contextProvider.getExpirationDate().equals(date)) ||
                (contextProvider.getCancellationDate() != null && contextProvider.getCancellationDate().equals(date)) ||
                (contextProvider.getSuspensionDate() != null && contextProvider.getSuspensionDate().equals(date)));
  }
  
  /**
   * A period is full only when both bounds are cycle dates relative to the origin.
   */
  private Period newPeriod(Date start, Date end, Date origin) {
    return new Period(start, end, 
        getFrequency().isOccurrence(start,origin) &&
        getFrequency().isOccurrence(end,origin),
        origin);
  }
}
