/*
 * Rates sample catalogs and inline XML price plans through RatingExample and checks what comes
 * back: labels, sub-lines, totals, charge actions, counter impacts, user alerts and the exceptions
 * raised. Each test builds its own Subscription, so tests share no state. The helper
 * subscription(String) builds one from a file under stubs/sample, and subscription(long, String,
 * String) builds one from a single decoded price plan. Within a test, calls on one subscription
 * run in order, and each later call sees what earlier ones left behind. Examples are the recurring
 * period opened by a START and a counter raised by earlier usage.
 */
package com.cydatro.pnr.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydatro.chrono.domain.ListChronologyEntity;
import com.cydatro.hci.XMLUtils;
import com.cydatro.host.RatingExample;
import com.cydatro.host.Subscription;
import com.cydatro.pnr.hci.CatalogFiles;
import com.cydatro.pnr.hci.ChargingMode;
import com.cydatro.pnr.hci.InternalChargeActionModel;
import com.cydatro.pnr.hci.PricePlanModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rates the sample catalog (stubs/sample) through the host's order of the rating stand-in.
 */
class RatingTest {

  /**
   * Accepts both date-only and date-time text, since the tests use both forms.
   */
  private static Date d(String text) {
    return XMLUtils.parseDate(text);
  }

  private static Subscription subscription(String catalog) throws Exception {
    // Every catalog subscription uses id 1, EUR and the dates 2024-01-16 and 2024-01-01. The
    // recurring START on 16 January, in a reference period from 1 January, matches these two
    // dates.
    return RatingExample.subscribe(1, "stubs/sample/" + catalog, d("2024-01-16"), "EUR", d("2024-01-01"));
  }

  /**
   * A subscription to one price plan, given as XML, from its effective date.
   */
  private static Subscription subscription(long id, String effectiveDate, String pricePlan) throws Exception {
    Subscription subscription = new Subscription(id, d(effectiveDate), "EUR", 2, BigDecimal.ROUND_HALF_UP, BigDecimal.ROUND_HALF_UP);
    // PricePlanFactory turns the decoded model into rating logic before it is attached. The cast
    // throws ClassCastException if the XML root is not a price plan.
    subscription.putPricePlan(null, null,
        PricePlanFactory.buildLogic((PricePlanModel) CatalogFiles.decode(pricePlan), new EmptyComponentBuilder()));
    // With a null first argument, the birthday is simply the effective date. Tests that need
    // another birthday set it again afterwards, as the two-cycle case does.
    subscription.setProperty(null, RatingExample.AGREEMENT_CREATION_DATE, d(effectiveDate));
    return subscription;
  }

  /**
   * Keeps the lines' order, so tests can compare whole lists of totals such as "0.01 EUR".
   */
  private static List<String> amounts(List<ILineItem> lines) {
    List<String> amounts = new ArrayList<String>();
    for (ILineItem line : lines) {
      amounts.add(line.getTotalAmount().toString());
    }
    return amounts;
  }

  private static UsageEvent usage(String date, String item) throws Exception {
    return new UsageEvent(null, null, RatingExample.item(item), d(date));
  }

  /**
   * Builds a voice item with zone, start and an optional end, dated at the start. A null end
   * leaves out the end property entirely. That is how the failing-component test makes the rate
   * miss item.end.
   */
  private static UsageEvent call(String zone, String start, String end) throws Exception {
    return usage(start, "<ci n=\"voice\"><p n=\"zone\" v=\"" + zone + "\"/><p n=\"start\" t=\"date\" v=\"" + start
        + "\"/>" + (end == null ? "" : "<p n=\"end\" t=\"date\" v=\"" + end + "\"/>") + "</ci>");
  }

  /**
   * Throws ClassCastException for a line whose charge action does not implement
   * IChargingReference.
   */
  private static String charged(ILineItem line) {
    return ((IChargingReference) line.getChargeAction()).getChargingReference();
  }

