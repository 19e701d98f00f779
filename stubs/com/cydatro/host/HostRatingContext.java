// Stand-in for the charging server, written from its callers in the library: the rating context
// the host hands in.
package com.cydatro.host;

import com.cydatro.currency.Currency;
import com.cydatro.pnr.domain.CounterDescriptionEntity;
import com.cydatro.pnr.domain.ICounterImpactKey;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.IRatingContextProvider;
import com.cydatro.pnr.domain.LineItem;
import com.cydatro.pnr.domain.ParameterEntity;
import com.cydatro.pnr.domain.PricePlanEntity;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.RatingContextData;
import com.cydatro.pnr.domain.RatingState;
import com.cydatro.pnr.hci.DetailCategory;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The properties of one rating, one {@link RatingContextData} per {@link DetailCategory}, keyed by
 * the ids of the property global context, with the rating date, currency, precisions and state.
 */
public class HostRatingContext implements RatingContext {

  private final Subscription subscription;
  private final String currencyCode;
  private final int internalPrecision;
  private final int internalRoundingMode;
  private final int transactionRoundingMode;
  private final RatingContextData[] data = new RatingContextData[DetailCategory.SIZE];
  private Date date;
  private RatingState ratingState;

  /**
   * @param internalRoundingMode and transactionRoundingMode are BigDecimal.ROUND_* codes
   */
  public HostRatingContext(Subscription subscription, String currencyCode, int internalPrecision,
      int internalRoundingMode, int transactionRoundingMode) {
    this.subscription = subscription;
    this.currencyCode = currencyCode;
    this.internalPrecision = internalPrecision;
    this.internalRoundingMode = internalRoundingMode;
    this.transactionRoundingMode = transactionRoundingMode;
    for (int i = 0; i < data.length; i++) {
      data[i] = new RatingContextData();
    }
  }

  public void setProperty(int propertyId, DetailCategory category, Object value) {
    data[category.ordinal()].put(propertyId, value);
  }

  public void setProperty(GlobalPropertyDescription gpd, Object value) {
    setProperty(gpd.getNameId(), gpd.getCategory(), value);
  }

  public void unsetProperty(int propertyId, DetailCategory category) {
    data[category.ordinal()].remove(propertyId);
  }

  public void unsetProperty(GlobalPropertyDescription gpd) {
    unsetProperty(gpd.getNameId(), gpd.getCategory());
  }

  public void cleanCategory(DetailCategory category) {
    data[category.ordinal()].clear();
  }

  public Object getProperty(Integer propertyId, DetailCategory category) {
    return data[category.ordinal()].get(propertyId);
  }

  public Object getProperty(GlobalPropertyDescription gpd) {
    return getProperty(gpd.getNameId(), gpd.getCategory());
  }

  /**
   * The subscription's value in force at that date, or the current value for a category the
   * subscription does not keep over time.
   */
  public Object getProperty(GlobalPropertyDescription gpd, Date at) {
    com.cydatro.chrono.domain.Period<?> period = subscription.getPropertyPeriod(at, gpd.getCategory());
    return period == null ? getProperty(gpd) : ((RatingContextData) period.getElement()).get(gpd.getNameId());
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  /**
   * A copy of every category; the copy shares the subscription, date and state.
   */
  public RatingContext duplicate() {
    HostRatingContext copy = new HostRatingContext(subscription, currencyCode, internalPrecision,
        internalRoundingMode, transactionRoundingMode);
    for (int i = 0; i < data.length; i++) {
      copy.data[i] = data[i].duplicate();
    }
    copy.date = date;
    copy.ratingState = ratingState;
    return copy;
  }

  public RatingState getRatingState() {
    return ratingState;
  }

  public void setRatingState(RatingState ratingState) {
    this.ratingState = ratingState;
  }

  public int getInternalAmountPrecision() {
    return internalPrecision;
  }

  public int getInternalRoundingMode() {
    return internalRoundingMode;
  }

  /**
   * The currency's minor units (2 for a code the JDK does not know); the second argument is not
   * used.
   */
  public int getTransactionPrecision(Currency currency, int internalRoundingMode) {
    try {
      return Math.max(java.util.Currency.getInstance(currency.getCode()).getDefaultFractionDigits(), 0);
    } catch (IllegalArgumentException e) {
      return 2;
    }
  }

  public int getTransactionRoundingMode() {
    return transactionRoundingMode;
  }

  public ILineItem getNewLineItem() {
    return new LineItem();
  }

  /**
   * Maps the plan's parameters into PARAMETER, and its counters: the initial value into
   * COUNTER_INITIAL (or COUNTER_TRANSIENT_INITIAL), and the subscription's stored value, or the
   * initial value for a counter never stored and for a transient one, into COUNTER (or
   * COUNTER_TRANSIENT).
   */
  public void updateRatingContext(PricePlanEntity pricePlan) {
    for (ParameterEntity parameter : pricePlan.getParameters()) {
      setProperty(parameter.getNameId(), DetailCategory.PARAMETER, parameter.getValue());
    }
    for (CounterDescriptionEntity counter : pricePlan.createCounterDescriptions()) {
      BigDecimal initial = counter.getInitialValue();
      if (counter.isTransient()) {
        setProperty(counter.getNameId(), DetailCategory.COUNTER_TRANSIENT_INITIAL, initial);
        setProperty(counter.getNameId(), DetailCategory.COUNTER_TRANSIENT, initial);
      } else {
        BigDecimal stored = subscription.getCounter(counter.getName());
        setProperty(counter.getNameId(), DetailCategory.COUNTER_INITIAL, initial);
        setProperty(counter.getNameId(), DetailCategory.COUNTER, stored != null ? stored : initial);
      }
    }
  }

  /**
   * Removes what {@link #updateRatingContext(PricePlanEntity)} and the plan's counter updates
   * left: the parameters and every counter category.
   */
  public void cleanRatingContext(PricePlanEntity pricePlan) {
    for (DetailCategory category : new DetailCategory[] {DetailCategory.PARAMETER, DetailCategory.COUNTER,
        DetailCategory.COUNTER_INITIAL, DetailCategory.COUNTER_WITHOUT_RESERVATION, DetailCategory.COUNTER_TRANSIENT,
        DetailCategory.COUNTER_TRANSIENT_INITIAL, DetailCategory.COUNTER_TRANSIENT_BACKUP}) {
      cleanCategory(category);
    }
  }

  public IRatingContextProvider getRatingContextProvider() {
    return subscription;
  }

  public ICounterImpactKey getCounterImpactKey(Integer counterDefId) {
    return new CounterKey(subscription.getId(), counterDefId);
  }

  public RatingContextData getRatingContextData(DetailCategory category) {
    throw new UnsupportedOperationException();
  }

  /**
   * Empties every category; the subscription does this before it maps another date.
   */
  void clean() {
    for (RatingContextData d : data) {
      d.clear();
    }
  }
}
