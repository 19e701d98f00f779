/*
 * Checks three things: catalog documents decode and encode without change, every component type is
 * mapped, and malformed input is refused. roundTrip decodes text, writes it back with
 * XMLUtils.toXML and demands exactly the same text. It then writes again from that output, so any
 * change in attribute order, indentation or declaration fails. The inline texts therefore spell
 * out the writer's own format character for character.
 */
package com.cydatro.pnr.hci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydatro.allowance.allowancelogic.hci.AllowanceLogicTreeModel;
import com.cydatro.components.generic.model.AggregateModel;
import com.cydatro.components.generic.model.FlatFunctionModel;
import com.cydatro.hci.XMLUtils;
import com.cydatro.refilllogic.hci.RefillLogicTreeModel;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

class CatalogXMLTest {

  /** Reads the text, writes it, and checks that the text and a second write are the same. */
  private static String roundTrip(String xml) throws Exception {
    String written = XMLUtils.toXML(CatalogFiles.decode(xml));
    // The input must already be in the writer's exact format, including the declaration and
    // indentation.
    assertEquals(xml, written);
    // Decoding the written text and writing it again must give the same output once more.
    assertEquals(written, XMLUtils.toXML(CatalogFiles.decode(written)));
    return written;
  }

  @Test
  void catalogTreesReadBackAsTheSameText() throws Exception {
    // Each file is round-tripped before it is read as a model, so a text mismatch fails before any
    // content check.
    for (String name : new String[] {"pricePlan.xml", "refillLogicTree.xml", "allowanceLogicTree.xml"}) {
      roundTrip(CatalogFiles.text(name));
    }
    PricePlanModel plan = CatalogFiles.read("pricePlan.xml");
    assertEquals("Basic", plan.getName());
    assertEquals(2, plan.getUsageRates().size());
    // The plan holds exactly one persistent and one transient counter.
    assertEquals(1, plan.getPersistentCounterDescriptions().size());
    assertEquals(1, plan.getTransientCounterDescriptions().size());
    assertEquals("main", plan.getChargingPlan().getName());
    assertInstanceOf(InternalChargeActionModel.class,
        plan.getChargingPlan().getUsageCharges().get(0).getChildren().get(0));
    assertInstanceOf(RefillLogicTreeModel.class, CatalogFiles.read("refillLogicTree.xml"));
    assertInstanceOf(AllowanceLogicTreeModel.class, CatalogFiles.read("allowanceLogicTree.xml"));
  }

  @Test
  void everyComponentTypeReadsBack() throws Exception {
    String xml = roundTrip(CatalogFiles.text("components.xml"));
    Set<String> types = new TreeSet<>();
    // The pattern picks up the type attribute of every component start tag, even when other
    // attributes come before it.
    Matcher m = Pattern.compile("<component [^>]*type=\"(\\w+)\"").matcher(xml);
    while (m.find()) {
      types.add(m.group(1));
    }
    // "null" marks an empty child slot rather than a component type, so it is left out of the
    // count of 40.
    types.remove("null");
    assertEquals(40, types.size(), types.toString());
  }

  @Test
  void otherRootsReadBack() throws Exception {
    String[] documents = {
      "<product reference=\"P1\" code=\"mobile\" description=\"Mobile line\" vendor=\"acme\">\n"
        + "  <item name=\"voice\" description=\"a call\">\n"
        + "    <prop name=\"duration\" type=\"number\"/>\n"
        + "  </item>\n"
        + "</product>",
      "<chargingMapping chargingReferenceCode=\"main\" prepaidAccountCode=\"PA1\">\n"
        + "  <creditLimitItem name=\"monthly\"/>\n"
        + "</chargingMapping>",
      "<chronology>\n"
        + "  <period start=\"2024-01-01T00:00:00.000Z\" end=\"2024-02-01T00:00:00.000Z\">\n"
        + "    <pricePlan name=\"A\" currency=\"EUR\"/>\n"
        + "  </period>\n"
        + "</chronology>",
      "<allowanceEventClass id=\"dataEvent\" description=\"data use\">\n"
        + "  <prop name=\"amount\" type=\"number\"/>\n"
        + "</allowanceEventClass>",
      "<refillItemClass id=\"voucher\" description=\"scratch card\">\n"
        + "  <prop name=\"serial\" type=\"string\"/>\n"
        + "</refillItemClass>",
      "<chargingPlanDictionary>\n"
        + "  <typedDictionaryComponent internalChargingReference=\"main\" chargingReferenceType=\"prepaid\"/>\n"
        + "</chargingPlanDictionary>",
    };
    for (String document : documents) {
      // Each document gets the declaration the writer emits, so the round trip can compare equal.
      roundTrip("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + document);
    }
  }

  @Test
  void emptySlotKeepsItsPositionAndLegacyNameIsRead() throws Exception {
    // The null-typed component keeps its slot even though it wraps a flat. The name comes from a
    // child name element, with its spaces trimmed.
    AggregateModel aggregate = (AggregateModel) CatalogFiles.decode(
        "<component type=\"aggregate\"><name> sum </name><component type=\"null\"><component type=\"flat\"/></component>"
        + "<component type=\"flat\"/></component>");
    assertEquals("sum", aggregate.getName());
    assertEquals(2, aggregate.getChildren().size());
    // The empty slot reads as a null child at index 0, and the flat follows at index 1.
    assertNull(aggregate.getChildren().get(0));
    assertInstanceOf(FlatFunctionModel.class, aggregate.getChildren().get(1));
  }

  @Test
  void unknownComponentTypeAndDoctypeAreRefused() {
    SAXParseException e = assertThrows(SAXParseException.class, () -> CatalogFiles.decode(
        "<usage ciName=\"voice\">\n<component type=\"publicHoliday\"/></usage>"));
    assertTrue(e.getMessage().contains("publicHoliday"), e.getMessage());
    assertEquals(2, e.getLineNumber());
    // A DOCTYPE declaring an internal entity makes the whole document refused, rather than read
    // with the entity's value.
    assertThrows(SAXParseException.class, () -> CatalogFiles.decode(
        "<!DOCTYPE pricePlan [<!ENTITY x \"y\">]><pricePlan name=\"&x;\"/>"));
  }
}
