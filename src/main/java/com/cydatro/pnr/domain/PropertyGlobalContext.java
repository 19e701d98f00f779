package com.cydatro.pnr.domain;

import com.cydatro.logging.ILocation;
import com.cydatro.logging.Logger;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static global property context of PnR exchanged between local property contexts.
 * Properties are identified only by their name.
 * <b>Threads:</b> This class is thread safe.
 */
public final class PropertyGlobalContext {

    /**
     * Retrieves the global name identifier of a property, registering the short name if it is unknown.
     * @param shortName Short name of the property (without any category prefix)
     * @return the identifier of the property, null if shortName is empty
     */
	public static Integer getGlobalNameIdFromShortName(String shortName) {
        // Null or empty names are never registered.
        if (Utilities.isEmpty(shortName)) return null;
        // The current map is read without the lock. On a miss the lookup is repeated under the
        // lock, so two threads registering the same name get one id.
        Integer i = shortNameIdMap.get(shortName);
        if (i == null) {
            lock.lock();
            try {
                i = shortNameIdMap.get(shortName);
                if (i == null) {
                	// Ids are assigned densely in registration order. With three names registered,
                	// the next one gets 3, which is also its index in shortNameList.
                	i = shortNameList.size();
                	addNameToGlobalMap(shortName, i);
                }
            } finally {
                lock.unlock();
            }
        }
        return i;
    }

    /**
     * Retrieves the unprefixed short name property of a property using its global name identifier.
     * @param nameId the global name identifier
     * @return the short name of the property
     */
    public static final String getShortNameFromGlobalNameId(int nameId) {
    	// Ids outside 0..size-1, negatives included, give null rather than an exception.
    	final List<String> names = shortNameList;
    	if (nameId >= 0 && nameId < names.size()) {
    		return names.get(nameId);
    	} else {
    		return null;
    	}
    }

    /**
     * Retrieves the global name identifier of a property using its full name.
     * @param name full name (prefix and short name)
     * @return the identifier of the property, null if the name cannot be registered
     */
    public static Integer getGlobalNameIdFromFullName(String name) {
    	final GlobalPropertyDescription d = getGlobalPropertyDescriptionFromFullName(name);
    	return d != null ? d.getNameId() : null;
    }

    /**
     * Retrieves a fully qualified name identifier (with one specific category) using its shortname identifier.
     * @param nameId The short name identifier of the property.
     * @param category the category of the requested full name.
     * @return the full name of the property, for the given category. null if nameId is unknown or category is null.
     */
    public static String getFullNameFromGlobalNameId(int nameId, DetailCategory category) {
    	final List<String[]> fullNames = globalIdFullNameList;
    	if ((nameId >= 0) && (nameId < fullNames.size())) {
    		if (category == null) {
    			return null;
    		} else {
    			// Each array is filled in DetailCategory.VALUES order, so indexing by ordinal()
    			// relies on VALUES[i].ordinal() == i.
    			return fullNames.get(nameId)[category.ordinal()];
    		}
    	} else {
    		return null;
    	}
    }

    /**
     * Retrieves global property description using its shortname and category.
     * @param shortName the short name of the property, the category will be added using {@code category} provided.
     * @param category the category to  add at the beginning of the shortName parameter to build the full name of the property.
     * @return the corresponding {@link GlobalPropertyDescription}. null if shortName is empty or category is null.
     */
    public static GlobalPropertyDescription getGlobalPropertyDescriptionFromShortName(String shortName, DetailCategory category) {
        if (Utilities.isEmpty(shortName)) return null;
        if (category == null) return null;
        // Registers the short name if it is new, builds the full name for the category, then
        // registers and returns that description.
        return getGlobalPropertyDescriptionFromFullName(
        		getFullNameFromGlobalNameId(
        				getGlobalNameIdFromShortName(shortName), category));
    }

