/*
 * Tests allowances end to end through the RatingExample host helpers. Each test builds its own
 * Subscription from an XML logic file and starts from empty stores, so no state passes from one
 * test to the next. Allowances are seeded with give, then events or recurring triggers are rated,
 * and the test checks the stored allowances' counters and validity periods, or the rated line
 * items. Dates are read by XMLUtils.parseDate, which the helpers call with both date-only and
 * date-time texts.
 */
package com.cydatro.allowance.components.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydatro.allowance.domain.AllowanceParameter;
import com.cydatro.allowance.domain.AllowanceParameter.AllowanceParameterType;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.hci.XMLUtils;
import com.cydatro.host.AllowanceStore;
import com.cydatro.host.HostRatingContext;
import com.cydatro.host.RatingExample;
import com.cydatro.host.Subscription;
import com.cydatro.pnr.domain.AllowanceEvent;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.RecurringEvent;
import com.cydatro.pnr.domain.SessionState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rates the sample data bundle's allowance logic (stubs/sample/allowance.xml), and the allowance
 * components of allowanceComponents.xml, through the host's order and its allowance store.
 */
class AllowanceTest {

  /**
   * Paths are relative to the working directory the tests run in.
   */
  private static final String SAMPLE = "stubs/sample/allowance.xml";
  private static final String COMPONENTS = "src/test/resources/catalog/allowanceComponents.xml";

  private static Date d(String text) {
    return XMLUtils.parseDate(text);
  }

  /**
   * The logic of a bundle started on 1 February.
   */
  private static Subscription bundle(String logic) throws Exception {
    // Every bundle starts on 2024-02-01 and is rated in EUR; the allowances seeded by give start
    // on that same day.
    return RatingExample.bundle(logic, d("2024-02-01"), "EUR", d("2024-01-01"));
  }

  private static List<IAllowance> allowances(Subscription bundle) {
    return bundle.getAllowanceManager().getAvailableAllowances(true, true, true);
  }

  /**
   * Stores an allowance of the volume, valid from 1 February to the end.
   */
  private static void give(Subscription bundle, String volume, String end) throws Exception {
    // The allowance is of type "BUNDLE_1GB", and its volume is a single NUMBER parameter taken
    // from the text, so "60" becomes a BigDecimal with scale 0.
    bundle.getAllowanceManager().createAllowance("BUNDLE_1GB", d("2024-02-01"), d(end),
        List.of(new AllowanceParameter("volume", AllowanceParameterType.NUMBER, new BigDecimal(volume))));
  }

  /**
   * Lists the volume counters, separated by spaces, in the order the manager returns the
   * allowances; the assertions depend on that order.
   */
  private static String volumes(Subscription bundle) {
    List<String> volumes = new ArrayList<String>();
    for (IAllowance allowance : allowances(bundle)) {
      // toPlainString keeps the text free of exponent notation, so the values compare as plain
      // strings such as "60" or "0".
      volumes.add(allowance.getCounter("volume").getValue().toPlainString());
    }
    return String.join(" ", volumes);
  }

  private static AllowanceEvent event(String eventClass, String date, String properties) throws Exception {
    // Wraps the properties in a ci element named after the event class; pass "" for an event
    // without properties.
    return RatingExample.allowanceEvent(RatingExample.item("<ci n=\"" + eventClass + "\">" + properties + "</ci>"), d(date));
  }

  private static AllowanceEvent data(String volume) throws Exception {
    // A data event at noon on 2024-02-10, inside the validity of every allowance seeded by give.
    return event("dataEvent", "2024-02-10T12:00:00", "<p n=\"volume\" t=\"number\" v=\"" + volume + "\"/>");
  }

  private static List<ILineItem> recurring(Subscription bundle, int subType, String date) throws Exception {
    return RatingExample.rateRecurring(bundle, subType, d(date));
  }

  private static String rates(List<ILineItem> lines) {
    List<String> names = new ArrayList<String>();
    for (ILineItem line : lines) {
      // The names of the rates that produced the lines, separated by spaces; no lines gives "".
      names.add(line.getRateActivation().getRate().getName());
    }
    return String.join(" ", names);
  }

  @Test
  void theRenewalCreatesAnAllowanceInAConfirmationButNoneInAnEstimationOrARefund() throws Exception {
    Subscription estimated = bundle(SAMPLE);
    // In estimation mode the START renewal must leave the store empty.
    estimated.setEstimation(true);
    recurring(estimated, RecurringEvent.START, "2024-02-01");
    assertTrue(allowances(estimated).isEmpty());
    Subscription bundle = bundle(SAMPLE);
    ((HostRatingContext) bundle.getRatingContext()).setRatingState(SessionState.confirmationState());
    // Only after the rating state is set to confirmation does the renewal create an allowance:
    // valid from 2024-02-01 to 2024-03-01, with volume 1024.000000, whose scale of 6 must match
    // because BigDecimal.equals compares scale.
    recurring(bundle, RecurringEvent.START, "2024-02-01");
    IAllowance allowance = allowances(bundle).get(0);
    assertEquals(d("2024-02-01"), allowance.getValidityPeriod().getStart());
    assertEquals(d("2024-03-01"), allowance.getValidityPeriod().getEnd());
    assertEquals(new BigDecimal("1024.000000"), allowance.getParameter("volume").getValue());
    // The STOP on the start date gives a negative line, yet the allowance created by the renewal
    // stays in the store.
    assertTrue(recurring(bundle, RecurringEvent.STOP, "2024-02-01").get(0).getRateActivation().isNegativeLine());
    assertEquals(1, allowances(bundle).size());
  }

