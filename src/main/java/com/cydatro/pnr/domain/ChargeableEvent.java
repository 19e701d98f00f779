package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.ChargeableItem;

import java.util.Date;

/**
 * Base of events given to rating. getType returns one of the four constants below, and rate
 * entities check it before casting to a subclass.
 */
public abstract class ChargeableEvent {

	/**
	 * A short constant for event of USAGE type
	 */
	public final static int USAGE = 0;
	
	/**
	 * A short constant for event of RECURRING type
	 */
	public final static int RECURRING = 1;
	
	/**
	 * A short constant for event of ONESHOT type
	 */
	public final static int ONESHOT = 2;
	
	/**
	 * A short constant for event of ACCOUNT type
	 */
	public final static int ACCOUNT_EVENT = 3;
	
	/**
	 * returns the chargeable event type
	 * @return the chargeable event type
	 */
	public abstract int getType();
	
	/**
	 * get an event date
	 * @return the date associated with this event. Method for READ-ONLY purpose.
	 */
	public abstract Date getDate();

	/**
	 * False unless setPropagated was called.
	 */
	public boolean isPropagated() {  
	    return propagated;  
	}  

	public void setPropagated(boolean propagated) {  
	    this.propagated = propagated;  
	}  

	/**
	 * Null unless a subclass sets it, as BaseUsageEvent's three-argument constructor does.
	 */
	public Long getTransactionSetID() {
		return transactionSetID;
	}

	/**
	 * returns a usage related chargeable item in case of a usage event. For other type of
	 * events it should return null. 
	 * @return a usage chargeable item
	 */
	public ChargeableItem getChargeableItem() {
		// BaseUsageEvent overrides this to return its item.
		return null;
	}

	/**
	 * maps content of chargeable event to structure to include in the rating process
	 * It is used by rating engine to map eventual auxiliary information attached to event
	 * during allowance management. It is interesting to note that usage event (pure usage
	 * event or allowance event) will put here also its chargeable item
	 * @param ratingContext a structure used by rating engine to map needed data
	 * for the rating process on a saved event
	 */
	public abstract void updateRatingContext(RatingContext ratingContext);

	/**
	 * maps content of chargeable event from a ratingContext
	 * It is used to unmap rating context information to obtain a clean rating context
	 * at the end of the rating phase on an event
	 * @param ratingContext a structure used by rating engine to map needed data
	 * for the rating process on a saved event
	 */
	public abstract void cleanRatingContext(RatingContext ratingContext);

	protected Long transactionSetID = null;

	private boolean propagated;  

}
