/*
 * Stacks two charging plan errors on an InvalidRatingContextException. It checks that each new
 * error goes on top with the previous top as its cause, and that the original error stays at the
 * bottom.
 */
package com.cydatro.pnr.hci.error.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.cydatro.error.IError;
import com.cydatro.pnr.domain.InvalidRatingContextException;

class ChargingPlanErrorsTest {

  @Test
  void stackedErrorNamesThePricePlan() {
    InvalidRatingContextException e =
        new InvalidRatingContextException(InvalidRatingContextException.UNRATED, "no rate");
    IError first = e.getError();
    // stackError returns the exception, so the calls chain, and the later price plan error ends up
    // outermost.
    e.stackError(ChargingPlanErrors.newError00001("voice")).stackError(ChargingPlanErrors.newError00007("Basic"));
    assertEquals("Rating in the price plan Basic failed.", e.getError().getMessage());
    assertEquals("Rating of the usage rate voice failed.", e.getError().getCause().getMessage());
    assertSame(first, e.getError().getCause().getCause());
    // Code and module are read from the top error, the one made by newError00007.
    assertEquals(7, e.getError().getCode());
    assertEquals("CHARGINGPLAN", e.getError().getModule());
  }
}
