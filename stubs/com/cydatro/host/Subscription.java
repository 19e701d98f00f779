// Stand-in for the charging server, written from its callers in the library: the rating context
// provider of one subscription.
package com.cydatro.host;

import com.cydatro.allowance.domain.IAllowanceManager;
import com.cydatro.chrono.domain.Chronology;
import com.cydatro.chrono.domain.ListChronologyEntity;
import com.cydatro.chrono.domain.Period;
import com.cydatro.currency.Money;
import com.cydatro.pnr.domain.AdjustmentMode;
import com.cydatro.pnr.domain.CounterImpact;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.IRatingContextProvider;
import com.cydatro.pnr.domain.PricePlanEntity;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RatableStatus;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.RatingContextData;
import com.cydatro.pnr.hci.DetailCategory;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One subscription: its price plans over time, its contract properties over time (one chronology
 * of {@link RatingContextData} per category), its agreement dates, its stored counters, and the
 * {@link HostRatingContext} it rates with.
 */
public class Subscription implements IRatingContextProvider {

  private final long id;
  private final Date effectiveDate;
  private final ListChronologyEntity<PricePlanEntity> pricePlans = new ListChronologyEntity<PricePlanEntity>();
  private final Map<DetailCategory, ListChronologyEntity<RatingContextData>> properties =
      new EnumMap<DetailCategory, ListChronologyEntity<RatingContextData>>(DetailCategory.class);
  private final Map<String, BigDecimal> counters = new HashMap<String, BigDecimal>();
  private final HostRatingContext ratingContext;
  private Date expirationDate;
  private Date cancellationDate;
  private Date suspensionDate;
  private Date resumptionDate;
  private Date lastActivationDate;
  private IAllowanceManager allowanceManager;
  private boolean estimation;

  /**
   * @param internalRoundingMode and transactionRoundingMode are BigDecimal.ROUND_* codes
   */
  public Subscription(long id, Date effectiveDate, String currencyCode, int internalPrecision,
      int internalRoundingMode, int transactionRoundingMode) {
    this.id = id;
    this.effectiveDate = effectiveDate;
    this.ratingContext = new HostRatingContext(this, currencyCode, internalPrecision, internalRoundingMode,
        transactionRoundingMode);
  }

  public long getId() {
    return id;
  }

  /**
   * Puts a plan in force over [start, end); null bounds are open.
   */
  public void putPricePlan(Date start, Date end, PricePlanEntity pricePlan) {
    pricePlans.put(start, end, pricePlan);
  }

  /**
   * Gives a contract property a value from a date on (null: from the beginning).
   */
  public void setProperty(Date from, GlobalPropertyDescription gpd, Object value) {
    ListChronologyEntity<RatingContextData> chronology = properties.get(gpd.getCategory());
    if (chronology == null) {
      chronology = new ListChronologyEntity<RatingContextData>();
      chronology.put(null, null, new RatingContextData());
      properties.put(gpd.getCategory(), chronology);
    }
    chronology.split(from, RatingContextData::duplicate);
    for (Period<RatingContextData> period : chronology.getPeriodsList()) {
      if (from == null || (period.getStart() != null && !period.getStart().before(from))) {
        period.getElement().put(gpd.getNameId(), value);
      }
    }
  }

  public void setExpirationDate(Date date) { expirationDate = date; }
  public void setCancellationDate(Date date) { cancellationDate = date; }
  public void setSuspensionDate(Date date) { suspensionDate = date; }
  public void setResumptionDate(Date date) { resumptionDate = date; }
  public void setAllowanceManager(IAllowanceManager manager) { allowanceManager = manager; }

  /**
   * @return the stored value of a persistent counter, or null if none was stored
   */
  public BigDecimal getCounter(String name) {
    return counters.get(name);
  }

  /**
   * Applies a line's counter impacts to the stored counters; a counter never stored starts from
   * the impact's initial value.
   */
  public void applyCounterImpacts(ILineItem lineItem) {
    for (CounterImpact impact : lineItem.getCounterImpacts()) {
      BigDecimal value = counters.get(impact.getCounterName());
      counters.put(impact.getCounterName(),
          CounterImpact.applyCounterImpact(impact, value != null ? value : impact.getInitValue()));
    }
  }

