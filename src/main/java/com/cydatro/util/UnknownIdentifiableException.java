package com.cydatro.util;

/**
 * No identifiable of a set bears the name looked for.
 */
public class UnknownIdentifiableException extends Exception {

  public UnknownIdentifiableException(String message) {
    super(message);
  }
}
