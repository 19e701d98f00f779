/*
 * Reads a parameter whose additional information marks it as a range table id of class Zones.
 * Through the singleton helper it is then switched to a mapping table id and then to a mapping
 * table key. At each step the test checks what the helper reads back from the additional
 * information list.
 */
package com.cydatro.pnr.hci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydatro.hci.XMLDecoder;
import com.cydatro.hci.XMLUtils;
import com.cydatro.pnr.hci.ParameterAdditionalInfoHelper.ParameterAdditionalInfoDataType;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class ParameterAdditionalInfoHelperTest {

  @Test
  void dataTypeIsReadAndRewritten() throws Exception {
    ParameterAdditionalInfoHelper helper = ParameterAdditionalInfoHelper.getInstance();
    ParameterModel parameter = (ParameterModel) new XMLDecoder(CatalogXMLMapping.getDefaultMappings()).decode(new StringReader(
        "<parameter name='zone' type='string' value='z1'>"
        + "<additionalInformation name='dataType' type='string' value='rangeTableId'/>"
        + "<additionalInformation name='rangeTableClass' type='string' value='Zones'/></parameter>"));
    assertTrue(helper.isRangeTableId(parameter));
    assertEquals(ParameterAdditionalInfoDataType.RANGE_TABLE_ID, helper.getDataType(parameter.getAdditionalInfoList()));
    assertEquals("Zones", helper.getRangeTableClassName(parameter.getAdditionalInfoList()));

    // Rewrites the additional information to a mapping table id of class Tariffs, after which the
    // range table check no longer holds.
    helper.updateMappingTableIdParameter(parameter, "Tariffs");
    // A null value is then written as an empty value attribute.
    parameter.setValue(null);
    assertTrue(helper.isMappingTableId(parameter));
    assertFalse(helper.isRangeTableId(parameter));
    assertEquals("Tariffs", helper.getMappingTableClassName(parameter.getAdditionalInfoList()));
    assertTrue(XMLUtils.toXML(parameter).contains("value=\"\""));

    // After the data type is set to mapping table key, the list holds a single entry.
    helper.setDataType(parameter.getAdditionalInfoList(), ParameterAdditionalInfoDataType.MAPPING_TABLE_KEY);
    assertTrue(helper.isMappingTableKey(parameter));
    assertEquals(1, parameter.getAdditionalInfoList().size());
  }
}