  public PricePlanEntity getPricePlan(Date at) {
    return pricePlans.get(at);
  }

  public Date getEffectiveDate() {
    return effectiveDate;
  }

  public Date getExpirationDate() {
    return expirationDate;
  }

  public Date getCancellationDate() {
    return cancellationDate;
  }

  public Date getSuspensionDate() {
    return suspensionDate;
  }

  /**
   * The resumption date, once it is reached.
   */
  public Date getResumptionDate(Date at) {
    return resumptionDate != null && !resumptionDate.after(at) ? resumptionDate : null;
  }

  public Date getLastActivationDate() {
    return lastActivationDate;
  }

  public void setLastActivationDate(Date lastActivationDate) {
    this.lastActivationDate = lastActivationDate;
  }

  /**
   * Empties the rating context.
   */
  public void cleanRatingContext() {
    ratingContext.clean();
  }

  /**
   * Dates the rating context and maps into it the contract properties in force at that date. The
   * estimation adjustment is not used.
   */
  public void updateRatingContext(Date at, Money estimationAdjustmentAmount) {
    ratingContext.setDate(at);
    for (Map.Entry<DetailCategory, ListChronologyEntity<RatingContextData>> entry : properties.entrySet()) {
      RatingContextData values = entry.getValue().get(at);
      for (Iterator<Integer> ids = values.getElements(true); ids.hasNext();) {
        int nameId = ids.next();
        ratingContext.setProperty(nameId, entry.getKey(), values.get(nameId));
      }
    }
  }

  public RatingContext getRatingContext() {
    return ratingContext;
  }

  /**
   * A copy of the period of the category's contract properties holding that date, or null for a
   * category not kept over time. Callers may change the copy's bounds.
   */
  public com.cydatro.chrono.domain.Period<?> getPropertyPeriod(Date date, DetailCategory category) {
    ListChronologyEntity<RatingContextData> chronology = properties.get(category);
    Period<RatingContextData> period = chronology == null ? null : chronology.getPeriod(date);
    return period == null ? null : period.duplicate();
  }

  public IAllowanceManager getAllowanceManager() {
    return allowanceManager;
  }

  public boolean isEstimation() {
    return estimation;
  }

  public void setEstimation(boolean estimationMode) {
    this.estimation = estimationMode;
  }

  public Chronology<PricePlanEntity> getPricePlanChronology() { throw new UnsupportedOperationException(); }
  public Date getEndCommitmentDate() { throw new UnsupportedOperationException(); }
  public Date getResumptionDate() { throw new UnsupportedOperationException(); }
  public Date getBeginPriceFreezeDate() { throw new UnsupportedOperationException(); }
  public Date getEndPriceFreezeDate() { throw new UnsupportedOperationException(); }
  public void updateRatingContext(Date at) { throw new UnsupportedOperationException(); }
  public void updateRatingContext(Date at, Money adjustment, boolean clean) { throw new UnsupportedOperationException(); }
  public void setNextActivationDate(Date activationDate, Date basedOn) { throw new UnsupportedOperationException(); }
  public Date getNextActivationDate() { throw new UnsupportedOperationException(); }
  public boolean isRatable(Date at) { throw new UnsupportedOperationException(); }
  public RatableStatus getRatableStatus(Date at) { throw new UnsupportedOperationException(); }
  public RatableStatus getRatableStatus() { throw new UnsupportedOperationException(); }
  public void setRatableStatus(RatableStatus status) { throw new UnsupportedOperationException(); }
  public AdjustmentMode getAdjustmentMode() { throw new UnsupportedOperationException(); }
  public boolean isSessionMode() { throw new UnsupportedOperationException(); }
  public void setLastSnapshotExternalId(int lastSnapshotExternalId) { throw new UnsupportedOperationException(); }
  public void clean() { throw new UnsupportedOperationException(); }
}
