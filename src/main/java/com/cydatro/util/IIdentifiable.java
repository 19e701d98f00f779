package com.cydatro.util;

/**
 * A named and numbered constant, looked up by Identifiables.
 */
public interface IIdentifiable {

  /**
   * @return the persistent identifier, unique within its set.
   */
  public String getName();

  /**
   * @return a number unique within its set.
   */
  public int getNumericalId();
}
