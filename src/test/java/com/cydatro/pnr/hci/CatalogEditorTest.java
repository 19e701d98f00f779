/*
 * Checks catalog editor models decoded from XML in three ways: which fully named properties each
 * node can use, how price plans are validated, and whether a state change component offers exactly
 * the names its rating entity writes. Before each test a CatalogContextDescription is rebuilt. It
 * holds a voice item, a TOPUP refill item class, a DATA allowance event class, one global date
 * property and two refill properties. plan() attaches it to a price plan, while refill, allowance
 * and component models get it through a CatalogRootNode parent. Each test makes one of these links
 * before asking a node for its properties.
 */
package com.cydatro.pnr.hci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydatro.allowance.allowancelogic.hci.AllowanceLogicTreeModel;
import com.cydatro.catalog.CatalogContextDescription;
import com.cydatro.catalog.CatalogObjectsRetriever;
import com.cydatro.catalog.CatalogRootNode;
import com.cydatro.components.generic.PrepaidAccountStateChangeEntity;
import com.cydatro.components.generic.model.PrepaidAccountStateChangeModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLDecoder;
import com.cydatro.pnr.domain.EmptyComponentBuilder;
import com.cydatro.pnr.domain.LineItem;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.refilllogic.hci.RefillLogicTreeModel;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatalogEditorTest {

  /**
   * A minimal flat leaf, used in the refill and allowance trees and as the child whose offered
   * names the state change test reads.
   */
  private static final String FLAT = "<component name='f' type='flat'><property name='amount' type='number' value='1'/></component>";

  /**
   * A plan with a counter, a parameter and a usage rate whose propertyIntroducer wraps a flat. The
   * validity tests derive invalid plans from this text by replacement, so editing it changes what
   * they remove.
   */
  private static final String PLAN = "<pricePlan name='Basic' currency='EUR'>"
      + "<counterDescription name='minutes' initialValue='0'/>"
      + "<parameter name='fee' type='number' value='1.5'/>"
      + "<usage name='u' ciName='voice'><component name='pi' type='propertyIntroducer'>"
      + "<property name='step' type='number' value='60'/>"
      + "<component name='f' type='flat'><property name='propertyName' type='string' value='item.duration'/></component>"
      + "</component></usage></pricePlan>";

  private CatalogContextDescription description;

  @SuppressWarnings("unchecked")
  private static <T> T read(String xml) throws Exception {
    // Uses a fresh decoder per call. Because of the unchecked cast, a wrong root type surfaces as
    // ClassCastException at the caller's assignment.
    return (T) new XMLDecoder(CatalogXMLMapping.getDefaultMappings()).decode(new StringReader(xml));
  }

  private static PropertyDescriptionModel prop(String name, int type) {
    return new PropertyDescriptionModel(name, null, type);
  }

  /** The full names and types a node offers, as "name:type". */
  private static Set<String> offered(ContextualNode node) {
    Set<String> names = new TreeSet<String>();
    for (PropertyDescriptionModel p : node.inheritedContext().getAllAvailableFullNamedProperties()) {
      // Joining each name with its type code makes a change of either show up in the set
      // comparison. The TreeSet keeps failure messages in a stable order.
      names.add(p.getName() + ":" + p.getType());
    }
    return names;
  }

  private PricePlanModel plan(String xml) throws Exception {
    PricePlanModel plan = read(xml);
    plan.setContext(description);
    return plan;
  }

  @BeforeEach
  void catalog() throws Exception {
    // duration is declared as a number, and the first test expects it back as item.duration:0.
    ChargeableItemDescriptionModel voice = read("<item name='voice'><prop name='duration' type='number'/></item>");
    description = new CatalogContextDescription(
        new CatalogObjectsRetriever(read("<refillItemClass id='TOPUP'><prop name='voucher' type='string'/></refillItemClass>"),
            read("<allowanceEventClass id='DATA'><prop name='volume' type='number'/></allowanceEventClass>")),
        List.of(voice), List.of(), List.of(prop("consumption_date", 2)),
        List.of(prop("_refill_amount_", 0), prop("_refill_currency_", 1)));
  }

  @Test
  void componentUnderAUsageRateSeesPlanItemAndComputedProperties() throws Exception {
    // The flat is child 0 of the introducer. It sees the plan's parameter and counter, the voice
    // item, and computed.step, which comes from its parent's step property.
    RateComponentModel flat = plan(PLAN).getUsageRate(0).getRateComponent().getChildAt(0);
    assertEquals(Set.of("default.currency_code:1", "default.iso_currency_code:1", "default.agreement_creation_date:2",
        "default.consumption_date:2", "parameter.fee:0", "counter.minutes:0", "item.duration:0", "computed.step:0"),
        offered(flat));
  }

  @Test
  void componentUnderARefillUsageRateSeesTheRefillItem() throws Exception {
    // riName TOPUP ties this usage to the refill item class, which is why item.voucher is offered.
    // _refill_iso_currency_ is offered as well, beside the two declared refill properties.
    RefillLogicTreeModel tree = read("<refillLogicTree><parameter name='bonus' type='number' value='5'/>"
        + "<refillUsage name='r' riName='TOPUP' usageId='TOPUP'>" + FLAT + "</refillUsage></refillLogicTree>");
    tree.setParent(new CatalogRootNode(description));
    // Prepaid account properties are offered under the _prepaid_reference_ charging reference,
    // prefixed by category and reference.
    String account = "prepaid_account._prepaid_reference_.";
    assertEquals(Set.of("default.agreement_creation_date:2", account + "balance_amount:0", account + "empty_limit:0",
        account + "locked_date:2", account + "blocked_date:2", account + "closed_date:2", account + "account_state:1",
        account + "currency_code:1", "parameter.bonus:0", "default._refill_amount_:0", "default._refill_currency_:1",
        "default._refill_iso_currency_:1", "item.voucher:1"), offered(tree.getUsageRate(0).getRateComponent()));
  }

  @Test
  void componentInAnAllowanceTreeSeesTheEventClass() throws Exception {
    // The counter marked isTransient is offered under counter_transient rather than counter, next
    // to the allowance dates and DATA's volume.
    AllowanceLogicTreeModel tree = read("<allowanceLogicTree>"
        + "<counterDescription name='used' initialValue='0' isTransient='true'/>"
        + "<allowanceEvent name='e' aecName='DATA'>" + FLAT + "</allowanceEvent></allowanceLogicTree>");
    tree.setParent(new CatalogRootNode(description));
    assertEquals(Set.of("default.allowance_unique_identifier:1", "default.allowance_start_date:2",
        "default.allowance_end_date:2", "default.currency_code:1", "default.iso_currency_code:1",
        "counter_transient.used:0", "default.activation_date:2", "item.volume:0"),
        offered(tree.getEventRate(0).getRateComponent()));
  }

  @Test
  void stateChangeOffersTheNamesItsEntityWrites() throws Exception {
    // Each date operation names the value it reads: set reads the birthday, and addDuration reads
    // parameter.days with a unit.
    PrepaidAccountStateChangeModel model = read("<component name='s' type='prepaidAccountStateChange'>"
        + "<property name='blockingDateOperation' type='string' value='set'/>"
        + "<property name='blockingDateSetValueName' type='string' value='default.agreement_creation_date'/>"
        + "<property name='lockingDateOperation' type='string' value='addDuration'/>"
        + "<property name='lockingDateDurationName' type='string' value='parameter.days'/>"
        + "<property name='lockingDateDurationUnit' type='number' value='3'/>"
        + "<property name='closingDateOperation' type='string' value='clear'/>" + FLAT + "</component>");
    model.setParent(new CatalogRootNode(description));
    Set<String> offered = new TreeSet<String>();
    // Strips the ":type" suffix so offered names can be compared with the full names the entity
    // writes.
    for (String name : offered(model.getChildAt(0))) {
      offered.add(name.substring(0, name.indexOf(':')));
    }

    Set<String> written = new TreeSet<String>();
    // A dynamic proxy stands in for RatingContext and records the full name of every property the
    // entity sets.
    RatingContext context = (RatingContext) Proxy.newProxyInstance(RatingContext.class.getClassLoader(),
        new Class<?>[] {RatingContext.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "setProperty":
              written.add(((GlobalPropertyDescription) args[0]).getFullName());
              return null;
            case "getProperty":
              // Parameters answer BigDecimal.ONE, for example as the addDuration amount, and every
              // other property answers the current date.
              return ((GlobalPropertyDescription) args[0]).getCategory() == DetailCategory.PARAMETER ? BigDecimal.ONE : new Date();
            case "getCurrencyCode":
              return "EUR";
            default:
              // Methods returning int must get 0, because a proxy returning null for a primitive
              // return type throws NullPointerException on unboxing.
              return method.getReturnType() == int.class ? 0 : null;
          }
        });
    PrepaidAccountStateChangeEntity entity = new PrepaidAccountStateChangeEntity();
    // The entity is built from the same model whose child offered the names, then rated once into
    // an empty line item.
    entity.initialize(model, new EmptyComponentBuilder());
    entity.rate(context, new LineItem());

    assertEquals(6, written.size());
    // Six distinct names are written, and they equal the offered set exactly, with none missing
    // and none extra.
    assertEquals(written, offered);
  }

  @Test
  void planWithoutNameDuplicateCountersOrRatesIsInvalid() throws Exception {
    // Each call decodes a new plan, so the variants do not affect one another.
    assertTrue(plan(PLAN).checkValidity());
    assertFalse(plan(PLAN.replace("name='Basic' ", "")).checkValidity());
    // Adding a transient counter also named minutes makes the counter names clash with the
    // persistent one.
    assertFalse(plan(PLAN.replace("<parameter", "<counterDescription name='minutes' initialValue='0' isTransient='true'/><parameter"))
        .checkValidity());
    // The greedy pattern removes everything from the first usage start tag to the last usage end
    // tag, leaving no usage rate.
    assertFalse(plan(PLAN.replaceAll("<usage.*</usage>", "")).checkValidity());
  }

  @Test
  void usageChargeWithoutItsUsageRateIsRefused() throws Exception {
    String charging = "<chargingPlan name='cp'><usageCharge name='uc' chargeableItemName='ITEM'/></chargingPlan></pricePlan>";
    // The usage charge names voice, which matches the usage rate's ciName, so no exception is
    // thrown.
    plan(PLAN.replace("</pricePlan>", charging.replace("ITEM", "voice"))).checkChargingPlanCompatibility();
    InvalidInitializationException refused = assertThrows(InvalidInitializationException.class,
        () -> plan(PLAN.replace("</pricePlan>", charging.replace("ITEM", "sms"))).checkChargingPlanCompatibility());
    // The message gives the check's path followed by the name of the refused usage charge.
    assertEquals("pricePlan/chargingPlan/incompatibleUsage: uc", refused.getMessage());
  }
}
