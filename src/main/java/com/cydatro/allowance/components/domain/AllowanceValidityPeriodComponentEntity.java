/*
 * Adjusts the validity period of the allowance held by the session's allowance manager, then hands
 * rating to the first child rate component. The setters resolve three configured context property
 * names (start, end and extended end) to global property descriptions, and an empty name sets the
 * matching keep flag instead. On a session confirmation, selfRate sets the start and/or end date
 * if the allowance is not yet activated, and otherwise only extends the end. updateValidityPeriod
 * merges the dates, writes them into the period and into the allowance start and end context
 * properties, and the manager then stores the modified allowance.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowanceValidityPeriodComponentModel;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.allowance.domain.IAllowanceManager;
import com.cydatro.allowance.domain.InvalidAllowanceException;
import com.cydatro.chrono.domain.Period;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.IRatingContextProvider;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.SessionRateComponentEntity;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.util.Utilities;

import java.util.Date;

/**
 * A rate component which modifies a subscription allowance's validity period and
 * then forwards rating to its rate component.
 */
public class AllowanceValidityPeriodComponentEntity extends SessionRateComponentEntity {
	
	
	//////////////////////////////////////////////////////////////////////////////
	//Member variables

	private String startDateProperty;
	private String endDateProperty;
	private String extendedToEndDateProperty;
	private GlobalPropertyDescription startDatePropertyId;
	private GlobalPropertyDescription endDatePropertyId;
	private GlobalPropertyDescription extendedToEndDatePropertyId;
	
	private boolean keepStartDateProperty;
	private boolean keepEndDateProperty;
	private boolean keepExtendedToEndDateProperty;

	
	//////////////////////////////////////////////////////////////////////////////
	//Getters/Setters 

	public String getStartDateProperty() {
		return this.startDateProperty;
	}

	/**
	 * An empty name sets the keep flag, so selfRate never reads a start date. A non-empty name is
	 * resolved here, and selfRate reads that description. An empty name leaves any earlier
	 * description in place, but the keep flag stops it being read.
	 */
	public void setStartDateProperty(String name) {
		this.startDateProperty = name;
		keepStartDateProperty = false;
		if (Utilities.isEmpty(name)) {
		    keepStartDateProperty = true;
		} else {
		    this.startDatePropertyId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
		}
	}
	
	public String getEndDateProperty() {
		return this.endDateProperty;
	}

	/**
	 * Follows the same rule as the start setter: an empty name means the current end date is kept
	 * when the allowance is first set up.
	 */
	public void setEndDateProperty(String name) {
		this.endDateProperty = name;
		keepEndDateProperty = false;
        if (Utilities.isEmpty(name)) {
            keepEndDateProperty = true;
        } else {
            this.endDatePropertyId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
        }
	}
	
	public String getExtendedToEndDateProperty() {
		return this.extendedToEndDateProperty;
	}

