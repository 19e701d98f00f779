/*
 * Picks the model class for an XML component element by looking up its "type" attribute in a
 * static table of type names and fully qualified class names, then loading that class by
 * reflection. getClass returns null when the attributes are null, the type is absent or
 * unregistered, or the class cannot be found. Only ClassNotFoundException is caught and turned
 * into null. The table is filled once by the static initializer, before any lookup can run.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMapping;

import java.util.HashMap;
import java.util.Map;

public class AdvancedComponentsXMLMapping implements XMLMapping {
    /*
     * (non-Javadoc)
     *
     * @see com.cydatro.hci.XMLMapping#getClass(java.lang.String, java.lang.String,
     * com.cydatro.hci.XMLAttributes)
     */
    @Override
    public Class<?> getClass(String nsUri, String tag, XMLAttributes attributes) {

        if (attributes == null)
            return null;

        // The type attribute is the only lookup key; the namespace URI and tag name play no part
        // in the result.
        String type = attributes.getValue("type");

        if (type != null) {
            String clazz = map.get(type);

            if (clazz != null) {
                try {
                    // The class is loaded by name on each call, with no cache of loaded classes.
                    return Class.forName(clazz);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Keys are case-sensitive type names, e.g. "switchTable" resolves to SwitchTableModel and
     * "SwitchTable" resolves to nothing. Putting the same key twice keeps only the last class
     * name.
     */
    private static final Map<String, String> map = new HashMap<String, String>();

    static {
        // Register simple components types
        map.put("dateinslot",
                "com.cydatro.components.advanced.model.DateInSlotModel");
        map.put("genericFunction",
                "com.cydatro.components.advanced.model.GenericFunctionModel");
        map.put("polynom",
                "com.cydatro.components.advanced.model.PolynomModel");
        map.put("prefixSwitch",
                "com.cydatro.components.advanced.model.PrefixSwitchModel");
        map.put("prorata",
                "com.cydatro.components.advanced.model.ProrataModel");
        map.put("shiftDate",
                "com.cydatro.components.advanced.model.ShiftDateModel");
        map.put("userAlert",
                "com.cydatro.components.advanced.model.UserAlertModel");
        map.put("switchNumber",
                "com.cydatro.components.advanced.model.SwitchNumberComparisonModel");
        map.put("switchTable",
                "com.cydatro.components.advanced.model.SwitchTableModel");
        map.put("timeAdapter",
                "com.cydatro.components.advanced.model.TimeAdapterModel");
        map.put("timeslotSplitter",
                "com.cydatro.components.advanced.model.TimeSlotSplitterModel");
        map.put("publicHolidaySplitter",
                "com.cydatro.components.advanced.model.PublicHolidaySplitterModel");
        map.put("publicHoliday",
                "com.cydatro.components.advanced.model.PublicHolidayModel");
        map.put("propertyTypeConvertor",
                "com.cydatro.components.advanced.model.PropertyTypeConvertorModel");
        map.put("filter", "com.cydatro.components.advanced.model.FilterModel");
        map.put("multiValuedEvaluator",
                "com.cydatro.components.advanced.model.MultiValuedEvaluatorModel");

        map.put("concatenate",
                "com.cydatro.components.advanced.model.ConcatenateModel");

        // Unlike the literal entries above, both key and value come from SwitchModel itself, so
        // this entry is checked against that class at compile time.
        map.put(SwitchModel.COMPONENT_TYPE, SwitchModel.class.getName());

    }

}
