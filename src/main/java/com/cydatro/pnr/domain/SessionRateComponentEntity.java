package com.cydatro.pnr.domain;

public abstract class SessionRateComponentEntity extends RateComponentEntity {

	/**
	 * Null when the context has no rating state or it is not a session; ratingContext must be
	 * non-null.
	 */
	protected SessionState getSessionState(RatingContext ratingContext) {
		RatingState rs = ratingContext.getRatingState();
		return rs != null && rs.isSession() ? (SessionState) rs : null;
	}
	
	/**
	 * @return true if no session state or if in confirmation state 
	 */
	protected boolean isSessionConfirmation(RatingContext ratingContext) {
		SessionState ss = getSessionState(ratingContext);
		return ss == null ? true : ss.isConfirmation(); 
	}
}
