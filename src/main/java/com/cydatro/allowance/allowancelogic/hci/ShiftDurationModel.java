package com.cydatro.allowance.allowancelogic.hci;

import com.cydatro.pnr.hci.DurationModel;
import com.cydatro.util.UnitOfTime;

/**
 * Model for allowance shifting duration.
 */
public class ShiftDurationModel extends DurationModel
{
	/**
	 * Get the authorized unit of times.
	 * @return The authorized unit of times.
	 */
	public static UnitOfTime[] getAuthorizedUnitOfTime()
	{
		// Returns the shared array itself, so writing into it changes the allowed units for every
		// caller.
		return authorizedUnitOfTime;
	}
	
	/**
	 * The authorized unit of times for shifting duration.
	 * Units of time for which the shifting duration is non-determinist (like a month) are not authorized.
	 */
	private static final UnitOfTime[] authorizedUnitOfTime = {
		UnitOfTime.SECOND,
		UnitOfTime.MINUTE,
		UnitOfTime.HOUR,
		UnitOfTime.DAY,
	};
}
