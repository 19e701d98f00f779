/*
 * Unchecked carrier of an IError whose message is that error's message, or null without one; no
 * Throwable cause is set.
 */
package com.cydatro.error;

/**
 * An unchecked exception that carries an error.
 */
public class ErrorRuntimeException extends RuntimeException {

  private final IError error;

  public ErrorRuntimeException(IError error) {
    this.error = error;
  }

  public IError getError() {
    return error;
  }

  public String getMessage() {
    return error == null ? null : error.getMessage();
  }
}