	/**
	 * An empty name means an already activated allowance is never extended. Otherwise the resolved
	 * description supplies the new end date on the extension path.
	 */
	public void setExtendedToEndDateProperty(String name) {
		this.extendedToEndDateProperty = name;
		keepExtendedToEndDateProperty = false;
        if (Utilities.isEmpty(name)) {
            keepExtendedToEndDateProperty = true;
        } else {
            this.extendedToEndDatePropertyId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
        }
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//Helpers
	
    private final Date getValidityDate(RatingContext rc, GlobalPropertyDescription propertyId)
		throws InvalidRatingContextException {
		// Reads the date stored in the rating context under the resolved description, passing null
		// as the middle argument.
		return getDatePropertyValue(rc, null, propertyId);
	}
    
	/**
	 * A keep flag or a null new date keeps the current value. A new end earlier than the current
	 * end is also ignored, so the end never moves earlier, while the start can move either way.
	 * Example: for a period 1 Mar to 30 Jun, a new end of 31 May leaves 30 Jun. If a new start of
	 * 1 Jul is added, start is not before end, so the end becomes 1 Jul.
	 */
	public final static <T> void updateValidityPeriod(Period<T> validityPeriod,
			boolean keepStartDate, Date newStartDate,
			boolean keepEndDate, Date newEndDate,
			RatingContext ratingContext) throws InvalidRatingContextException {
		
		Date startDate = newStartDate;
		Date endDate = newEndDate;
		
		//first, compute new start and end dates
		if (keepStartDate || newStartDate == null) {
			//keep current values 
			startDate = validityPeriod.getStart();
		} 
		
		if (keepEndDate || newEndDate == null) {
			//keep current values
			endDate = validityPeriod.getEnd();
		} else if (validityPeriod.getEnd() != null && validityPeriod.getEnd().after(newEndDate)) {
				endDate = validityPeriod.getEnd();
		}
		
		//second, make sure that start is not after end
		if (startDate != null && endDate != null && !startDate.before(endDate)) {
			//new values won't work
			endDate = startDate;
		}
		
		//now that new dates are OK, update
		validityPeriod.setStart(startDate);
		validityPeriod.setEnd(endDate);
 
        // The final dates are published even when they were kept unchanged, and a null date is
        // written as null.
        ratingContext.setProperty(ALLOWANCE_START_DATE_PROPERTY, startDate);
		ratingContext.setProperty(ALLOWANCE_END_DATE_PROPERTY, endDate);
	}
	
	private final void selfRate(RatingContext rc, ILineItem lineItem)
		throws InvalidRatingContextException {
		
		// Exits before any null checks when all three names were empty, because no path could
		// change a date.
		if (keepStartDateProperty && keepEndDateProperty && keepExtendedToEndDateProperty) {
			//nothing to do if must keep all existing dates!
			return;
		}
		
		// Each missing piece (context, confirmation, provider, manager, allowance) skips the
		// update silently rather than failing rating.
		if (rc == null) { return; }
		if (!isSessionConfirmation(rc)) { return; }
		IRatingContextProvider rcp = rc.getRatingContextProvider();
		if (rcp == null) { return; }
		IAllowanceManager manager = rcp.getAllowanceManager();
		if (manager == null) { return; }
		
		try {
			IAllowance allowance = manager.getAllowance();
			if (allowance == null) { return; }
			Date lastActivationDate = allowance.getLastActivationDate();
			Period<IAllowance> validityPeriod = allowance.getValidityPeriod();
			
			// An allowance with no recorded activation is treated as activated from its start when
			// isActivateAllowance is true and the context date is on or after the start. Example:
			// start 1 Mar and context date 5 Mar take the extension branch instead of resetting
			// both dates.
			if (lastActivationDate == null && validityPeriod.getStart() != null
					&& rc.getDate() != null && !rc.getDate().before(validityPeriod.getStart())
					&& allowance.isActivateAllowance()) {
			    //the allowance is activated when the validity period 
			    //starts and the rating context date is equal or later
				lastActivationDate = validityPeriod.getStart();
			}

			if (lastActivationDate == null) {
				//subscription has not been activated yet, so
				//I'm going to set both start and end dates
			    
                //nothing to do if must keep both existing dates!
                if (keepStartDateProperty && keepEndDateProperty) {
                    return;
                }
                
				// A kept date is passed as null, which updateValidityPeriod also treats as keep.
				Date startDate = (keepStartDateProperty ? null : getValidityDate(rc, startDatePropertyId));
				Date endDate = (keepEndDateProperty ? null : getValidityDate(rc, endDatePropertyId));
				updateValidityPeriod(validityPeriod, keepStartDateProperty, startDate, keepEndDateProperty, endDate, rc);
				
				manager.modifyAllowance(allowance);
				
			} else if (!keepExtendedToEndDateProperty) {
				
				//already activated, so I'm going to extend the end date
				Date endDate = getValidityDate(rc, extendedToEndDatePropertyId);
				// The start is always kept here. Because updateValidityPeriod ignores an earlier
				// end, this branch can only lengthen the period.
				updateValidityPeriod(validityPeriod, true, null, false, endDate, rc);
				manager.modifyAllowance(allowance);
			}
			
		} catch (InvalidAllowanceException e) {
			// Allowance failures surface to the rating engine as a BAD_CONFIGURATION rating error
			// that carries the original message.
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, e.getMessage());
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//Implementation of RateComponent
	
    @Override
	public void rate(RatingContext rc, ILineItem lineItem)
		throws InvalidRatingContextException {
		
		// The allowance is updated before the child rates, so the child already sees the new
		// allowance start and end properties. Only the first child component is rated, so at least
		// one must be configured.
		selfRate(rc, lineItem);
		getRateComponents().get(0).rate(rc, lineItem);
	}

	//////////////////////////////////////////////////////////////////////////////
	//Implementation of AbstractPnRComponent
	
    @Override
	public void initialize(XMLMarshallable initializationModel,
			IEmptyComponentBuilder bb)
			throws InvalidInitializationException {
		
		// The cast runs before super.initialize, so a model of another type fails with
		// ClassCastException. The setters run afterwards, so the keep flags always reflect the
		// model's names.
		AllowanceValidityPeriodComponentModel avpm = (AllowanceValidityPeriodComponentModel)initializationModel;
		super.initialize(initializationModel, bb);
		setStartDateProperty(avpm.getStartDateProperty());
		setEndDateProperty(avpm.getEndDateProperty());
		setExtendedToEndDateProperty(avpm.getExtendedToEndDateProperty());
	}

	@Override
	public XMLMarshallable export() {
		// Exports the raw names rather than the resolved descriptions, so empty names round-trip
		// and are turned back into keep flags on initialize.
		AllowanceValidityPeriodComponentModel avpcm = new AllowanceValidityPeriodComponentModel(
				getStartDateProperty(), getEndDateProperty(), getExtendedToEndDateProperty());
		super.export(avpcm);
		return avpcm;
	}

    public GlobalPropertyDescription getStartDatePropertyId() {
        return startDatePropertyId;
    }

    public GlobalPropertyDescription getEndDatePropertyId() {
        return endDatePropertyId;
    }

    public GlobalPropertyDescription getExtendedToEndDatePropertyId() {
        return extendedToEndDatePropertyId;
    }

    /**
     * These descriptions are resolved once, when the class loads, and are the targets written by
     * updateValidityPeriod.
     */
    private static GlobalPropertyDescription ALLOWANCE_START_DATE_PROPERTY = 
        PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("allowance_start_date",DetailCategory.DEFAULT);

    private static GlobalPropertyDescription ALLOWANCE_END_DATE_PROPERTY = 
        PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName("allowance_end_date",DetailCategory.DEFAULT);
	
}
