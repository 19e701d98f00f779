package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLNode;
import com.cydatro.hci.XMLOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of the charging plan internal dictionary.
 */
public class ChargingPlanDictionaryModel implements XMLMarshallable {

	/**
	 * Charging reference used in the dictionary to prevent from backuping to another charging reference. <code>_default_charging_reference_</code>
	 */
	public static final String DEFAULT_CHARGING_REFERENCE = "_default_charging_reference_";

	/**
	 * Returns an iterator over the internal charging references list.
	 * 
	 * @return the iterator returned allows elements removal
	 */
	public Iterator<String> getInternalChargingReferences() {
		// Removing through this iterator deletes the entry from the dictionary directly, so
		// backups that pointed at it are not moved to DEFAULT_CHARGING_REFERENCE.
		return dictionary.keySet().iterator();
	}

	/**
	 * Replaces an internal charging reference into the dictionary while keeping the relations with the other internal charging reference.
	 * 
	 * @param oldInternal old internal charging reference
	 * @param newInternal new internal charging reference
	 */
	public void replaceInternalChargingReference(String oldInternal, String newInternal) {
		if (oldInternal == null) {
			throw new NullPointerException("oldInternal");
		}
		if (newInternal == null) {
			throw new NullPointerException("newInternal");
		}
		// A typed entry has no backup chain, so it is only renamed. Any other entry, including an
		// absent one, goes the component way.
		ChargingPlanAccountType type = getChargingReferenceType(oldInternal);
		if (type != null) {
			addChargingReferenceType(newInternal, type);
			if (!oldInternal.equals(newInternal)) {
				dictionary.remove(oldInternal);
			}
		} else {
			// If oldInternal is absent, backup is null and addBackupChargingReference throws
			// NullPointerException before anything changes.
			String backup = getBackupChargingReference(oldInternal);
			// Added before the old key is removed, so a backup equal to oldInternal still passes
			// the existence check.
			addBackupChargingReference(newInternal, backup);
			if (!oldInternal.equals(newInternal)) {
				dictionary.remove(oldInternal);
			}
			Iterator<String> it = dictionary.keySet().iterator();
			String ref = null;
			while (it.hasNext()) {
				ref = it.next();
				// Re-points every component that used oldInternal as its backup, so a chain a ->
				// old becomes a -> new.
				if (getBackupChargingReference(ref).equals(oldInternal)) {
					// Only replaces the value of a key already present.
					addBackupChargingReference(ref, newInternal);
				}
			}
		}
	}

	/**
	 * Removes an internal charging reference from the dictionary.
	 * 
	 * @param internal internal charging reference
	 */
	public void removeInternalChargingReference(String internal) {
		if (internal == null) {
			throw new NullPointerException("internal");
		}
		// Only a component entry carries a backup. Removing a typed or absent entry skips the
		// re-pointing below.
		String backup = getBackupChargingReference(internal);
		dictionary.remove(internal);
		if (backup != null) {
			Iterator<String> it = dictionary.keySet().iterator();
			String ref = null;
			while (it.hasNext()) {
				ref = it.next();
				if (internal.equals(getBackupChargingReference(ref))) {
					// Orphaned references fall back to the sentinel so their chains still end.
					addBackupChargingReference(ref, DEFAULT_CHARGING_REFERENCE);
				}
			}
		}
	}

	/**
	 * Returns the charging reference object of an internal charging reference.
	 * 
	 * @param internal internal charging reference
	 * @return the charging reference object, or <code>null</code> if the internal charging reference is not associated to an object
	 */
	public ChargingPlanAccountType getChargingReferenceType(String internal) {
		Object value = dictionary.get(internal);
		if (value == null) {
			return null;
		} else if (value instanceof ChargingPlanAccountType) {
			return (ChargingPlanAccountType) value;
		}
		return null;
	}

	/**
	 * Adds a new internal charging reference. If the charging reference already exists, its associated type is replaced.
	 * 
	 * @param internal internal charging reference
	 * @param type the charging reference type associated
	 */
	public void addChargingReferenceType(String internal, ChargingPlanAccountType type) {
		if (internal == null) {
			throw new NullPointerException("internal");
		}
		if (type == null) {
			throw new NullPointerException("type");
		}
		dictionary.put(internal, type);
		// The flag follows the kind of the last entry added, not every entry in the map.
		dictionaryTyped = true;
	}

