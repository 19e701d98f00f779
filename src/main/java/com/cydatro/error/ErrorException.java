package com.cydatro.error;

/**
 * A checked exception that carries an error, the head of a chain of errors.
 */
public class ErrorException extends Exception {

  private IError error;

  /**
   * Leaves the cause of the Throwable unset, so that a caller may still init it.
   */
  public ErrorException(IError error) {
    this.error = error;
  }

  public ErrorException(IError error, ErrorException cause) {
    super(cause);
    this.error = error;
  }

  public ErrorException(IError error, ErrorRuntimeException cause) {
    super(cause);
    this.error = error;
  }

  public IError getError() {
    return error;
  }

  public void setError(IError error) {
    this.error = error;
  }

  public String getMessage() {
    return error == null ? null : error.getMessage();
  }
}
