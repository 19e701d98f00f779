// Stand-in for the charging server's allowance store, written from its callers in the library: the
// allowances of one subscription, in memory.
package com.cydatro.host;

import com.cydatro.allowance.domain.AllowanceCounter;
import com.cydatro.allowance.domain.AllowanceParameter;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.allowance.domain.IAllowanceContextTransaction;
import com.cydatro.allowance.domain.IAllowanceManager;
import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The {@link Allowance}s of one subscription, in the order of their creation, with ids from 1.
 * <p>
 * {@link #getAvailableAllowances} lists them all, whatever the flags: the store keeps no inactive
 * allowances nor a root contract's, and its callers read the flags differently from the interface;
 * {@link Allowance#build} tells which ones are valid at the rating date. The allowance being rated
 * is the one the host sets with {@link #setAllowance}; {@link #getAllowance} hands out a copy, and
 * {@link #modifyAllowance} keeps its validity period. The allowance interface's parameters and
 * counters are those of the allowance being rated. The store is also its own transaction:
 * {@link #rollback} puts every counter and last activation date back as they were at
 * {@link #begin}.
 */
public class AllowanceStore implements IAllowanceManager, IAllowanceContextTransaction {

  private final List<Allowance> allowances = new ArrayList<Allowance>();
  private Allowance rated;
  private List<Allowance> saved;

  /**
   * Stores a new allowance; its number parameters become its counters.
   */
  public void createAllowance(String allowancePlanId, Date startDate, Date endDate, List<AllowanceParameter> paramList) {
    allowances.add(new Allowance(allowances.size() + 1, allowancePlanId, startDate, endDate, paramList));
  }

  public void modifyAllowance(IAllowance allowance) {
    Allowance stored = allowances.get((int) allowance.getId() - 1);
    stored.getValidityPeriod().setStart(allowance.getValidityPeriod().getStart());
    stored.getValidityPeriod().setEnd(allowance.getValidityPeriod().getEnd());
  }

  /**
   * @return a new list of every allowance, which the caller may filter and sort
   */
  public List<IAllowance> getAvailableAllowances(boolean includeInactive, boolean includeExpired, boolean includeFuture) {
    return new ArrayList<IAllowance>(allowances);
  }

  /**
   * Makes a stored allowance the one being rated.
   */
  public void setAllowance(IAllowance allowance) {
    rated = allowances.get((int) allowance.getId() - 1);
  }

  /**
   * @return a copy of the allowance being rated, or null if none is
   */
  public IAllowance getAllowance() {
    return rated == null ? null : new Allowance(rated);
  }

  public IAllowanceContextTransaction getAllowanceContextTransaction() {
    return this;
  }

  public Date getAllowanceInterfaceDateParameter(String paramName) {
    return (Date) interfaceParameter(paramName);
  }

  public BigDecimal getAllowanceInterfaceNumberParameter(String paramName) {
    return (BigDecimal) interfaceParameter(paramName);
  }

  public BigDecimal getAllowanceInterfaceCounter(String counterName) {
    AllowanceCounter counter = rated == null ? null : rated.getCounter(counterName);
    return counter == null ? null : counter.getValue();
  }

  private Object interfaceParameter(String name) {
    AllowanceParameter parameter = rated == null ? null : rated.getParameter(name);
    return parameter == null ? null : parameter.getValue();
  }

  public void begin() {
    saved = new ArrayList<Allowance>();
    for (Allowance allowance : allowances) {
      saved.add(new Allowance(allowance));
    }
  }

  public void commit() {
    saved = null;
  }

  public void rollback() {
    for (int i = 0; i < saved.size(); i++) {
      allowances.get(i).restore(saved.get(i));
    }
    saved = null;
  }

  public void deleteAllowance(IAllowance allowance) { throw new UnsupportedOperationException(); }
  public void configureRatingContext(RatingContext ratingContext) { throw new UnsupportedOperationException(); }
  public String getAllowanceInterfaceStringParameter(String paramName) { throw new UnsupportedOperationException(); }
}
