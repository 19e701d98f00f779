package com.cydatro.pnr.domain;

import com.cydatro.currency.IncompatibleCurrenciesException;
import com.cydatro.currency.Money;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This representation of a line is used to compute the details for invoices,
 * to get an easy representation of the impacts of a request for the user,
 * but also in the processing.
 * <p>
 * It represents the line of an invoice.<br> The {@link #label} is a name for
 * the line (for instance this may be the name of the used rate component).<br>
 * The {@link #amount} is the total amount for this line.
 * <p>
 * It can have a list of {@link UserAlert} that tells information to the user
 * to help him understand specific lines. These alerts are also added in the
 * line item instances in the processing, in order to have for example the rate
 * period's {@link UserAlert}s propoagated to some sub line items (even if
 * all alerts must not be propagated to all line items).
 * <p>
 * If the line has some sub-lines associated, these sub-lines are represented
 * as {@link LineItem}s too. A sub-line has a label and an amount.
 */
public class LineItem implements ILineItem {

  /**
   * Label of the line.
   * @see #getLabel()
   */
  private String label;

  /**
   * The amount of this line.
   * @see #getAmount()
   */
  private Money amount;

  /**
   * List of sub line items for the line.
   * @see #addSubLineItem(String, Money)
   */
  private List<ILineItem> subLineItems;
  
  /**
   * Items attached beside this line. Unlike sub-lines they never enter getTotalAmount, and merges
   * append to them.
   */
  private List<ILineItem> linkedLineItems;

  /**
   * A list of counter impacts to apply at the end of the session for the
   * counters impacted by the rate component that have been charged and that
   * generated the line represented by this element.
   * @see #mergeCounterImpact(CounterImpact)
   * @see CounterImpact
   */
  private Map<ICounterImpactKey, CounterImpact> counterImpacts;

  /**
   * Rate component used to charge the corresponding line item. The action will
   * be valued when the LineItem acts as a tree decorated with hierarchically
   * aggregated amounts (e.g. when returned to the user, instead of a flat list
   * of cumulative items).
   * @see #setChargeAction(RateComponentEntity)
   */
  private RateComponentEntity chargeAction;

  /**
   * A list of alerts to instruct the user about the charge represented by this
   * {@link LineItem}.
   *
   * @see #addUserAlert(UserAlert)
   * @see UserAlert
   * @see LineItem#getUserAlerts()
   */
  private List<UserAlert> userAlerts;
  
  /**
   * The rate activation associated to this LineItem.
   */
  private RateActivation rateActivation;

  /**
   * Basic constructor.
   */
  public LineItem() {
  }

  /**
   * Constructor attached to the name of the rate component that creates the
   * line item.
   *
   * @param label Name of the rate component used to create the line item whose
   * label will reflect it.
   */
  public LineItem(String label) {
    // The amount starts null; only the private two-argument constructor sets one, and it is
    // reached through addSubLineItem.
    this(label, null);
  }

  /**
   * Constructor that constructs a line item with the given label and amount.
   *
   * @param label Label of the line item.
   * @param amount Amount of the line item.
   */
  private LineItem(String label, Money amount) {
    this();
    this.label = label;
    this.amount = amount;
  }

  /**
   * Rebuilds the label of this {@link ILineItem}.
   *
   * @return The label of the line item as String instance.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(50);
    sb.append("{ Label: ");
    sb.append(label == null ? "NO LABEL" : label);
    sb.append(", Amount: ");
    sb.append(amount == null ? "NO Amount" : amount.toString());
    sb.append('}');
    return sb.toString();
  }

  /**
   * Returns the label of this line.
   *
   * @return The label of the line item as String instance.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Adds a sub-line item to this line item.
   *
   * @param label Label of the sub-line item.
   * @param amount Amount of the sub-line item.
   * @see #getSubLineItems()
   */
  public void addSubLineItem(String label, Money amount) {
    if (subLineItems == null)
      subLineItems = new ArrayList<ILineItem>();
    // A sub-line carries only a label and an amount, with no alerts, impacts or charge action.
    subLineItems.add(new LineItem(label, amount));
  }

  /**
   * Adds a {@link UserAlert} element to the list of the user alerts defined on
   * this {@link ILineItem}.
   *
   * @param alert Alert to add to this line item.
   * @see #getUserAlerts()
   * @see UserAlert
   */
  public void addUserAlert(UserAlert alert) {
    if (userAlerts == null)
      userAlerts = new ArrayList<UserAlert>();
    userAlerts.add(alert);
  }

  /**
   * Sets the amount of this line item.
   *
   * @param amount New amount for this line item.
   * @see #getAmount()
   * @see #getTotalAmount()
   */
  public void setAmount(Money amount) {
    this.amount = amount;
  }

  /**
   * Returns the amount of this line, excluding the sub-lines amounts.
   *
   * @return The amount as Money instance or null if there isn't an amount.
   * @see #setAmount(Money)
   * @see #getTotalAmount()
   */
  public Money getAmount() {
    return amount;
  }

  /**
   * Returns the total amount of this line: the sum of the sub-lines total
   * amounts if there are any, otherwise the amount of this line.
   *
   * @return The amount as Money instance or null if there isn't an amount or
   * the sub-lines currencies are incompatible.
   * @see #setAmount(Money)
   * @see #getAmount()
   */
  public Money getTotalAmount() {
    // When sub-lines exist, this line's own amount is ignored: an amount of 10 with sub-lines of 3
    // and 4 gives 7.
    if (subLineItems == null || subLineItems.isEmpty()) {
      return getAmount();
    } else {
      try {
        Money total = null;
        for (Iterator<ILineItem> iterator = subLineItems.iterator(); iterator.hasNext();) {
          ILineItem item = iterator.next();
          // While the running total is still null it is replaced, so leading sub-lines with a null
          // total are skipped.
          if (total == null) total = item.getTotalAmount();
          else  total = total.add(item.getTotalAmount());
        }
        return total;
      } catch (IncompatibleCurrenciesException ice) {
        return null;
      }
    }
  }

  /**
   * Determines if this line has any sub-line.
   *
   * @return <i>true</i> if this line has some sub-line item or <i>false</i> if
   * it doesn't.
   * @see #getSubLineItems()
   */
  public boolean hasSubLineItems() {
    // Goes through the getter so that an absent list counts as empty.
    return !getSubLineItems().isEmpty();
  }

  /**
   * Returns a list of {@link ILineItem}s representing the sub-lines.
   *
   * @return A List of {@link ILineItem}s or an empty {@link List} is there isn't
   * any sub-line items.
   * @see #hasSubLineItems()
   */
  public List<ILineItem> getSubLineItems() {
    // The shared empty list is immutable, so new sub-lines must go through addSubLineItem, not the
    // returned list.
    return subLineItems != null ? subLineItems : Collections.EMPTY_LIST;
  }

  /**
   * Returns a {@link List} of any {@link UserAlert}s defined on this line.
   *
   * @return the user alerts or an empty {@link List} is there isn't any alerts.
   * @see #addUserAlert(UserAlert)
   * @see UserAlert
   */
  public List<UserAlert> getUserAlerts() {
    // The same rule applies here: the empty list is immutable, so alerts are added only through
    // addUserAlert.
    return userAlerts != null ? userAlerts : Collections.EMPTY_LIST;
  }

  /**
   * Impacts are keyed by counter key in first-insertion order. A null key is allowed and groups
   * all keyless impacts together.
   */
  public void mergeCounterImpact(CounterImpact impact) {
    if (impact == null) return;
    if (counterImpacts == null) counterImpacts = new LinkedHashMap<ICounterImpactKey, CounterImpact>();
    
    CounterImpact previousImpact = counterImpacts.get(impact.getCounterKey());
    // The first impact for a key is stored as the caller's own object. Later impacts are merged
    // into it in place, so any other holder sees the changes.
    if (previousImpact != null) previousImpact.merge(impact);
    else counterImpacts.put(impact.getCounterKey(), impact);
  }

  /**
   * Merge the counter impacts of the specified line that those of the current
   * instance.
   * @param toMerge {@link LineItem} to merge with.
   */
  private void mergeCounterImpacts(ILineItem toMerge) {
    // Only LineItem instances contribute; other ILineItem implementations are ignored here and in
    // mergeUserAlerts.
    if (toMerge instanceof LineItem) {
      List<CounterImpact> l = ((LineItem)toMerge).getCounterImpacts();
      for (int i=0;i<l.size();i++) {
        CounterImpact impact = l.get(i);
        mergeCounterImpact(impact);
      }
    }
  }
  
  private void mergeUserAlerts(ILineItem toMerge) {
    if (toMerge instanceof LineItem) {
      if (((LineItem)toMerge).userAlerts != null) {
        if (userAlerts == null) userAlerts = new ArrayList<UserAlert>();
        // Alerts are appended in order, and duplicates are kept.
        userAlerts.addAll(((LineItem)toMerge).userAlerts);
      }
    }
  }


  /**
   * Merges a {@link LineItem} to the current one, where the subLineItems are ommitted.
   * @param toMerge
   */
  public void mergeExceptSubLineItems(ILineItem toMerge) {
    // The sub-lines, label, amount, charge action and rate activation of toMerge are not taken
    // over.
    if (toMerge instanceof LineItem) {
      mergeCounterImpacts(toMerge);
      mergeUserAlerts(toMerge);
      this.addLinkedLineItems(((LineItem)toMerge).getLinkedLineItems());
    }
  }
  
  public List<CounterImpact> getCounterImpacts() {
    // A fresh list in insertion order. Changing it does not touch the map, but the impacts in it
    // are the stored objects.
    return (counterImpacts == null) ? (List<CounterImpact>) Collections.EMPTY_LIST : new ArrayList<CounterImpact>(counterImpacts.values());
  }
    
  public RateComponentEntity getChargeAction() {
    return chargeAction;
  }

  /**
   * Sets the rate component used to charge the corresponding item. The action
   * will be valued when the {@link ILineItem} act as a tree decorated with
   * hierarchically aggregated amounts (e.g. when returned to the user, instead
   * of a flat list of cumulative items).
   *
   * @param action rate component used to charge the corresponding item.
   * @see #getChargeAction()
   */
  public void setChargeAction(RateComponentEntity action) {
    chargeAction = action;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public List<ILineItem> getLinkedLineItems() {
    // Returns the live list once one exists, so changes to it affect this item; the empty case is
    // immutable.
    return linkedLineItems == null ? (List<ILineItem>)Collections.EMPTY_LIST : linkedLineItems ;
  }

  public void addLinkedLineItem(ILineItem item) {
    // Null items are ignored.
    if (item == null) return;
    if (linkedLineItems == null) linkedLineItems = new ArrayList<ILineItem>();
    linkedLineItems.add(item);
  }
  
  public void addLinkedLineItems(List<ILineItem> items) {
    // Nothing is allocated for a null or empty list.
    if (items == null || items.isEmpty()) return;
    if (linkedLineItems == null) linkedLineItems = new ArrayList<ILineItem>();
    linkedLineItems.addAll(items);
  }

  /**
   * Returns the {@link RateActivation rate activation} related to the current line item.
   * @return the rate activation related to the current line item.
   */
  public RateActivation getRateActivation() {
    return rateActivation;
  }
  
  /**
   * Associates a {@link RateActivation rate activation} to the current line item.
   * @param rateActivation the rate activation to associate to the current line item.
   */
  public void setRateActivation(RateActivation rateActivation) {
    this.rateActivation = rateActivation;
  }
}
