package com.cydatro.pnr.hci;

import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link DetailCategory} is an enum that defines all the categories of detail
 * we can affect to a component. Each category has a name and a short name.
 */
public enum DetailCategory {
	/* All the enum values */
	DEFAULT("default", "D"), MERGING("merging", "M"), SPLITTING("splitting", "S"), COMPUTED("computed", "U"), COUNTER(
			"counter", "C"), COUNTER_PRE("counter_pre", "K"), COUNTER_INITIAL("counter_initial", "Q"), COUNTER_TRANSIENT(
					"counter_transient", "A"), COUNTER_TRANSIENT_INITIAL("counter_transient_initial", "E"), COUNTER_TRANSIENT_PRE(
							"counter_transient_pre", "Y"), COUNTER_TRANSIENT_BACKUP("counter_transient_backup", "Z"), ITEM("item",
									"I"), PARAMETER("parameter", "P"), OUT("out", "O"), TAX("tax", "T"), CHARGE("charge", "G"), REFILL(
											"refill", "R"), EXTERNAL("external", "X"), PREPAID_ACCOUNT("prepaid_account", "H"), INTERNAL(
													"internal", "?"), COUNTER_WITHOUT_RESERVATION("counter_wo_reservation", "W"), COUNTER_WITHOUT_RESERVATION_PRE(
															"counter_wo_reservation_pre", "V"), PARAMETER_PLAN("parameter_plan", "L");

	/** The size of the enum */
	public static final int SIZE = DetailCategory.values().length;

	/** An array of the detail categories */
	public static final DetailCategory[] VALUES = DetailCategory.values();

	/* Datas associated with each item */
	/** The name of the detail category */
	private String name;
	/** The short name (abbreviation) of the detail category */
	private String shortName;

	/* Static datas */
	/** The separator for categories */
	private static final char DOT = '.';

	/**
	 * Static datastructure used to retrieve values according to String input.
	 * Keys are detail prefixes, and associated item is the corresponding detail
	 * category.
	 */
	private static ConcurrentHashMap<String, DetailCategory> detailCategoryTable;

	/* Static initialization block */
	static {
		// The keys include the trailing dot. Long and short names share one map, so every name and
		// short name must be distinct or a later put overwrites an earlier one.
		detailCategoryTable = new ConcurrentHashMap<String, DetailCategory>();

		/* For each item... */
		for (DetailCategory dc : values()) {
			/* ..use its name and short name as keys to the item */
			detailCategoryTable.put(dc.getName(), dc);
			detailCategoryTable.put(dc.getShortName(), dc);
		}
	}


	// -------------------------------------------------- Private Constructor
	/**
	 * Single private constructor.
	 *
	 * @param name
	 *        the prefix used by a detail to map its category.
	 * @param shortName
	 *        the abbreviated prefix of the category.
	 */
	private DetailCategory(String name, String shortName) {
		// The dot is stored in both names, so getName returns e.g. "default." and lookups must
		// include it.
		this.name = name + DOT;
		this.shortName = shortName + DOT;
	}

	// ---------------------------------------------------
	// Getters and setters
	// ---------------------------------------------------
	/**
	 * Get the category name.
	 *
	 * @return the category name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the category short name (abbreviation).
	 *
	 * @return the category short name.
	 */
	public String getShortName() {
		return shortName;
	}

	// ---------------------------------------------------
	// Public methods
	// ---------------------------------------------------
	/**
	 * Return the string value associated with the detail category.
	 *
	 * @return the string value associated with the detail category. EG :
	 *         "default.".
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Return the string value associated with the detail category, concatenated
	 * with a detail name.
	 *
	 * @param detailName
	 *        the detail name.
	 * @return the string value associated with the detail category, concatenated
	 *         with a detail name. EG : "default.PRICE".
	 */
	public String toString(String detailName) {
		return getName() + detailName;
	}

	/**
	 * Checks whether the parameter means the same detail category. Recognizes
	 * short name (abbreviation) and long name of the category.
	 *
	 * @param toCompare
	 *        the string to compare.
	 * @return <code>true</code> if the parameter is eitheir the long or short
	 *         category value, else <code>false</code>.
	 */
	public boolean isEqual(String toCompare) {
		if (toCompare == null || "".equals(toCompare))
			return false;
		// The match is exact and case-sensitive and needs the trailing dot: "default" without the
		// dot gives false.
		if (toCompare.equals(name) || toCompare.equals(shortName))
			return true;
		return false;
	}

	// ---------------------------------------------------
	// Static methods
	// ---------------------------------------------------
	/**
	 * Return the detail category according to the specified detail prefix.
	 *
	 * @param name
	 *        the analyzed string.
	 * @return The category, or null if no category is found.
	 */
	public static DetailCategory getCategory(String name) {
		if (name == null || "".equals(name))
			return null;
		int index = name.indexOf(DOT);
		if (index == -1)
			return null;
		// The prefix is cut at the first dot, dot included: "tax.RATE" looks up "tax." and finds
		// TAX. An unknown prefix gives null.
		return detailCategoryTable.get(name.substring(0, index + 1));
	}

	/**
	 * Return the detail name without the prefix.
	 *
	 * @param propertyFullName
	 *        the analyzed string.
	 * @return The detail name, withough the category prefix.
	 */
	public static String getUnprefixedName(String propertyFullName) {
		// Null input throws NullPointerException here, unlike propertyNameWithoutCategory.
		int index = propertyFullName.indexOf(DOT);
		if (index == -1) {
			return propertyFullName;
		}

		String prefix = propertyFullName.substring(0, index + 1);
		DetailCategory cat = detailCategoryTable.get(prefix);
		// Only a known prefix is stripped: "foo.bar" is returned unchanged.
		if (cat != null) {
			return propertyFullName.substring(index + 1);
		}

		// assume this is already a simple name
		return propertyFullName;
	}

	/**
	 * Return the detail name with the prefix specified in the category.
	 *
	 * @param unprefixedName
	 *        the non-prefixed name.
	 * @param category
	 *        the input category.
	 * @return The detail name, with prefix specified in the category.
	 */
	public static String getPrefixedName(String unprefixedName, DetailCategory category) {
		// The stored name already ends with the dot: ("PRICE", TAX) gives "tax.PRICE". A null
		// category throws.
		return category.name + unprefixedName;
	}

	/**
	 * Strips everything up to the first dot whether or not it is a known category: "foo.bar" gives
	 * "bar", unlike getUnprefixedName.
	 */
	public static String propertyNameWithoutCategory(String propertyFullName) {
		if (propertyFullName == null) {
			return propertyFullName;
		} else {
			// find the dotted separator (should be the prefix)
			int index = propertyFullName.indexOf(DOT);
			if (index == -1) {
				// nothing found, it's not a prefixed property name
				return propertyFullName;
			} else {
				// dotted prefix ! return everything after it, this is the
				// attribute name without category
				return propertyFullName.substring(index + 1);
			}
		}
	}
}