	/**
	 * Replaces an internal charging reference object while keeping the relations with the other internal charging reference.
	 * 
	 * @param internal old internal charging reference
	 * @param oldType old charging reference object
	 * @param newType new charging reference object
	 */
	public void replaceChargingReferenceType(String internal, ChargingPlanAccountType oldType, ChargingPlanAccountType newType) {
		if (internal == null) {
			throw new NullPointerException("internal");
		}
		if (oldType == null) {
			throw new NullPointerException("oldType");
		}
		if (newType == null) {
			throw new NullPointerException("newType");
		}
		// oldType is only null-checked and is never compared with the current entry.
		addChargingReferenceType(internal, newType);
	}

	/**
	 * Returns the backup internal charging reference of an internal charging reference.
	 * 
	 * @param internal internal charging reference
	 * @return the backup internal charging reference, or <code>null</code> if the internal charging reference is not used into a dictionary component
	 */
	public String getBackupChargingReference(String internal) {
		Object value = dictionary.get(internal);
		if (value == null) {
			return null;
		} else if (value instanceof String) {
			return (String) value;
		}
		return null;
	}

	/**
	 * Adds a new internal charging reference used to override a backup (a dictionary component).
	 * 
	 * @param internal source internal charging reference
	 * @param backup backup charging internal reference
	 */
	public void addBackupChargingReference(String internal, String backup) {
		if (internal == null) {
			throw new NullPointerException("internal");
		}
		if (backup == null) {
			throw new NullPointerException("backup");
		}
		// The sentinel may never be a key, so it always ends a backup chain walk.
		if (DEFAULT_CHARGING_REFERENCE.equals(internal)) {
			throw new IllegalArgumentException();
		}
		// A backup must already be a key or the sentinel. Build chains from the end: add b ->
		// DEFAULT before a -> b.
		if (!dictionary.containsKey(backup) && !DEFAULT_CHARGING_REFERENCE.equals(backup)) {
			throw new IllegalArgumentException();
		}
		dictionary.put(internal, backup);
		// The flag follows the last entry added, as for typed entries.
		dictionaryTyped = false;
	}

	/**
	 * Copies all internal charging references from another model into this model, replacing existing ones with the same name.
	 * 
	 * @param other dictionary model from which to import internal charging references
	 */
	public void addAllReferencesFrom(ChargingPlanDictionaryModel other) {
		// Entries are copied without the backup checks of addBackupChargingReference. The flag is
		// overwritten with the other model's value.
		dictionary.putAll(other.dictionary);
		dictionaryTyped = other.dictionaryTyped;
	}

	/**
	 * Returns the size of the internal charging references list.
	 * 
	 * @return the size of the internal charging references list
	 */
	public int size() {
		return dictionary.size();
	}

	/**
	 * Gets the dictionary map of this model. 
	 * 
	 * @return the dictionary map
	 */
	public HashMap<String, Object> getDictionary() {
		// Live map: changes made through it bypass every check in this class.
		return dictionary;
	}

	/**
	 * Sets the dictionary type (typed, or component).
	 * 
	 * @param dictionaryTyped <code>true</code> if the dictionary is typed, <code>false</code> for component
	 */
	public void setDictionaryTyped(boolean dictionaryTyped) {
		this.dictionaryTyped = dictionaryTyped;
	}

	/**
	 * Returns the dictionary type (typed, or component).
	 * 
	 * @return <code>true</code> if the dictionary is typed, <code>false</code> for component
	 */
	public boolean isDictionaryTyped() {
		return dictionaryTyped;
	}

	/**
	 * Checks if there is a cycle between the internal charging references.
	 * 
	 * @param internal internal charging reference for which check the cycle
	 * @return an internal charging reference which creates a cycle, or <code>null</code>
	 */
	public String hasCycleFrom(String internal) {
		ArrayList<String> internalList = new ArrayList<String>(dictionary.size());
		String s = hasCycle(internal, internalList);
		internalList.clear();
		return s;
	}

