// Stand-in for the charging server, written from its callers in the library: the host's part of
// rating, as a short example.
package com.cydatro.host;

import com.cydatro.allowance.allowancelogic.hci.AllowanceLogicTreeModel;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.chrono.hci.ChronologyModel;
import com.cydatro.chrono.hci.PeriodObjectModel;
import com.cydatro.error.IError;
import com.cydatro.hci.XMLDecoder;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLUtils;
import com.cydatro.pnr.domain.AccountEventEvent;
import com.cydatro.pnr.domain.AllowanceEvent;
import com.cydatro.pnr.domain.ChargeableEvent;
import com.cydatro.pnr.domain.ChargingPlanEntity;
import com.cydatro.pnr.domain.CounterImpact;
import com.cydatro.pnr.domain.EmptyComponentBuilder;
import com.cydatro.pnr.domain.EventRateEntity;
import com.cydatro.pnr.domain.IChargingReference;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.OneShotEvent;
import com.cydatro.pnr.domain.OneShotRateEntity;
import com.cydatro.pnr.domain.PricePlanEntity;
import com.cydatro.pnr.domain.PricePlanFactory;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateActivation;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.RatingContextData;
import com.cydatro.pnr.domain.RecurringEvent;
import com.cydatro.pnr.domain.RefillUsageEvent;
import com.cydatro.pnr.domain.UsageEvent;
import com.cydatro.pnr.domain.UserAlert;
import com.cydatro.pnr.hci.CatalogXMLMapping;
import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PricePlanModel;
import com.cydatro.pnr.hci.Property;
import com.cydatro.refilllogic.hci.RefillLogicTreeModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a subscription's catalog, a prepaid account's refill logic, a data bundle's allowance
 * logic and a file of events, one a line, and rates each event in the host's order, printing its
 * line items.
 * <p>
 * Arguments: the catalog file (a price plan, or a chronology of them), the refill logic file, the
 * allowance logic file and the events file. An events line is {@code <kind> <date> <details>};
 * the first one, {@code subscription <effective date> <currency> <agreement creation date>}, opens
 * the three, the bundle starting at the effective date.
 */
public class RatingExample {

  public static final PropertyGlobalContext.GlobalPropertyDescription AGREEMENT_CREATION_DATE =
      PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName("default.agreement_creation_date");
  public static final PropertyGlobalContext.GlobalPropertyDescription ALLOWANCE_START_DATE =
      PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName("default.allowance_start_date");

  public static void main(String[] args) throws Exception {
    Subscription subscription = null;
    Subscription account = null;
    Subscription bundle = null;
    try (BufferedReader events = new BufferedReader(new FileReader(args[3]))) {
      for (String line = events.readLine(); line != null; line = events.readLine()) {
        if (line.isBlank() || line.startsWith("#")) {
          continue;
        }
        System.out.println(line);
        String[] part = line.split(" ", 3);
        Date date = XMLUtils.parseDate(part[1]);
        String[] detail = part.length > 2 ? part[2].split(" ") : new String[0];
        try {
          switch (part[0]) {
          case "subscription":
            subscription = subscribe(1, args[0], date, detail[0], XMLUtils.parseDate(detail[1]));
            account = subscribe(2, args[1], date, detail[0], XMLUtils.parseDate(detail[1]));
            bundle = bundle(args[2], date, detail[0], XMLUtils.parseDate(detail[1]));
            break;
          case "usage":
            print(rate(subscription, new UsageEvent(null, null, item(part[2]), date)));
            break;
          case "refill":
            print(rate(account, new RefillUsageEvent(item(part[2]), date)));
            break;
          case "recurring":
          case "allowance":
            Subscription holder = "recurring".equals(part[0]) ? subscription : bundle;
            print(rateRecurring(holder, List.of("START", "NORMAL", "STOP").indexOf(detail[0]), date));
            break;
          case "allowanceEvent":
            AllowanceEvent allowanceEvent = allowanceEvent(item(part[2]), date);
            print(rate(bundle, allowanceEvent));
            System.out.println("  not covered: " + values(allowanceEvent.getRatingContextData()));
            break;
          case "oneshot":
            print(rate(subscription, new OneShotEvent(detail[0], date,
                "STOP".equals(detail[1]) ? OneShotEvent.STOP : OneShotEvent.START)));
            break;
          case "account":
            print(rate(account, new AccountEventEvent(detail[0], date, new BigDecimal(detail[1]),
                new BigDecimal(detail[2]))));
            break;
          case "next":
            PricePlanEntity pp = open(subscription, date);
            RatingContext ctx = subscription.getRatingContext();
            System.out.println("  next recurring date " + XMLUtils.formatDateTime(pp.nextRecurringDate(date, ctx)));
            for (Date last : pp.getLastOccurrenceDates(date, ctx)) {
              System.out.println("  last occurrence " + XMLUtils.formatDateTime(last));
            }
            pp.cleanMap(ctx);
            break;
          case "export":
            System.out.println(XMLUtils.toXML(PricePlanFactory.exportLogicAsPricePlanModel(subscription.getPricePlan(date))));
            break;
          default:
            System.out.println("  unknown kind of event");
          }
          if (part[0].startsWith("allowance")) {
            for (IAllowance allowance : bundle.getAllowanceManager().getAvailableAllowances(true, true, true)) {
              System.out.println("  allowance " + allowance);
            }
          }
        } catch (InvalidRatingContextException e) {
          System.out.println("  rejected: " + e.getMessage().replace('\n', ' '));
          for (IError error = e.getError(); error.getCause() != null; error = error.getCause()) {
            System.out.println("    " + error.getMessage());
          }
        }
      }
    }
  }