    /**
     * Retrieves a property description using its full name (prefix and short name)
     * @param name full name (prefix and short name)
     * @return the corresponding {@link GlobalPropertyDescription}. null if name is empty or has no valid category.
     */
    public static final GlobalPropertyDescription getGlobalPropertyDescriptionFromFullName(String name) {
        if (Utilities.isEmpty(name)) return null;
        // Same double-checked pattern as for short names: a lock-free hit, else a re-check under
        // the lock.
        GlobalPropertyDescription t = nameMap.get(name);
        if (t == null) {
            lock.lock();
            try {
                t = nameMap.get(name);
                if (t == null) {
                	// The short name's id is looked up before the category is validated. A name
                	// without a valid category is logged and rejected, and nothing is registered
                	// for it.
                	final String shortName = DetailCategory.getUnprefixedName(name);
                	final Integer nameId = shortNameIdMap.get(shortName);
                	final DetailCategory category = DetailCategory.getCategory(name);
                	if (category == null) {
                		if (location.isWritable(ILocation.LocationSeverity.WARNING)) {
                            location.catching("getGlobalPropertyDescriptionFromFullName()", 
                            		new IllegalStateException("Invalid format for property '" + name + "'"), 
                            		ILocation.LocationSeverity.WARNING,  
                            		"The name of the property '{0}' is not valid and cannot be registered in the global context. Valid format is '<category>.<shortName>'.", new Object[]{name});
                        }
                		return null;
                	}
                	// The map is copied, filled, then swapped, so readers outside the lock keep
                	// using the old map meanwhile.
                	final Map<String, GlobalPropertyDescription> newGlobalName = new HashMap<String, GlobalPropertyDescription>(nameMap);
                    // A new short name takes the next id, shortNameList.size(). addNameToGlobalMap
                    // then appends it at that same index, keeping id and position equal.
                    t = new GlobalPropertyDescription(name, shortName, category, nameId != null ? nameId : shortNameList.size());
                    newGlobalName.put(name, t);
                    if (nameId  == null) {
                    	addNameToGlobalMap(t.getShortName(), t.getNameId());
                    }
                    nameMap = newGlobalName;
                }
            } finally {
                lock.unlock();
            }
        }
        return t;
    }

    /**
     * @return number of global name ids 
     */
    public static final int getSize() {
        return shortNameList.size();
    }

    // Returns the pooled Integer instance for the value when one exists.
    static final Integer getObjectIntegerFromPrimitive(int x) {
        // A registered id returns the instance stored at registration, so descriptions and lookups
        // share one Integer per id. Other values are boxed normally.
        final List<Integer> integers = integerInstancesList;
        if (x >= 0 && x < integers.size()) {
            return integers.get(x);
        } else {
        	return (Integer) x;
        }
    }
    
    /**
     * Adds a name corresponding to a property to the global shortName / nameId map.
     * Every call to this method replaces each list and map of the context with an updated copy.
     * This may lead to an expensive operation if this method is called too often.
     */
    private static final void addNameToGlobalMap(String shortName, Integer nameId) {
    	// Callers must hold lock; the copy-and-replace steps are not atomic on their own.
    	final Map<String, Integer> localGlobalNameId = new HashMap<String, Integer>(shortNameIdMap);
    	localGlobalNameId.put(shortName, nameId);
    	
    	final List<String> cpGlobalIdName = new ArrayList<String>(shortNameList);
    	cpGlobalIdName.add(shortName);
    	
    	final List<Integer> cpShortIntegerList = new ArrayList<Integer>(integerInstancesList);
    	cpShortIntegerList.add(nameId);
    	
    	// There is one full name per category, formed by joining the category's name and the short
    	// name with no separator added here.
    	final String[] all = new String[DetailCategory.SIZE];
    	for (int index = 0; index < all.length; index++) {
    		all[index] = DetailCategory.VALUES[index].getName() + shortName;
    	}
    	final List<String[]> cpGlobalIdFullName = new ArrayList<String[]>(globalIdFullNameList);
    	cpGlobalIdFullName.add(all);
    	// Every list gains exactly one entry per call, so index n in each list refers to the same
    	// short name.
    	globalIdFullNameList = cpGlobalIdFullName;
    	
    	shortNameList = cpGlobalIdName;
    	shortNameIdMap = localGlobalNameId;
    	integerInstancesList = cpShortIntegerList;
    }
    
