/*
 * Declares begin, commit and rollback for the transaction that IAllowanceManager hands out.
 */
package com.cydatro.allowance.domain;

public interface IAllowanceContextTransaction
{
  void begin();

  void commit();

  void rollback();
}
