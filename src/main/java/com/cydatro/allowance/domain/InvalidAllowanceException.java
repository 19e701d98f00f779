/*
 * Checked exception carrying a message, declared by the IAllowanceManager allowance operations.
 */
package com.cydatro.allowance.domain;

public class InvalidAllowanceException extends Exception
{
  public InvalidAllowanceException(String string)
  {
    super(string);
  }
}