    /**
     * Clears the whole global context of PnR properties.
     */
    static final void resetContext() {
    	// The collections are replaced by empty ones rather than cleared in place, so a reader
    	// holding the old ones keeps a consistent view. Ids restart at 0 afterwards, so an id
    	// obtained before the reset may later name another property.
    	lock.lock();
        try {
            nameMap = new HashMap<String, GlobalPropertyDescription>();
            shortNameIdMap = new HashMap<String, Integer>();
            shortNameList = new ArrayList<String>();
            globalIdFullNameList = new ArrayList<String[]>();
            integerInstancesList = new ArrayList<Integer>();
        } finally {
            lock.unlock();
        }
    }

    private static final ReentrantLock lock = new ReentrantLock();
    
    /**
     * Maps the full names of properties to their global descriptions
     */
    private static volatile Map<String, GlobalPropertyDescription> nameMap = new HashMap<String, GlobalPropertyDescription>();
    
    /**
     * Quick mapping between properties short names and their corresponding global identifier
     */
    private static volatile Map<String, Integer> shortNameIdMap = new HashMap<String, Integer>();

    /**
     * List containing the short names of all the properties currently in the context
	 * The position of the property's short name in this list corresponds to its unique identifier  
     */
    private static volatile List<String> shortNameList = new ArrayList<String>();

    /**
     * Pool of instances of Integer objects, the object is created using its integer position in the list 
     */
    private static volatile List<Integer> integerInstancesList = new ArrayList<Integer>();
    
    /**
     * List containing all the full names (with category prefix) of all the properties currently in the context.
     * The position of the property's full name in this list corresponds to its unique identifier.
     * The position in the array used in each element of the list corresponds to the position of the property's full name
     * with the corresponding acceptable value in the {@link DetailCategory}.
     */
    private static volatile List<String[]> globalIdFullNameList = new ArrayList<String[]>();

    /**
     * @category Logging
     */
    private static final ILocation location = Logger.getLogger().getLocation(PropertyGlobalContext.class);

    public static final class GlobalPropertyDescription {
    	
    	private final String fullName;
    	private final String shortName;
    	private final DetailCategory category;
    	private final Integer nameId;
    	
    	private GlobalPropertyDescription(String fullName, String shortName, DetailCategory category, Integer nameId) {
			super();
			// These checks only run when assertions are enabled; category is not checked at all.
			assert !Utilities.isEmpty(fullName) : "GlobalPropertyDescription fullName cannot be empty";
			assert !Utilities.isEmpty(shortName) : "GlobalPropertyDescription shortName cannot be empty";
			assert nameId != null : "GlobalPropertyDescription nameId cannot be null";
			this.fullName = fullName;
			this.shortName = shortName;
			this.nameId = nameId;
			this.category = category;
		}

		public String getShortName() {
			return shortName;
		}

		public String getFullName() {
			return fullName;
		}
    	
		public DetailCategory getCategory() {
			return category;
		}

		public Integer getNameId() {
			return nameId;
		}

		@Override
		public int hashCode() {
			// The hash uses the id only. Equal descriptions share a short name, and so an id
			// within one context.
			return nameId.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof GlobalPropertyDescription) {
				final GlobalPropertyDescription toCheck = (GlobalPropertyDescription) obj;
				// Categories are compared with ==; short and full names must also match.
				if (this.category == toCheck.category) {
					return Utilities.equalsString(this.shortName, toCheck.shortName) && Utilities.equalsString(this.fullName, toCheck.fullName);
				}
			} 
			return false;
		}
		
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("GPD ");
			sb.append(this.category);
			// Category and short name are appended with no separator between them.
			sb.append(this.shortName);
			sb.append(" (");
			sb.append(this.nameId);
			sb.append(')');
			return sb.toString();
		}
    }

}