  @Test
  void usageIsRatedThroughTheComponentTreeAndCharged() throws Exception {
    // The call runs from 19:50 to 20:10, which is 20 minutes. It is split into a day sub-line of
    // 3.00 and an evening sub-line of 1.00, which sum to the 4.00 total.
    List<ILineItem> lines = RatingExample.rate(subscription("plans.xml"),
        call("national", "2024-02-15T19:50:00", "2024-02-15T20:10:00"));
    ILineItem line = lines.get(0);
    assertEquals(1, lines.size());
    assertEquals("Basic", line.getLabel());
    assertEquals("day: 3.00 EUR", line.getSubLineItems().get(0).getLabel() + ": " + line.getSubLineItems().get(0).getAmount());
    assertEquals("evening: 1.00 EUR", line.getSubLineItems().get(1).getLabel() + ": " + line.getSubLineItems().get(1).getAmount());
    assertEquals("4.00 EUR", line.getTotalAmount().toString());
    // The action is checked as an entity for its charging reference, and through its model for the
    // charging mode.
    ChargeActionEntity action = (ChargeActionEntity) line.getChargeAction();
    assertEquals("main", action.getChargingReference());
    assertEquals(ChargingMode.forceAll, ((InternalChargeActionModel) action.getModel()).getChargingMode());

    // a monthly slot from the last day of the month to the 5th holds the 3rd
    Subscription monthEnd = subscription(4, "2025-01-01", "<pricePlan name=\"Month end\" currency=\"EUR\">"
        + "<usage name=\"sms\" ciName=\"sms\"><component name=\"month end\" type=\"dateinslot\">"
        + "<property name=\"propertyName\" type=\"string\" value=\"item.sent\"/>"
        + "<property name=\"slot\" type=\"string\" value=\"2/0/0/0/5/0/0/0/0/0/0\"/>"
        + "<component name=\"in\" type=\"flat\"><property name=\"amount\" type=\"number\" value=\"0.01\"/></component>"
        + "<component name=\"out\" type=\"flat\"><property name=\"amount\" type=\"number\" value=\"0.05\"/></component>"
        + "</component></usage></pricePlan>");
    // The sent date is read from item.sent, as propertyName says. Only the "in" child is rated, so
    // its 0.01 becomes the single line's total rather than the 0.05 of "out".
    assertEquals(List.of("0.01 EUR"), amounts(RatingExample.rate(monthEnd,
        usage("2025-02-03T12:00:00", "<ci n=\"sms\"><p n=\"sent\" t=\"date\" v=\"2025-02-03T12:00:00\"/></ci>"))));
  }

  @Test
  void unknownItemMatchesNoRateButTheWildcardOfTheLaterPlan() throws Exception {
    Subscription subscription = subscription("plans.xml");
    // The same mms item gives no line on 16 February but gives a line on 5 March. The match
    // therefore depends on the plan in force at the event date, not on the item alone.
    assertTrue(RatingExample.rate(subscription, usage("2024-02-16T09:05:00", "<ci n=\"mms\"/>")).isEmpty());
    ILineItem line = RatingExample.rate(subscription, usage("2024-03-05T11:00:00", "<ci n=\"mms\"/>")).get(0);
    assertEquals("any other item", line.getSubLineItems().get(0).getLabel());
    assertEquals("0.50 EUR", line.getTotalAmount().toString());
  }

  @Test
  void thePlanInForceAtTheEventDateRatesIt() throws Exception {
    // 5 March falls after the plan change, so "Basic 2024" rates this 12 minute 30 second call.
    ILineItem line = RatingExample.rate(subscription("plans.xml"),
        call("national", "2024-03-05T10:00:00", "2024-03-05T10:12:30")).get(0);
    assertEquals("Basic 2024", line.getLabel());
    assertEquals("2.60 EUR", line.getTotalAmount().toString());

    // a plan put from the beginning over every earlier plan replaces them
    ListChronologyEntity<String> plans = new ListChronologyEntity<String>();
    plans.put(d("2024-01-01"), d("2024-02-01"), "Basic");
    plans.put(null, d("2024-03-01"), "Basic 2024");
    // 15 January lies inside the earlier Basic period, yet the replacing plan is returned, so the
    // null start reaches back before it.
    assertEquals("Basic 2024", plans.get(d("2024-01-15")));
  }

