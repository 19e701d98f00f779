/*
 * Resolves which model class to build for a component element from its "type" attribute, the same
 * value each model's marshal writes, using a fixed table of type names to fully qualified class
 * names filled once when the class loads. The namespace URI and tag name are not consulted.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMapping;

import java.util.HashMap;
import java.util.Map;

public class GenericComponentsXMLMapping implements XMLMapping
{
	public Class<?> getClass (String nsUri, String tag, XMLAttributes atts)
	{
		// A null result means no class was found: it is returned for missing attributes, a missing
		// or unlisted type, or a listed class that cannot be loaded.
		if (atts == null)
			return null;
		String type = atts.getValue ("type");
		if (type != null) {
			// Lookup is exact and case-sensitive; for example "flat" gives FlatFunctionModel,
			// while "Flat" gives null.
			String clazz = map.get (type);
			if (clazz != null) {
				try {
					return Class.forName (clazz);
				}
				catch (java.lang.ClassNotFoundException e) {
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Keys are type attribute values; values are class names passed to Class.forName.
	 */
	private static final Map<String, String> map;
	static {
		map = new HashMap<String, String> ();
		map.put ("aggregate"               , "com.cydatro.components.generic.model.AggregateModel");
		map.put ("numberComparison"        , "com.cydatro.components.generic.model.ComparisonModel");
		map.put ("counterUpdate"           , "com.cydatro.components.generic.model.CounterUpdateModel");
		map.put ("duration"                , "com.cydatro.components.generic.model.DurationModel");
		map.put ("flat"                    , "com.cydatro.components.generic.model.FlatFunctionModel");
		map.put ("free"                    , "com.cydatro.components.generic.model.FreeModel");
		
		map.put ("linear"                  , "com.cydatro.components.generic.model.LinearFunctionModel");
		map.put ("noaccess"                , "com.cydatro.components.generic.model.NoAccessModel");
		map.put ("numberSplitter"          , "com.cydatro.components.generic.model.NumberSplitterModel");
		map.put ("stringComparison"        , "com.cydatro.components.generic.model.StringComparisonModel");
		map.put ("arithmetic"              , "com.cydatro.components.generic.model.ArithmeticModel");
		map.put ("dateComparison"          , "com.cydatro.components.generic.model.DateComparisonModel");
		
		map.put ("propertyIntroducer"      , "com.cydatro.components.generic.model.PropertyIntroducerModel");
		
		map.put ("prepaidAccountStateChange", "com.cydatro.components.generic.model.PrepaidAccountStateChangeModel");
	}
}
