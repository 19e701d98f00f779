/*
 * Holds a name with a BigDecimal value, both fixed by the constructor and returned by getters;
 * neither is checked for null.
 */
package com.cydatro.allowance.domain;

import java.math.BigDecimal;

/**
 * A named numeric counter of an allowance.
 */
public class AllowanceCounter
{
  private final String name;
  private final BigDecimal value;

  public AllowanceCounter(String name, BigDecimal value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public BigDecimal getValue()
  {
    return value;
  }
}
