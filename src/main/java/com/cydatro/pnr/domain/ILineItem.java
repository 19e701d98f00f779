package com.cydatro.pnr.domain;

import com.cydatro.currency.Money;

import java.util.Collection;
import java.util.List;

/**
 * One line of a charge result: an amount, optional sub-lines, linked items, alerts, and counter
 * impacts merged per key.
 */
public interface ILineItem {

  public void setLabel(String label);
  public String getLabel();
  public void addSubLineItem(String label, Money amount);
  public void setAmount(Money amount);
  public Money getAmount();
  /**
   * In LineItem, the sum of the sub-lines' totals when any exist, otherwise the line's own amount.
   */
  public Money getTotalAmount();
  public boolean hasSubLineItems();
  public List<ILineItem> getSubLineItems();
  
  public List<ILineItem> getLinkedLineItems();
  public void addUserAlert(UserAlert alert);
  public List<UserAlert> getUserAlerts();
  public Collection<CounterImpact> getCounterImpacts();
  /**
   * In LineItem, an impact whose key is already present is merged into the stored one instead of
   * being added beside it.
   */
  public void mergeCounterImpact(CounterImpact impact);
  /**
   * Sets the {@link RateComponentEntity rate component}
   * used to charge the corresponding item.
   * The action will be valued when the LineItem acts as a tree decorated
   * with hierarchically aggregated amounts (e.g. when returned to the user,
   * instead of a flat list of cumulative items).
   * @param action
   */
  public void setChargeAction(RateComponentEntity action);
  /**
   * Returns the {@link RateComponentEntity rate component}
   * used to charge the corresponding item.
   * The action will be valued when the {@link ILineItem} act as a tree decorated
   * with hierarchically aggregated amounts (e.g. when returned to the user,
   * instead of a flat list of cumulative items).
   * @return the rate component used to charge the corresponding line item.
   */
  public RateComponentEntity getChargeAction();
  
  /**
   * Returns the {@link RateActivation rate activation} related to the current line item.
   * @return the rate activation related to the current line item.
   */
  public RateActivation getRateActivation();
  
  /**
   * Associates a {@link RateActivation rate activation} to the current line item.
   * @param rateActivation the rate activation to associate to the current line item.
   */
  public void setRateActivation(RateActivation rateActivation);
  /**
   * Merges a {@link LineItem} where the subLineItems are ommitted.
   * @param toMerge
   */
  public void mergeExceptSubLineItems(ILineItem toMerge);
  
  /**
   * In LineItem, linked items are kept apart from sub-lines and do not enter getTotalAmount.
   */
  public void addLinkedLineItem(ILineItem item);
  

}