  /**
   * A subscription to the logic of a catalog file, in force from its effective date, with its
   * agreement creation date, rating amounts in the currency at 2 decimals, half up.
   */
  public static Subscription subscribe(long id, String catalogFile, Date effectiveDate, String currencyCode,
      Date agreementCreationDate) throws Exception {
    Subscription subscription = new Subscription(id, effectiveDate, currencyCode, 2,
        BigDecimal.ROUND_HALF_UP, BigDecimal.ROUND_HALF_UP);
    XMLMarshallable catalog;
    try (Reader in = new FileReader(catalogFile)) {
      catalog = decode(in);
    }
    if (catalog instanceof ChronologyModel) {
      for (PeriodObjectModel period : ((ChronologyModel) catalog).getPeriods()) {
        subscription.putPricePlan(period.getStart(), period.getEnd(), build(period.getElement()));
      }
    } else {
      subscription.putPricePlan(null, null, build(catalog));
    }
    subscription.setProperty(null, AGREEMENT_CREATION_DATE, agreementCreationDate);
    return subscription;
  }

  /**
   * The allowance logic of a bundle started at a date, with the subscription's allowance store.
   */
  public static Subscription bundle(String logicFile, Date start, String currencyCode, Date agreementCreationDate)
      throws Exception {
    Subscription bundle = subscribe(3, logicFile, start, currencyCode, agreementCreationDate);
    bundle.setProperty(null, ALLOWANCE_START_DATE, start);
    bundle.setAllowanceManager(new AllowanceStore());
    return bundle;
  }

  /**
   * An allowance event of the item's class, carrying the item's properties.
   */
  public static AllowanceEvent allowanceEvent(ChargeableItem item, Date date) {
    RatingContextData data = new RatingContextData();
    for (Property property : item.getPropertiesAsList()) {
      data.put(PropertyGlobalContext.getGlobalNameIdFromShortName(property.getName()), property.getValue());
    }
    return new AllowanceEvent(item, data, date);
  }

  /**
   * Rates an event in the host's order (the numbered steps below) and returns its line items, each with
   * its charge action, after applying their counter impacts to the subscription's counters. An
   * allowance event gets back in its data the item values its rates wrote.
   */
  public static List<ILineItem> rate(Subscription subscription, ChargeableEvent event)
      throws InvalidRatingContextException {
    Date date = event.getDate();
    RatingContext ctx = subscription.getRatingContext();
    // 1. the context for the date and the plan in force
    PricePlanEntity pp = open(subscription, date);
    // 2. the activations, before the event is mapped
    List<RateActivation> activations = pp.activations(event, ctx);
    if (activations == null) {
      activations = new ArrayList<RateActivation>();
    }
    for (EventRateEntity rate : pp.getEventRates()) {
      rate.activations(activations, event, ctx);
    }
    // a STOP's rating for a last occurrence is the prepaid refunds' alone: its one-shots fired in the first
    if (event instanceof RecurringEvent && ((RecurringEvent) event).getLastOccurrenceDate() != null) {
      activations.removeIf(activation -> activation.getRate() instanceof OneShotRateEntity);
    }
    // 3. the event
    event.updateRatingContext(ctx);
    // 4. each activation; a refund is rated with the plan in force at its refund date
    List<ILineItem> lines = new ArrayList<ILineItem>();
    List<PricePlanEntity> plans = new ArrayList<PricePlanEntity>();
    for (RateActivation activation : activations) {
      PricePlanEntity refundPlan = activation.isNegativeLine() ? activation.getPricePlanForRefund(subscription) : null;
      PricePlanEntity plan = refundPlan != null ? refundPlan : pp;
      lines.add(plan.rateActivation(activation, ctx));
      plans.add(plan);
      activation.cleanMap(ctx);
      if (refundPlan != null) {
        refundPlan.cleanMap(ctx);
        open(subscription, date);
        event.updateRatingContext(ctx);
      }
    }
    // an allowance event takes back the values its rates wrote into its item
    if (event instanceof AllowanceEvent) {
      RatingContextData data = ((AllowanceEvent) event).getRatingContextData();
      for (Iterator<Integer> ids = data.getElements(true); ids.hasNext();) {
        int id = ids.next();
        data.put(id, ctx.getProperty(id, DetailCategory.ITEM));
      }
    }
    // 5. clean up
    event.cleanRatingContext(ctx);
    pp.cleanMap(ctx);
    // 6. charging, 7. counters
    for (int i = 0; i < lines.size(); i++) {
      charge(plans.get(i).getChargingPlan(), event, ctx, lines.get(i));
      subscription.applyCounterImpacts(lines.get(i));
    }
    if (event.getType() == ChargeableEvent.RECURRING) {
      subscription.setLastActivationDate(date);
    }
    return lines;
  }

