package com.cydatro.hci;

import com.cydatro.error.ErrorException;
import com.cydatro.error.IError;

/**
 * An exception thrown when some initialization values are not valid.
 */
public class InvalidInitializationException extends ErrorException {
  
	/**
	 * Price plan or charging plan does not exist.
	 */
	public final static int DOES_NOT_EXIST = 0;
	
  /**
   * Price plan or charging plan already exists.
   */
  public final static int ALREADY_EXIST= 1;
  
  /**
   * Unspecified reason.
   */
  public final static int INVALID = 2;
  
  /**
   * Cannot initialize. One of the specified properties does not
   * exist or is not initializable (dynamic).
   */
  public final static int CANNOT_INITIALIZE = 4;
  
  /**
   * Duplicated property.
   */
  public final static int DUPLICATED_PROPERTY = 3;
  
  /**
   * Leaves reason at 0, the same value as DOES_NOT_EXIST, and message null.
   */
  public InvalidInitializationException() {
    super((IError) null);
  }
  
  /**
   * reason should be one of the constants above; the value is not checked.
   */
  public InvalidInitializationException(int reason, String message) {
    super((IError) null);
    this.reason = reason;
    this.message = message;
  }
  
  public InvalidInitializationException(int reason, String message, IError error) {
    super(error);
    this.reason = reason;
    this.message = message;
  }
  
  public int getReason() {
    return reason;
  }  
  
	/**
	 * Returns only the message passed to this class's constructor; null for the no-argument one.
	 */
	public String getMessage() {
		return message;
	}
    
  /**
   * Always null.
   */
  public String getOperandReference() {
    return null;
  }

  private int reason;
  private String message;

}