	/**
	 * Checks if there is a cycle between the internal charging references.
	 * 
	 * @return an internal charging reference which creates a cycle, or <code>null</code>
	 */
	public String hasCycle() {
		// Walks every chain, skipping start points already seen on an acyclic walk. For a -> b ->
		// DEFAULT and c -> b, walking a marks a and b, and c is still walked.
		ArrayList<String> alreadyTested = new ArrayList<String>(dictionary.size());
		ArrayList<String> internalList = new ArrayList<String>(dictionary.size());
		for (String internal: dictionary.keySet()) {
			if (!alreadyTested.contains(internal)) {
				String s = hasCycle(internal, internalList);
				if (s != null) {
					internalList.clear();
					alreadyTested.clear();
					return s;
				}
				alreadyTested.addAll(internalList);
				internalList.clear();
			}
		}
		return null;
	}

	/**
	 * Constructs an empty charging plan dictionary model object.
	 */
	public ChargingPlanDictionaryModel() {
		// Insertion order is kept, so marshal writes entries in the order they were added.
		this(new LinkedHashMap<String, Object>(), false);
	}

	/**
	 * Create a new instance.
	 * 
	 * @param dictionary parameter is used to clone this object
	 * @param dictionaryTyped the dictionary type (<code>true</code> for "typed", <code>false</code> for "component")
	 */
	public ChargingPlanDictionaryModel(LinkedHashMap<String, Object> dictionary, boolean dictionaryTyped) {
		// The map is kept, not copied: the caller's later changes show in this model.
		this.dictionary = dictionary;
		this.dictionaryTyped = dictionaryTyped;
	}

	private static final String maskNull(String s) {
		// A component read without a backup attribute ends at the sentinel instead of holding
		// null.
		return (s == null) ? DEFAULT_CHARGING_REFERENCE : s;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAttributes(XMLAttributes atts) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void addChild(String tagName, XMLMarshallable child) {
		if ("dictionaryComponent".equals(tagName)) {
			XMLNode node = (XMLNode) child;
			String internal = node.getAttributes().getValue("internalChargingReference");
			String backup = node.getAttributes().getValue("backupChargingReference");
			// Parsing bypasses addBackupChargingReference, so a backup may name a reference that
			// appears later in the document.
			dictionary.put(internal, maskNull(backup));
			dictionaryTyped = false;
		} else if ("typedDictionaryComponent".equals(tagName)) {
			XMLNode node = (XMLNode) child;
			String internal = node.getAttributes().getValue("internalChargingReference");
			String type = node.getAttributes().getValue("chargingReferenceType");
			dictionary.put(internal, ChargingPlanAccountType.getAccountTypeFromPrettyName(type));
			dictionaryTyped = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addCharacterData(String cData) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void marshal(XMLOutputter output) {
		output.startTag("chargingPlanDictionary");
		for (Map.Entry<String, Object> e: dictionary.entrySet()) {
			// Anything not an account type is written as a component with its value cast to
			// String.
			if (e.getValue() == null || !(e.getValue() instanceof ChargingPlanAccountType)) {
				output.startTag("dictionaryComponent");
				output.addAttribute("internalChargingReference", e.getKey());
				output.addAttribute("backupChargingReference", (String)e.getValue());
				output.endTag("dictionaryComponent");
			} else {
				output.startTag("typedDictionaryComponent");
				output.addAttribute("internalChargingReference", e.getKey());
				output.addAttribute("chargingReferenceType", ((ChargingPlanAccountType)e.getValue()).getPrettyName());
				output.endTag("typedDictionaryComponent");
			}
		}
		output.endTag("chargingPlanDictionary");
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: keys and values are shared with this model. The cast relies on both
		// constructors storing a LinkedHashMap.
		LinkedHashMap<String,Object> clonedDictionary = (LinkedHashMap<String,Object>) dictionary.clone();
		return new ChargingPlanDictionaryModel(clonedDictionary, dictionaryTyped);
	}


	private String hasCycle(String internal, List<String> internalList) {
		String s = internal;
		// Stops at the sentinel, or at null for a typed or absent entry. With a -> b and b -> a,
		// the list becomes [a, b], and a is returned on its second visit.
		while (s != null && !DEFAULT_CHARGING_REFERENCE.equals(s)) {
			if (internalList.contains(s)) {
				return s;
			}
			internalList.add(s);
			s = getBackupChargingReference(s);
		}
		return null;
	}

	/**
	 * Declared as HashMap but always holds the LinkedHashMap given to the constructor.
	 */
	private final HashMap<String, Object> dictionary;
	private boolean dictionaryTyped;
}
