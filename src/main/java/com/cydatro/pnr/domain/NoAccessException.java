/*
 * Rating failure whose reason is always NO_ACCESS, built from a message string.
 */
package com.cydatro.pnr.domain;

public class NoAccessException extends InvalidRatingContextException {
  public NoAccessException(String message) {
    super(InvalidRatingContextException.NO_ACCESS,message);
  }

}
