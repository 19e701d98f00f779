/*
 * Stores rating properties indexed by global property id in an array, and also keeps a list of the
 * slots written since the last clear, so that clear and the iterators only visit those slots. Two
 * sentinel objects tell a value explicitly set to null (SET_TO_NULL) apart from a removed value
 * (REMOVE), while a plain null means the slot was never written; get reports both sentinels as
 * null. Because remove only marks a slot, removed slots stay in the list and size still counts
 * them. Copies come from the per-thread pool in RatingContextGlobalMap.
 */
package com.cydatro.pnr.domain;

import java.util.Iterator;

/**
 * This map contains the context data: properties
 *
 */
public class RatingContextData {
	/**
	 * constructor
	 */
	public RatingContextData() {
		super();
		// The array gets ten slots of headroom beyond the known property count and has at least 16
		// slots: 3 properties give 16 slots, and 100 properties give 110.
		int size = Math.max(PropertyGlobalContext.getSize()+10, 16); 
		values = new Object[size];
		usedElements = new int[values.length];
	}

	/**
	 * 
	 * @return elements of the map
	 */
	public Iterator<Integer> getElements(final boolean onlySet) {
		return new Iterator<Integer>() {
			private int i = 0;
			public boolean hasNext() {
				if (onlySet) {
					// When onlySet is true, slots holding null or REMOVE are skipped, but slots
					// holding SET_TO_NULL count as set.
					while(i<lastIndex && isNotSet(usedElements[i])) {
						i++;
					}
				}
				return i<lastIndex;
			}
	
			@Override
			public Integer next() {
				return PropertyGlobalContext.getObjectIntegerFromPrimitive(usedElements[i++]);
			}
	
			public void remove() {
				throw new IllegalStateException("Remove is not supported on Elements.");
			}
		};
	}
	
	private final boolean isNotSet(int index) {
		return values[index]==null || REMOVE==values[index]; 
	}	
	
	/**
	 * Put the property in the map
	 * 
	 * @param index
	 * @param value
	 */
	public void put(int index, Object value) {
		if(index<0) {
			throw new IllegalStateException("Property name id could not be less than 0");
		}
		
		// An index past the end throws, and the catch grows both arrays to max(twice the length,
		// index+1), so at length 16 an index of 40 gives 41. usedElements can match values in
		// length because each slot is listed at most once between clears.
		try {
			// Only a slot that has never been written is added to the list; slots already holding
			// a sentinel or a value are listed already, so putting to them again adds no
			// duplicate.
			if(values[index] == null) {
				usedElements[lastIndex] = index;
				lastIndex ++;
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			if(index >= values.length) {
				Object[] newValues = new Object[Math.max(values.length*2, index+1)];
				
				System.arraycopy(values, 0, newValues, 0, values.length);				
				values = newValues;
				
				// new values has been changed, we need also to resize set indexes
				int[] newSetIndexes = new int[newValues.length]; 
				System.arraycopy(usedElements, 0, newSetIndexes, 0, usedElements.length);
				usedElements = newSetIndexes;
			}
			
			if(values[index] == null) {
				usedElements[lastIndex] = index;
				lastIndex ++;
			}				
		}
		
		if(value != null) {
			values[index] = value;
		} else {
			// A null value is stored as SET_TO_NULL so that the slot stays marked as written and
			// is still reported as set.
			values[index] = SET_TO_NULL;
		}
	}
	
	public void clear() {
		// cleared only positions used
		for(int i=0; i<lastIndex; i++) {
			// Setting listed slots back to null is what lets a later put add them to the list
			// again.
			values[usedElements[i]] = null; 
		}
		lastIndex = 0;
	}
	
	/**
	 * Get the property value by index
	 * @param index
	 * @return
	 */
	public Object get(int index) {
		if(!isValidIndex(index))
			return null;
			
		return (SET_TO_NULL == values[index] || REMOVE == values[index]) ? null : values[index];
	}
	
	public void remove (int index) {
		if(!isValidIndex(index))
			return;
		
		if(values[index] != null) {
			values[index] = REMOVE;			
		}		
	}

	public void replaceBy (RatingContextData aRatingContextData) {
		clear();
		// Values are copied through get, so removed entries in the source arrive here as
		// SET_TO_NULL rather than REMOVE.
		for(int i=0; i<aRatingContextData.lastIndex; i++) {
			put(aRatingContextData.usedElements[i], aRatingContextData.get(aRatingContextData.usedElements[i]));
		}
	}
	
	/**
	 * Get the property value by the name
	 * @param name
	 * @return
	 */
	public Object get(String name) {
		Integer index = PropertyGlobalContext.getGlobalNameIdFromShortName(name);
		if (index==null) {
			return null;
		}
		return get(index);
	}
	
	public int size() {
		return lastIndex;
		
	}

	public RatingContextData duplicate() {
		RatingContextData dup = RatingContextGlobalMap.getRatingContextData();
		
		for(int i = 0; i < size(); i++) {
			int gIndex = usedElements[i];
			dup.put(gIndex, get(gIndex));
			// The removal is applied again after put so that the copy keeps the REMOVE marker
			// instead of turning it into SET_TO_NULL.
			if(REMOVE == values[gIndex]) {
				dup.remove(gIndex);
			}
		}

		return dup;
	}
	
	public void putAll(RatingContextData newValue) {
		if (newValue!=null) {
			for (int i = 0; i < newValue.size(); i++) {
				int gIndex = newValue.usedElements[i];
				put(gIndex, newValue.get(gIndex));
			}	
		}
	}
	
	private boolean isValidIndex(int index) {
		if(index >=0 && index < values.length) {
			return true;
		}else {
			return false; 
		}
	}

	private int lastIndex = 0;
	private int[] usedElements;
	private Object[] values;
	private static final Object SET_TO_NULL = new Object();
	private static final Object REMOVE = new Object();
}