  /**
   * Empties the subscription's rating context, maps into it the contract properties and the plan
   * in force at that date, and returns that plan.
   */
  public static PricePlanEntity open(Subscription subscription, Date date) {
    subscription.cleanRatingContext();
    subscription.updateRatingContext(date, null);
    PricePlanEntity pp = subscription.getPricePlan(date);
    pp.updateMap(subscription.getRatingContext());
    return pp;
  }

  /**
   * Rates a recurring event of the subscription, resumed at its resumption (or effective) date, and
   * returns its line items. A STOP is rated once with no last occurrence, which the postpaid rates
   * bill, then once for each last occurrence of the plan in force, which the prepaid rates whose
   * last trigger it is refund; each carries the last activation date from before the STOP.
   */
  public static List<ILineItem> rateRecurring(Subscription subscription, int subType, Date date)
      throws InvalidRatingContextException {
    List<Date> lastOccurrences = new ArrayList<Date>();
    lastOccurrences.add(null);
    if (subType == RecurringEvent.STOP) {
      PricePlanEntity pp = open(subscription, date);
      List<Date> last = pp.getLastOccurrenceDates(date, subscription.getRatingContext());
      pp.cleanMap(subscription.getRatingContext());
      Collections.sort(last);
      lastOccurrences.addAll(last);
    }
    Date resumption = subscription.getResumptionDate(date);
    Date lastActivation = subscription.getLastActivationDate();
    List<ILineItem> lines = new ArrayList<ILineItem>();
    for (Date lastOccurrence : lastOccurrences) {
      RecurringEvent event = new RecurringEvent(subType, resumption != null ? resumption : subscription.getEffectiveDate(),
          date, lastActivation);
      event.setLastOccurrenceDate(lastOccurrence);
      lines.addAll(rate(subscription, event));
    }
    return lines;
  }

  /**
   * Rates the charge of the event's kind, or the default charge, which records its action on the
   * line.
   */
  static void charge(ChargingPlanEntity chargingPlan, ChargeableEvent event, RatingContext ctx, ILineItem line)
      throws InvalidRatingContextException {
    if (chargingPlan == null) {
      return;
    }
    RateComponentEntity charge = null;
    if (event.getType() == ChargeableEvent.USAGE) {
      charge = chargingPlan.getUsageCharge(event.getChargeableItem().getName());
    } else if (event.getType() == ChargeableEvent.RECURRING) {
      charge = chargingPlan.getRecurringCharge();
    } else if (event.getType() == ChargeableEvent.ONESHOT) {
      charge = chargingPlan.getOneShotCharge();
    }
    if (charge == null) {
      charge = chargingPlan.getDefaultCharge();
    }
    if (charge != null) {
      charge.rate(ctx, line);
    }
  }

  static XMLMarshallable decode(Reader in) throws Exception {
    return new XMLDecoder(CatalogXMLMapping.getDefaultMappings()).decode(in);
  }

  static PricePlanEntity build(XMLMarshallable model) throws Exception {
    if (model instanceof RefillLogicTreeModel) {
      return PricePlanFactory.buildLogic((RefillLogicTreeModel) model, new EmptyComponentBuilder());
    }
    if (model instanceof AllowanceLogicTreeModel) {
      return PricePlanFactory.buildLogic((AllowanceLogicTreeModel) model, new EmptyComponentBuilder());
    }
    return PricePlanFactory.buildLogic((PricePlanModel) model, new EmptyComponentBuilder());
  }

  public static ChargeableItem item(String xml) throws Exception {
    return (ChargeableItem) decode(new StringReader(xml));
  }

  static String values(RatingContextData data) {
    StringBuilder text = new StringBuilder();
    for (Iterator<Integer> ids = data.getElements(true); ids.hasNext();) {
      int id = ids.next();
      text.append(PropertyGlobalContext.getShortNameFromGlobalNameId(id)).append(" = ").append(data.get(id)).append(' ');
    }
    return text.toString().trim();
  }

  static void print(List<ILineItem> lines) {
    if (lines.isEmpty()) {
      System.out.println("  no rate");
    }
    for (ILineItem line : lines) {
      RateComponentEntity action = line.getChargeAction();
      System.out.println("  " + line.getLabel() + ": " + line.getTotalAmount()
          + (action instanceof IChargingReference ? ", charged to " + ((IChargingReference) action).getChargingReference() : ""));
      for (ILineItem sub : line.getSubLineItems()) {
        System.out.println("    " + sub.getLabel() + ": " + sub.getTotalAmount());
      }
      for (UserAlert alert : line.getUserAlerts()) {
        System.out.println("    alert " + alert.getCode() + " " + alert.getMessage() + ": " + alert.getDetails().trim());
      }
      for (CounterImpact impact : line.getCounterImpacts()) {
        System.out.println("    counter " + impact.getCounterName() + " " + new String[] {"reset", "set", "add", "subtract"}[impact.getAction()]
            + " " + impact.getValue());
      }
    }
  }
}
