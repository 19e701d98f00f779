package com.cydatro.logging;

import java.util.logging.Level;

/**
 * The logging entry point, over java.util.logging: one location per class, named after it.
 */
public class Logger {

  private static final Logger LOGGER = new Logger();

  public static Logger getLogger() {
    return LOGGER;
  }

  public ILocation getLocation(Class<?> clazz) {
    return new Location(java.util.logging.Logger.getLogger(clazz.getName()));
  }

  private static final class Location implements ILocation {
    private final java.util.logging.Logger logger;

    private Location(java.util.logging.Logger logger) {
      this.logger = logger;
    }

    public boolean isWritable(LocationSeverity severity) {
      return logger.isLoggable(level(severity));
    }

    public void catching(String methodName, Throwable t) {
      catching(methodName, t, LocationSeverity.PATH, "caught", new Object[0]);
    }

    public void catching(String methodName, Throwable t, LocationSeverity severity, String message,
        Object[] args) {
      logger.logp(level(severity), logger.getName(), methodName, format(message, args), t);
    }

    /** Puts each argument in place of its {n}, and leaves the rest of the text as it is. */
    private static String format(String message, Object[] args) {
      for (int i = 0; i < args.length; i++) {
        message = message.replace("{" + i + "}", String.valueOf(args[i]));
      }
      return message;
    }

    private static Level level(LocationSeverity severity) {
      return severity == LocationSeverity.WARNING ? Level.WARNING : Level.FINER;
    }
  }
}