  @Test
  void recurringStartIsProratedThenRenewedThenRefundedAtStop() throws Exception {
    Subscription subscription = subscription("plans.xml");
    // The period runs from 16 January to 1 February, and a full month costs 31.00, as the NORMAL
    // renewal shows. So 16 of January's 31 days give 31.00 × 16 / 31 = 16.00.
    ILineItem start = RatingExample.rateRecurring(subscription, RecurringEvent.START, d("2024-01-16")).get(0);
    RecurringRateActivation activation = (RecurringRateActivation) start.getRateActivation();
    assertEquals(d("2024-02-01"), activation.getPeriod().getEnd());
    assertEquals(d("2024-01-01"), activation.getRefPeriod().getStart());
    assertEquals("16.00 EUR", start.getTotalAmount().toString());
    assertEquals("31.00 EUR", RatingExample.rateRecurring(subscription, RecurringEvent.NORMAL, d("2024-02-01"))
        .get(0).getTotalAmount().toString());
    // The STOP refunds the unused part of the February period renewed above. 2024 is a leap year,
    // so the 10 days from 20 February to 1 March out of 29 give 31.00 × 10 / 29 = 10.689…, shown
    // as 10.69 on a negative line.
    List<ILineItem> stop = RatingExample.rateRecurring(subscription, RecurringEvent.STOP, d("2024-02-20"));
    assertEquals(1, stop.size());
    assertTrue(stop.get(0).getRateActivation().isNegativeLine());
    assertEquals("-10.69 EUR", stop.get(0).getTotalAmount().toString());

    // two prepaid fees on different cycles, on the birthday (10 January) and on the 1st: a STOP
    // refunds each up to its own last occurrence
    String fee = "\" prepaid=\"true\" prorata=\"true\" timeUnit=\"3\" roundingMode=\"0\" roundingStep=\"1\">"
        + "<component name=\"fee\" type=\"flat\"><property name=\"amount\" type=\"number\" value=\"31.00\"/></component></recurring>";
    Subscription twoCycles = subscription(2, "2025-03-10", "<pricePlan name=\"Two cycles\" currency=\"EUR\">"
        + "<recurring name=\"birthday fee\" frequency=\"2/-1/-5/-5/-5/-5/1" + fee
        + "<recurring name=\"fee on the 1st\" frequency=\"2/-1/1/-5/0/0/1" + fee
        + "</pricePlan>");
    // Moves the birthday to 10 January with no start date, replacing the one the helper set, so
    // the two fees fall on different days.
    twoCycles.setProperty(null, RatingExample.AGREEMENT_CREATION_DATE, d("2025-01-10"));
    RatingExample.rateRecurring(twoCycles, RecurringEvent.START, d("2025-03-10"));
    // Both fees are 31.00 over 31-day cycles, one starting 1 March and one starting 10 March. A
    // STOP on 20 March leaves 12 unused days up to 1 April and 21 up to 10 April, refunded as
    // 12.00 and 21.00.
    assertEquals(List.of("-12.00 EUR", "-21.00 EUR"),
        amounts(RatingExample.rateRecurring(twoCycles, RecurringEvent.STOP, d("2025-03-20"))));

    // rounding mode 1 refunds from the first whole day after a resumption at noon
    Subscription resumed = subscription(3, "2025-03-01", "<pricePlan name=\"Resumed\" currency=\"EUR\">"
        + "<recurring name=\"fee on the 1st\" frequency=\"2/-1/1/-5/0/0/1"
        + fee.replace("roundingMode=\"0\"", "roundingMode=\"1\"") + "</pricePlan>");
    RatingExample.rateRecurring(resumed, RecurringEvent.START, d("2025-03-01"));
    resumed.setResumptionDate(d("2025-03-10T12:00:00"));
    // The STOP on 5 March is before the resumption at noon on 10 March. The refund therefore
    // starts on 11 March, the first whole day after it: 21 days to 1 April out of 31 give 21.00.
    assertEquals(List.of("-21.00 EUR"), amounts(RatingExample.rateRecurring(resumed, RecurringEvent.STOP, d("2025-03-05"))));
  }

