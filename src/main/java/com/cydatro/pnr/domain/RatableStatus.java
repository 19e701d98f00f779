/*
 * Six fixed status values, from never activated to suspended.
 */
package com.cydatro.pnr.domain;

public enum RatableStatus {
	NEVER_ACTIVATED,
	ACTIVE,
	CANCELLED, 
	EARLY_CANCELLED, 
	EXPIRED, 
	SUSPENDED
}
