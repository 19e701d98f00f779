/*
 * A rating state whose session check always returns false.
 */
package com.cydatro.pnr.domain;

public class RatingState {	
	public boolean isSession() {
		return false;
	}
}
