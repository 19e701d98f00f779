package com.cydatro.error;

import java.text.MessageFormat;
import java.util.Arrays;

import com.cydatro.error.internal.ErrorResourceBundle;

/**
 * An error whose message is the module's pattern for its code, formatted with its arguments.
 */
public class Error implements IError {

  private final String module;
  private final int code;
  private final ErrorResourceBundle resources;
  private final Object[] arguments;
  private IError cause;

  public Error(String module, int code, ErrorResourceBundle resources, Object[] arguments) {
    this.module = module;
    this.code = code;
    this.resources = resources;
    this.arguments = arguments;
  }

  public String getModule() {
    return module;
  }

  public int getCode() {
    return code;
  }

  public Object[] getArguments() {
    return arguments;
  }

  /**
   * @return the formatted message, or the module, code and arguments when the bundle has no
   *         pattern for the code.
   */
  public String getMessage() {
    String pattern = resources == null ? null : resources.getPattern(code);
    if (pattern == null) {
      return String.format("%s-%05d %s", module, code, Arrays.toString(arguments));
    }
    return MessageFormat.format(pattern, arguments);
  }

  public IError getCause() {
    return cause;
  }

  public IError setCause(IError cause) {
    this.cause = cause;
    return this;
  }
}
