// Stand-in for the charging server's allowance store, written from its callers in the library: one
// allowance of the store.
package com.cydatro.host;

import com.cydatro.allowance.domain.AllowanceCounter;
import com.cydatro.allowance.domain.AllowanceParameter;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.chrono.domain.Period;
import com.cydatro.hci.XMLUtils;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.RatingContextData;
import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.ChargingPlanAccountType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An allowance of a plan: its validity period, its parameters and its counters. Its counters are
 * its number parameters, under the same names and starting at their values; each counter is named
 * after the allowance event property it takes from ({@link #authorize}). An allowance takes part
 * in rating at the dates of its validity period ({@link #build}); it is activated once its start is
 * reached, and its last activation is its last debit.
 */
public class Allowance implements IAllowance {

  private final long id;
  private final String planId;
  private final Period<IAllowance> validity;
  private final List<AllowanceParameter> parameters;
  private final Map<String, BigDecimal> counters = new LinkedHashMap<String, BigDecimal>();
  private Date lastActivationDate;

  Allowance(long id, String planId, Date start, Date end, List<AllowanceParameter> parameters) {
    this.id = id;
    this.planId = planId;
    this.validity = new Period<IAllowance>(start, end, this);
    this.parameters = parameters;
    for (AllowanceParameter parameter : parameters) {
      if (parameter.getType() == AllowanceParameter.AllowanceParameterType.NUMBER) {
        counters.put(parameter.getName(), (BigDecimal) parameter.getValue());
      }
    }
  }

  /**
   * A copy of the allowance, with its own validity period and counters.
   */
  Allowance(Allowance allowance) {
    this(allowance.id, allowance.planId, allowance.validity.getStart(), allowance.validity.getEnd(),
        allowance.parameters);
    restore(allowance);
  }

  /**
   * Puts back the counters and last activation date of a copy.
   */
  void restore(Allowance copy) {
    counters.clear();
    counters.putAll(copy.counters);
    lastActivationDate = copy.lastActivationDate;
  }

  public long getId() {
    return id;
  }

  public Period<IAllowance> getValidityPeriod() {
    return validity;
  }

  public AllowanceParameter getParameter(String name) {
    for (AllowanceParameter parameter : parameters) {
      if (parameter.getName().equals(name)) {
        return parameter;
      }
    }
    return null;
  }

  public AllowanceCounter getCounter(String name) {
    BigDecimal value = counters.get(name);
    return value == null ? null : new AllowanceCounter(name, value);
  }

  /**
   * Takes from each number of the event what the counter of its name holds, and returns a copy of
   * the event holding the rest. The caller passes the currency code where the interface names the
   * parameter allowanceSource, as it does for build's merchantId.
   */
  public RatingContextData authorize(ChargeableItem ci, RatingContextData event, Date date, String currencyCode,
      ILineItem lineItem, RatingContext ratingContext) {
    RatingContextData rest = new RatingContextData();
    rest.putAll(event);
    for (Map.Entry<String, BigDecimal> counter : counters.entrySet()) {
      int nameId = PropertyGlobalContext.getGlobalNameIdFromShortName(counter.getKey());
      if (rest.get(nameId) instanceof BigDecimal) {
        BigDecimal value = (BigDecimal) rest.get(nameId);
        BigDecimal taken = value.min(counter.getValue()).max(BigDecimal.ZERO);
        if (taken.signum() > 0) {
          counter.setValue(counter.getValue().subtract(taken));
          rest.put(nameId, value.subtract(taken));
          lastActivationDate = date;
        }
      }
    }
    return rest;
  }

  /**
   * @return whether the date is in the validity period
   */
  public boolean build(ChargeableItem ci, Date date, String currencyCode, RatingContext ratingContext,
      AllowanceContext source) {
    return (validity.getStart() == null || !date.before(validity.getStart()))
        && (validity.getEnd() == null || date.before(validity.getEnd()));
  }

  public Date getLastActivationDate() {
    return lastActivationDate;
  }

  public boolean isActivateAllowance() {
    return true;
  }

  /**
   * The id, plan, validity period and counters, as the example prints them.
   */
  public String toString() {
    return id + " " + planId + " [" + XMLUtils.formatDateTime(validity.getStart()) + ", "
        + XMLUtils.formatDateTime(validity.getEnd()) + ") " + counters;
  }

  public String getAccountCode() { throw new UnsupportedOperationException(); }
  public ChargingPlanAccountType getAccountType() { throw new UnsupportedOperationException(); }
  public List<AllowanceParameter> getParameterList() { throw new UnsupportedOperationException(); }
  public void configureRatingContext(RatingContext ratingContext) { throw new UnsupportedOperationException(); }
}