  @Test
  void nextAndLastRecurringDates() throws Exception {
    Subscription subscription = subscription("plans.xml");
    Date now = d("2024-03-20T10:00:00");
    // open returns the price plan entity in force at the given date. Its recurring dates are
    // computed with the subscription's rating context, which holds the birthday.
    PricePlanEntity pp = RatingExample.open(subscription, now);
    // Seen from 20 March, the cycle on the 1st next falls on 1 April and last fell on 1 March.
    assertEquals(d("2024-04-01"), pp.nextRecurringDate(now, subscription.getRatingContext()));
    assertEquals(List.of(d("2024-03-01")), pp.getLastOccurrenceDates(now, subscription.getRatingContext()));

    // a yearly fee on the last day of February, from 31 January or from 31 March
    Subscription yearly = subscription(3, "2025-01-01", "<pricePlan name=\"Yearly\" currency=\"EUR\">"
        + "<recurring name=\"fee\" frequency=\"3/-1/0/1/0/0/1\" prepaid=\"true\" prorata=\"false\">"
        + "<component name=\"fee\" type=\"flat\"><property name=\"amount\" type=\"number\" value=\"12.00\"/></component>"
        + "</recurring></pricePlan>");
    pp = RatingExample.open(yearly, d("2025-01-31"));
    // 2025 is not a leap year, so the last day of February is the 28th. That holds both for the
    // next date from 31 January and for the last date seen from 31 March.
    assertEquals(d("2025-02-28"), pp.nextRecurringDate(d("2025-01-31"), yearly.getRatingContext()));
    assertEquals(List.of(d("2025-02-28")), pp.getLastOccurrenceDates(d("2025-03-31"), yearly.getRatingContext()));
  }

  @Test
  void aBirthdayChangedOverTimeMovesTheNextRecurringDate() throws Exception {
    Subscription subscription = subscription("plans.xml");
    // The first argument dates the change. From 10 March the birthday is 15 January, while before
    // that the birthday the helper set still holds.
    subscription.setProperty(d("2024-03-10"), RatingExample.AGREEMENT_CREATION_DATE, d("2024-01-15"));
    Date now = d("2024-03-05");
    PricePlanEntity pp = RatingExample.open(subscription, now);
    // On 5 March the cycle on the 1st would next fall on 1 April, but the birthday in force from
    // 10 March gives 15 March instead.
    assertEquals(d("2024-03-15"), pp.nextRecurringDate(now, subscription.getRatingContext()));
  }

  @Test
  void oneShotStart() throws Exception {
    ILineItem line = RatingExample.rate(subscription("plans.xml"),
        new OneShotEvent("_subscription_event_", d("2024-01-16"), OneShotEvent.START)).get(0);
    assertEquals("5.00 EUR", line.getTotalAmount().toString());
    assertEquals("main", charged(line));
  }

  @Test
  void accountEventRefillsOnlyWhenTheBalanceCrossesTheThreshold() throws Exception {
    Subscription account = subscription("refill.xml");
    String event = "_balance_falls_under_threshold_event_";
    ILineItem line = RatingExample.rate(account,
        new AccountEventEvent(event, d("2024-02-21"), new BigDecimal("120"), new BigDecimal("100"))).get(0);
    assertEquals("10.00 EUR", line.getTotalAmount().toString());
    assertEquals("_prepaid_reference_", charged(line));
    // This event starts at 100, where the last one ended, and goes to 50, and it produces no line.
    // The refill therefore depends on the old and new balance together, not on the new balance
    // alone.
    assertTrue(RatingExample.rate(account,
        new AccountEventEvent(event, d("2024-02-22"), new BigDecimal("100"), new BigDecimal("50"))).isEmpty());
  }

