package com.cydatro.logging;

/**
 * Where messages of one class are logged. No method throws.
 */
public interface ILocation {

  /**
   * The levels of messages.
   */
  public enum LocationSeverity {
    /** Trace level: expected, handled exceptions. */
    PATH,
    WARNING
  }

  /**
   * @return true if messages of that severity are logged now.
   */
  public boolean isWritable(LocationSeverity severity);

  /**
   * Logs a caught throwable at the PATH level.
   */
  public void catching(String methodName, Throwable t);

  /**
   * Logs a caught throwable with a MessageFormat message.
   */
  public void catching(String methodName, Throwable t, LocationSeverity severity, String message,
      Object[] args);
}
