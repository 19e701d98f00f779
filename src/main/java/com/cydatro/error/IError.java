package com.cydatro.error;

/**
 * A structured error: a module, a code within it, the arguments of its message, and the older
 * error that caused it.
 */
public interface IError {

  public String getModule();

  public int getCode();

  public Object[] getArguments();

  /**
   * @return the message, formatted with the arguments.
   */
  public String getMessage();

  /**
   * @return the next, older error of the chain, or null.
   */
  public IError getCause();

  /**
   * Links cause behind this error.
   * @return this error
   */
  public IError setCause(IError cause);
}
