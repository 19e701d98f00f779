/*
 * Describes a named allowance parameter whose type fixes the class of its value: String,
 * BigDecimal or Date. Only setValue checks that class; the constructor and subclasses that write
 * the protected field store any value.
 */
package com.cydatro.allowance.domain;

import java.math.BigDecimal;
import java.util.Date;

public class AllowanceParameter
{
  public enum AllowanceParameterType
  {
    STRING(String.class),
    NUMBER(BigDecimal.class),
    DATE(Date.class);

    private final Class<?> valueClass;

    AllowanceParameterType(Class<?> valueClass)
    {
      this.valueClass = valueClass;
    }

    public boolean isValidValue(Object value)
    {
      // Classes must match exactly, so a Date subclass such as java.sql.Timestamp fails for DATE.
      // A null value would throw here, which is why setValue tests for null first.
      return value.getClass() == valueClass;
    }
  }


  private final String name;
  private final AllowanceParameterType type;
  protected Object value;



  public AllowanceParameter(String name, AllowanceParameterType type, Object value)
  {
    this.name = name;
    this.type = type;
    this.value = value;
  }



  public String getName()
  {
    return name;
  }

  public AllowanceParameterType getType()
  {
    return type;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    if (value != null && !type.isValidValue(value))
      throw new IllegalArgumentException("Invalid value type: " + value.getClass().getName() + " instead of " + type.valueClass.getName());
    this.value = value;
  }
}
