/*
 * Builds entities from catalog models with PricePlanFactory and exports them back, comparing the
 * XML text of model and export for price plans, refill trees and allowance trees. It also checks
 * the charging references a plan lists, the charge action a rated line records, the default
 * charging plan of a plan that declares none, the refusal of null inputs, and refill charge
 * actions. Each test reads or decodes its own models and builds fresh entities.
 */
package com.cydatro.pnr.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydatro.allowance.allowancelogic.hci.AllowanceLogicTreeModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLUtils;
import com.cydatro.pnr.hci.CatalogFiles;
import com.cydatro.pnr.hci.ChargeModel;
import com.cydatro.pnr.hci.ChargingMode;
import com.cydatro.pnr.hci.DefaultChargeActionModel;
import com.cydatro.pnr.hci.PricePlanModel;
import com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel;
import com.cydatro.refilllogic.hci.RefillLogicTreeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PricePlanFactoryTest {

  // The documents hold one usage charge, since usage charges are exported in HashMap order, and
  // the refill and allowance trees have no name, since their entities get a fixed one.

  @Test
  void builtPricePlanExportsTheSameXml() throws Exception {
    // The round trip passes only if building and exporting lose or add nothing that the XML writes
    // out.
    PricePlanModel model = CatalogFiles.read("pricePlan.xml");
    PricePlanEntity plan = PricePlanFactory.buildLogic(model, new EmptyComponentBuilder());
    assertEquals(XMLUtils.toXML(model), XMLUtils.toXML(PricePlanFactory.exportLogicAsPricePlanModel(plan)));
  }

  @Test
  void builtRefillTreeExportsTheSameXml() throws Exception {
    RefillLogicTreeModel model = CatalogFiles.read("refillLogicTree.xml");
    PricePlanEntity plan = PricePlanFactory.buildLogic(model, new EmptyComponentBuilder());
    // The entity gets this name although the document declares none.
    assertEquals("Refill Logic Tree", plan.getName());
    assertEquals(XMLUtils.toXML(model), XMLUtils.toXML(PricePlanFactory.exportLogicAsRefillModel(plan)));
  }

  @Test
  void builtAllowanceTreeExportsTheSameXml() throws Exception {
    AllowanceLogicTreeModel model = CatalogFiles.read("allowanceLogicTree.xml");
    PricePlanEntity plan = PricePlanFactory.buildLogic(model, new EmptyComponentBuilder());
    // An allowance tree yields one event rate and no charging plan.
    assertEquals(1, plan.getEventRates().size());
    assertNull(plan.getChargingPlan());
    assertEquals(XMLUtils.toXML(model), XMLUtils.toXML(PricePlanFactory.exportLogicAsAllowanceModel(plan)));
  }

  @Test
  void chargesRecordTheirActionAndListTheirReferences() throws Exception {
    PricePlanEntity plan = PricePlanFactory.buildLogic(
        (PricePlanModel) CatalogFiles.read("pricePlan.xml"), new EmptyComponentBuilder());
    List<String> references = new ArrayList<>();
    plan.getChargingPlan().retrieveInternalChargingReferences(references);
    // Expected in exactly this order, with "_prepaid_reference_" last.
    assertEquals(Arrays.asList("main", "fees", "bonus", "_prepaid_reference_"), references);

    assertEquals("main", ((IChargingReference) plan.getChargingPlan().getUsageCharge("voice")
        .getRateComponents().get(0)).getChargingReference());
    DefaultChargeEntity charge = plan.getChargingPlan().getDefaultCharge();
    LineItem line = new LineItem();
    // Rating with a null context records the charge's first rate component, the very same
    // instance, as the line's charge action.
    charge.rate(null, line);
    assertSame(charge.getRateComponents().get(0), line.getChargeAction());
  }

  @Test
  void planWithoutChargingPlanGetsTheDefaultAction() throws Exception {
    PricePlanModel model = (PricePlanModel) CatalogFiles.decode(
        "<pricePlan name=\"Basic\" currency=\"EUR\"><usage ciName=\"voice\" name=\"voice\">"
        + "<component type=\"free\"/></usage></pricePlan>");
    // The document has no chargingPlan, yet the built plan has a default charge whose action
    // carries a null charging reference.
    PricePlanEntity plan = PricePlanFactory.buildLogic(model, new EmptyComponentBuilder());
    LineItem line = new LineItem();
    plan.getChargingPlan().getDefaultCharge().rate(null, line);
    assertNull(((ChargeActionEntity) line.getChargeAction()).getChargingReference());

    ((DefaultChargeActionModel) PricePlanFactory.exportLogicAsPricePlanModel(plan).getChargingPlan()
        .getDefaultCharge().getRateComponent()).setChargingMode(ChargingMode.forceAll);
    // The mode was changed on an exported model; a later build from the original model still gets
    // forceNothing, so the export shares no state with what the factory builds.
    DefaultChargeActionModel later = (DefaultChargeActionModel) ((ChargeActionEntity) PricePlanFactory
        .buildLogic(model, new EmptyComponentBuilder()).getChargingPlan().getDefaultCharge()
        .getRateComponents().get(0)).export();
    assertEquals(ChargingMode.forceNothing, later.getChargingMode());
  }

  @Test
  void nullModelOrBuilderIsRefused() throws Exception {
    // A null model, or a null component builder, is refused with InvalidInitializationException.
    assertThrows(InvalidInitializationException.class,
        () -> PricePlanFactory.buildLogic((PricePlanModel) null, new EmptyComponentBuilder()));
    assertThrows(InvalidInitializationException.class,
        () -> PricePlanFactory.buildLogic(new RefillLogicTreeModel(), null));
    // EmptyComponentBuilder returns null for a null argument rather than throwing.
    assertNull(new EmptyComponentBuilder().buildEmptyComponent(null));
  }

  @Test
  void refillChargeActionsAreValidAndResolveTheirNames() throws Exception {
    ChargeModel charge = PricePlanFactory.getDefaultRefillChargingPlanModel().getDefaultCharge();
    // The default charge of the factory's default refill charging plan must pass its own validity
    // check.
    assertTrue(charge.checkValidity());
    PricePlanModel model = CatalogFiles.read("pricePlan.xml");
    ExtendedRefillChargeActionModel action = (ExtendedRefillChargeActionModel)
        model.getChargingPlan().getDefaultCharge().getRateComponent();
    // The operation's full name is its short name with the "internal." prefix.
    assertEquals("internal._blocking_date_operation_",
        action.getBlockingDateModification().getOperationNameId().getFullName());
  }
}
