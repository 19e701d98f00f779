package com.cydatro.pnr.domain;

import com.cydatro.allowance.domain.IAllowanceManager;
import com.cydatro.chrono.domain.Chronology;
import com.cydatro.currency.Money;
import com.cydatro.pnr.hci.DetailCategory;

import java.util.Date;

/**
 * Groups what rating needs from its owner: the price plan per date, business dates, the
 * RatingContext, ratable status and mode flags.
 */
public interface IRatingContextProvider {

  // Pricing plan capabilities
  
  public PricePlanEntity getPricePlan(Date at);
  /**
   * Returns the chronology of this price plan.
   * @return the chronology of this price plan.
   */
  public Chronology<PricePlanEntity> getPricePlanChronology();
  
  // Business dates
  
  public Date getEffectiveDate();
  public Date getExpirationDate();
  public Date getCancellationDate();
  public Date getEndCommitmentDate();
  public Date getSuspensionDate();
  public Date getResumptionDate();
  /**
   * This overload answers for a given date, while the one without arguments takes no reference
   * date.
   */
  public Date getResumptionDate(Date at);
  public Date getLastActivationDate();
  public Date getBeginPriceFreezeDate();
  public Date getEndPriceFreezeDate();

  // Rating context access
  
  public void cleanRatingContext();
  /**
   * Each further overload adds, in turn, an estimation adjustment amount and then an explicit
   * cleanRatingContext flag.
   */
  public void updateRatingContext(Date at);
  public void updateRatingContext(Date at, Money estimationAdjustmentAmount);
  public void updateRatingContext(Date at, Money estimationAdjustmentAmount, boolean cleanRatingContext);
  
  public RatingContext getRatingContext();
  
  // Next activation
  
  public void setNextActivationDate(Date activationDate, Date basedOn);
  public Date getNextActivationDate();

  // Ratable status

  public boolean isRatable(Date at);
  /**
   * As with getResumptionDate, the dated overload answers for a given date and the other one takes
   * none.
   */
  public RatableStatus getRatableStatus(Date at);
  public RatableStatus getRatableStatus();
  public void setLastActivationDate(Date lastActivationDate);
  public void setRatableStatus(RatableStatus status);

  // Mode introspection / accessors

  public AdjustmentMode getAdjustmentMode();
  
  public boolean isSessionMode();
  
  public boolean isEstimation();
  
  public void setEstimation(boolean estimationMode);
  
  // Other activation parameters
  public void setLastSnapshotExternalId(int lastSnapshotExternalId);
  
  // Cleanup
  
  public void clean();
  
  /**
   * Returns the period corresponding to the given date and property category.
   */
  public com.cydatro.chrono.domain.Period<?> getPropertyPeriod(Date date, DetailCategory aCategory);
  
  /**
   * Returns the allowance manager usable with this rating context instance.
   * @return an allowance manager instance usable with this rating context.
   * @throws InvalidRatingContextException if the allowance manager cannot be retrieved.
   */
  public IAllowanceManager getAllowanceManager() throws InvalidRatingContextException;
}
