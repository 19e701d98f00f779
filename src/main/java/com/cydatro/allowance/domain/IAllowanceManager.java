/*
 * Declares the allowance operations open to callers. They create, modify and delete allowances,
 * failing with InvalidAllowanceException, and list allowances filtered by inactive, expired and
 * future state. They also fetch one allowance or a context transaction, configure a rating
 * context, and read typed interface parameters and counters by name.
 */
package com.cydatro.allowance.domain;

import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface IAllowanceManager
{
  public void createAllowance(String allowancePlanId, Date startDate, Date endDate, List<AllowanceParameter> paramList) throws InvalidAllowanceException;

  public void modifyAllowance(IAllowance allowance) throws InvalidAllowanceException;

  public void deleteAllowance(IAllowance allowance) throws InvalidAllowanceException;

  public List<IAllowance> getAvailableAllowances(boolean includeInactive, boolean includeExpired, boolean includeFuture);

  public IAllowance getAllowance() throws InvalidAllowanceException;

  public IAllowanceContextTransaction getAllowanceContextTransaction();

  public void configureRatingContext(RatingContext ratingContext);

  public Date getAllowanceInterfaceDateParameter(String paramName);

  public BigDecimal getAllowanceInterfaceNumberParameter(String paramName);

  public String getAllowanceInterfaceStringParameter(String paramName);

  public BigDecimal getAllowanceInterfaceCounter(String counterName);
}
