/*
 * A chargeable recurring event of sub-type START, NORMAL or STOP that carries its resumption,
 * event, last activation and price plan dates. During rating it publishes its date as the
 * activation_date property of the rating context, and cleanRatingContext removes it again.
 */
package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.DetailCategory;

import java.util.Date;

public class RecurringEvent extends ChargeableEvent {
    /**
     * Starts true and can only be cleared, through setNotLastRecurringStopEventInPricePlanChrono;
     * nothing sets it back.
     */
    private boolean isLastRecurringStopEventInPricePlanChrono = true;
    
    public static final int START = 0;
    public static final int NORMAL = 1;
    public static final int STOP = 2;
    
    /**
     * Meant to hold one of START, NORMAL or STOP, but the constructor does not check the value.
     */
    private int subType;
    private Date resumptionDate;
    private Date date;
    private Date lastActivationDate;
    private Date pricePlanDate;
    private Date lastOccurrenceDate;

    public RecurringEvent(
        int subtype,
        Date resumptionDate,
        Date date, 
        Date lastActivationDate
    ) {
        super();
        this.subType = subtype;
        this.resumptionDate = resumptionDate;
        this.date = date;
        this.lastActivationDate = lastActivationDate;
    }
    public int getSubType() {
        return this.subType;
    }
    public Date getResumptionDate() {
        return this.resumptionDate;
    }
    public Date getDate() {
        return this.date;
    }
    public Date getLastActivationDate() {
        return this.lastActivationDate;
    }
    /**
     * Fixed type code 1 for every instance, whatever its subType.
     */
    public int getType() {
        return 1;
    }
    public void setPricePlanDate(Date pricePlanDate) {
        this.pricePlanDate = pricePlanDate;
    }
    public Date getPricePlanDate() {
        return this.pricePlanDate;
    }
    public void setNotLastRecurringStopEventInPricePlanChrono() {
        this.isLastRecurringStopEventInPricePlanChrono = false;
    }
    public boolean isLastRecurringStopEventInPricePlanChrono() {
        return this.isLastRecurringStopEventInPricePlanChrono;
    }
    
    public Date getLastOccurrenceDate() {
        return this.lastOccurrenceDate;
    }
    public void setLastOccurrenceDate(Date lastOccurrenceDate) {
        this.lastOccurrenceDate = lastOccurrenceDate;
    }
    
    /**
     * Does nothing for a null context or a null date; otherwise sets the property to this event's
     * date.
     */
    @Override
    public void updateRatingContext(RatingContext ratingContext){
        if(ratingContext == null){
            return;
        }
        
        if(date != null) {
            ratingContext.setProperty(ACTIVATION_DATE_PROPERTY, date);
        } 
    }
    /**
     * Unsets the property only under the same non-null date condition as updateRatingContext, so
     * the two calls add and remove it as a pair.
     */
    @Override
    public void cleanRatingContext(RatingContext ratingContext){
        if(ratingContext == null){
            return;
        }
        
        if(date != null) {
                ratingContext.unsetProperty(ACTIVATION_DATE_PROPERTY);
        } 
    }
    
    /**
     * Resolved once, when the class loads, from its short name under the default detail category.
     */
    private static PropertyGlobalContext.GlobalPropertyDescription ACTIVATION_DATE_PROPERTY =
    PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("activation_date", DetailCategory.DEFAULT);
    
}
