/*
 * Checked rating failure that carries an int reason code beside an IError. A plain string message
 * is wrapped in an inner error that appends the calling class and method. stackError puts a new
 * error on top and chains the previous one as its cause.
 */
package com.cydatro.pnr.domain;

import com.cydatro.error.ErrorException;
import com.cydatro.error.ErrorRuntimeException;
import com.cydatro.error.IError;

public class InvalidRatingContextException extends ErrorException {
  
  /**
   * Reason codes read back through getReason; NoAccessException uses NO_ACCESS.
   */
  public static final int BAD_CONFIGURATION            = 0;
  public static final int WRONG_PROPERTY_TYPE          = 1;
  public static final int PROPERTY_NOT_FOUND           = 2;
  public static final int UNRATED                      = 3;
  public static final int DIVISION_BY_ZERO             = 4;
  public static final int INCOMPATIBLE_CURRENCIES      = 5;
  public static final int INVALID_PROPERTY_VALUE       = 7;
  public static final int NO_ACCESS = -1;
  
  private int reason;
  /**
   * Fixed at construction, so stackError never changes what getMessage returns.
   */
  private final String  message;
  
  public InvalidRatingContextException(int reason, String message) {
    super(new IRCEError(message));
    this.reason = reason;
    this.message = message;
  }
  public InvalidRatingContextException(int reason, IError error) {
    super(error);
    this.reason = reason;
    this.message = error.getMessage();
  }  
  public InvalidRatingContextException(int reason, IError error, ErrorException t) {
    super(error, t);
    this.reason = reason;
    this.message = error.getMessage();
  }
  public InvalidRatingContextException(int reason, IError error, ErrorRuntimeException t) {
    super(error, t);
    this.reason = reason;
    this.message = error.getMessage();    
  }
  public int getReason() {
    return reason;
  }
  /**
   * @see java.lang.Throwable#getMessage()
   */
  public String getMessage() {
    return message;
  }
  /**
   * Adds an error to an existing exception to give the chain of causes.
   * @param error 
   */
  public final InvalidRatingContextException stackError(IError error) { 
    if (getError() == null) throw new IllegalStateException("Error must not be null");
    // Links the current error as the cause before replacing it, and returns this so callers can
    // write throw e.stackError(...).
    error.setCause(getError());
    setError(error);
    return this;
  }
  
  /**
   * Props for message standardization.
   */
  private static final class IRCEError implements IError {
    private final String message;
    private IRCEError(String message) {
      // Takes the frame three levels above this constructor from a new stack trace, so the message
      // becomes, for example, "bad rate in x.Y#z()".
      Exception e = new Exception();
      StackTraceElement elem = e.getStackTrace()[3];
      String className = elem.getClassName();
      String methodName = elem.getMethodName();
      this.message = new StringBuilder(message).append(" in ").append(className).append("#").append(methodName).append("()").toString();
    }
    public IError setCause(IError cause) {
      return null;
    }
    public String getModule() {
      return "CHARGINGPLAN";
    }
    public String getMessage() {
      return message;
    }
    public int getCode() {
      // Every string-built error reports BAD_CONFIGURATION here, whatever reason the exception
      // holds.
      return BAD_CONFIGURATION;
    }
    public IError getCause() {
      return null;
    }
    public Object[] getArguments() {
      return new Object[0];
    }
  }
}
