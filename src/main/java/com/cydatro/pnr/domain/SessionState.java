/*
 * Represents a session rating state as one of three shared instances: reservation, confirmation or
 * cancellation. Callers test isSession on a RatingState before casting to this type and then query
 * which phase applies.
 */
package com.cydatro.pnr.domain;

/**
 * Session rating state: reservation, confirmation or cancellation.
 */
public class SessionState extends RatingState {
	
	private enum State {RESERVATION, CONFIRMATION, CANCELLATION};
	private final State state;
	
	/**
	 * The private constructor plus the three static instances make each state a singleton, so
	 * there is exactly one object per phase.
	 */
	private SessionState(State state) {
		this.state = state;
	}
	
	private static final SessionState reservationState = new SessionState(State.RESERVATION);
	private static final SessionState confirmationState = new SessionState(State.CONFIRMATION);
	private static final SessionState cancellationState = new SessionState(State.CANCELLATION);
	
	public static SessionState reservationState() {
		return reservationState;
	}
	public static SessionState confirmationState() {
		return confirmationState;
	}
	public static SessionState cancellationState() {
		return cancellationState;
	}	
	
	@Override
	public boolean isSession() {
		return true;
	}
	
	public boolean isReservation() {
		return state == State.RESERVATION;
	}
	
	public boolean isConfirmation() {
		return state == State.CONFIRMATION;		
	}
	
	public boolean isCancellation() {
		return state == State.CANCELLATION;
	}
}
