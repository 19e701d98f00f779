/*
 * Wraps one rate with a negative-line flag; updateMap does nothing, cleanMap drops COMPUTED
 * details from the rating context, and getPricePlanForRefund returns null.
 */
package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.DetailCategory;

public class RateActivation {
	
	private RateEntity rate;
	private boolean negativeLine;

	public RateActivation(RateEntity rate) {
		super();
		this.rate = rate;
	}

	public RateEntity getRate() {
		return rate;
	}
	
	public void setNegativeLine(boolean negativeLine) {
		this.negativeLine = negativeLine;
	}
	
	public boolean isNegativeLine() {
		return this.negativeLine;
	}
	
	public void updateMap(RatingContext ratingContext) {
	}
	
	public void cleanMap(RatingContext ratingContext) {
		// A null context is ignored.
		if (ratingContext!=null) {
			ratingContext.cleanCategory(DetailCategory.COMPUTED);
		}
	}
	
	public PricePlanEntity getPricePlanForRefund(IRatingContextProvider ratingContextProvider) {
		return null;	
	}

}