  @Test
  void refillUsageRatesTheRefillAmount() throws Exception {
    // The amount and currency come from the item's _refill_amount_ and _refill_currency_
    // properties, so 20 becomes the 20.00 EUR total.
    ILineItem line = RatingExample.rate(subscription("refill.xml"), new RefillUsageEvent(RatingExample.item(
        "<ci n=\"TOPUP\"><p n=\"_refill_amount_\" t=\"number\" v=\"20\"/><p n=\"_refill_currency_\" v=\"EUR\"/></ci>"),
        d("2024-02-10"))).get(0);
    assertEquals("20.00 EUR", line.getTotalAmount().toString());
    assertEquals("_prepaid_reference_", charged(line));
  }

  @Test
  void counterUpdatesOfOneLineMergeAndAreApplied() throws Exception {
    Subscription subscription = subscription("plans.xml");
    UsageEvent call = call("national", "2024-02-15T19:50:00", "2024-02-15T20:10:00");
    ILineItem line = RatingExample.rate(subscription, call).get(0);
    // The line carries a single impact, so the impacts of its day and evening sub-lines were
    // merged.
    assertEquals(1, line.getCounterImpacts().size());
    CounterImpact impact = line.getCounterImpacts().iterator().next();
    assertEquals(2, impact.getAction());
    // 20.00 is the call's 20 minutes, and the counter already holds it, so rating applies the
    // impact and does not only report it.
    assertEquals(new BigDecimal("20.00"), impact.getValue());
    assertEquals(new BigDecimal("20.00"), subscription.getCounter("voice_minutes"));
    RatingExample.rate(subscription, call);
    // Rating the same call again adds another 20.00, giving 40.00.
    assertEquals(new BigDecimal("40.00"), subscription.getCounter("voice_minutes"));
  }

  @Test
  void noAccessRejectsTheEventWithItsMessage() throws Exception {
    NoAccessException e = assertThrows(NoAccessException.class, () -> RatingExample.rate(subscription("plans.xml"),
        call("premium", "2024-02-15T21:00:00", "2024-02-15T21:05:00")));
    // The message is the rule's text, then a newline, then the property that caused the refusal
    // with its value.
    assertEquals("Destination not allowed\nitem.zone = premium", e.getMessage());
  }

  @Test
  void userAlertIsAddedToTheLine() throws Exception {
    ILineItem line = RatingExample.rate(subscription("plans.xml"),
        usage("2024-02-16T09:00:00", "<ci n=\"sms\"><p n=\"recipient\" v=\"+33612345678\"/></ci>")).get(0);
    UserAlert alert = line.getUserAlerts().get(0);
    assertEquals("SMS", alert.getCode());
    assertEquals("Text message sent", alert.getMessage());
    // Details end with a newline after the "name = value" pair, unlike the NoAccess message above.
    assertEquals("item.recipient = +33612345678\n", alert.getDetails());
    assertEquals("0.05 EUR", line.getTotalAmount().toString());
  }

  @Test
  void failingComponentStacksTheRateThenThePricePlan() throws Exception {
    InvalidRatingContextException e = assertThrows(InvalidRatingContextException.class,
        () -> RatingExample.rate(subscription("plans.xml"), call("national", "2024-02-15T19:50:00", null)));
    assertEquals(InvalidRatingContextException.PROPERTY_NOT_FOUND, e.getReason());
    assertEquals("Property <item.end> not found", e.getMessage());
    // Each level puts its own error on top as the failure passes through. The price plan error is
    // outermost and the usage rate error is its cause.
    assertEquals("Rating in the price plan Basic failed.", e.getError().getMessage());
    assertEquals("Rating of the usage rate voice failed.", e.getError().getCause().getMessage());
  }
}