  @Test
  void anEventIsDebitedFromTheAllowanceExpiringFirstThenTheNext() throws Exception {
    Subscription bundle = bundle(SAMPLE);
    // The 100 allowance is given first but expires on 04-01, after the 60 allowance. The event of
    // 100 empties the 60 allowance and takes 40 from the other, leaving 60. The list follows
    // creation order, hence "60 0", and nothing is left to rate out of bundle.
    give(bundle, "100", "2024-04-01");
    give(bundle, "60", "2024-03-01");
    ILineItem line = RatingExample.rate(bundle, data("100")).get(0);
    assertEquals("60 0", volumes(bundle));
    assertEquals("out of bundle: 0.00 EUR", line.getSubLineItems().get(0).getLabel() + ": " + line.getTotalAmount());
  }

  @Test
  void allOrNothingRollsBackWhatTheAllowancesCannotCover() throws Exception {
    Subscription bundle = bundle(SAMPLE);
    give(bundle, "60", "2024-03-01");
    // 60 cannot cover 100, so nothing is debited: the volume stays 60 and the whole event is
    // charged 1.00 EUR.
    ILineItem line = RatingExample.rate(bundle, data("100")).get(0);
    assertEquals("60", volumes(bundle));
    assertEquals("1.00 EUR", line.getTotalAmount().toString());
  }

  @Test
  void theEventUpdateGivesBackToTheEventWhatTheAllowancesDidNotCover() throws Exception {
    Subscription bundle = bundle(SAMPLE);
    // 1024 covers the 100 in full, so the volume handed back to the event's rating context is
    // exactly BigDecimal.ZERO, with scale 0 as well.
    give(bundle, "1024", "2024-03-01");
    AllowanceEvent event = data("100");
    RatingExample.rate(bundle, event);
    assertEquals(BigDecimal.ZERO, event.getRatingContextData().get("volume"));
  }

  @Test
  void theValidityIsSetBeforeTheAllowanceStartsThenOnlyExtended() throws Exception {
    Subscription bundle = bundle(COMPONENTS);
    give(bundle, "0", "2024-03-01");
    // The store is told which allowance the validity component acts on.
    AllowanceStore store = (AllowanceStore) bundle.getAllowanceManager();
    store.setAllowance(allowances(bundle).get(0));
    // Two date properties, start and end, filled in by String.format in that order.
    String validity = "<p n=\"start\" t=\"date\" v=\"%sT00:00:00\"/><p n=\"end\" t=\"date\" v=\"%sT00:00:00\"/>";
    // The event on 01-20 comes before the allowance starts on 02-01, so both bounds are replaced:
    // start 01-25, end 03-10.
    RatingExample.rate(bundle, event("validity", "2024-01-20", String.format(validity, "2024-01-25", "2024-03-10")));
    assertEquals(d("2024-01-25"), allowances(bundle).get(0).getValidityPeriod().getStart());
    assertEquals(d("2024-03-10"), allowances(bundle).get(0).getValidityPeriod().getEnd());
    // On 02-10 the allowance has started, so the start 02-05 is ignored and stays 01-25, while the
    // end moves out to 03-31.
    RatingExample.rate(bundle, event("validity", "2024-02-10", String.format(validity, "2024-02-05", "2024-03-31")));
    assertEquals(d("2024-01-25"), allowances(bundle).get(0).getValidityPeriod().getStart());
    assertEquals(d("2024-03-31"), allowances(bundle).get(0).getValidityPeriod().getEnd());
  }

  @Test
  void thePropertyIntroducerCountsAndSumsTheAllowancesItsClausesSelect() throws Exception {
    Subscription bundle = bundle(COMPONENTS);
    give(bundle, "60", "2024-03-01");
    give(bundle, "0", "2024-03-01");
    give(bundle, "100", "2024-04-01");
    ((AllowanceStore) bundle.getAllowanceManager()).setAllowance(allowances(bundle).get(0));
    // Of the three allowances, 60, 0 and 100, two are counted and 60 + 100 = 160 is summed, so the
    // zero-volume one is not among those selected; the details hold one "name = value" line per
    // computed property, each ending with a newline.
    ILineItem line = RatingExample.rate(bundle, event("inspect", "2024-02-10", "")).get(0);
    assertEquals("computed.bundles = 2\ncomputed.left = 160\n", line.getUserAlerts().get(0).getDetails());
  }

  @Test
  void theBundleLogicFiresItsRenewalItsShiftedReminderAndItsDataRate() throws Exception {
    Subscription bundle = bundle(SAMPLE);
    // START on 02-01 charges the renewal; 02-02 fires nothing; 02-03, two days after the start,
    // fires the reminder.
    assertEquals("renewal", rates(recurring(bundle, RecurringEvent.START, "2024-02-01")));
    assertEquals("", rates(recurring(bundle, RecurringEvent.NORMAL, "2024-02-02")));
    assertEquals("reminder", rates(recurring(bundle, RecurringEvent.NORMAL, "2024-02-03")));
    assertEquals("data", rates(RatingExample.rate(bundle, data("100"))));
    // a STOP on the reminder's trigger date charges it once, not again for each last occurrence
    Subscription stopped = bundle(SAMPLE);
    recurring(stopped, RecurringEvent.START, "2024-02-01");
    assertEquals("reminder", rates(recurring(stopped, RecurringEvent.STOP, "2024-02-03")));
  }
}
