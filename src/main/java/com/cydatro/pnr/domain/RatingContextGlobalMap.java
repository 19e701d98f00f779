/*
 * Keeps a pool of RatingContextData objects for each thread. A thread uses the pool only after
 * enableRatingContextGlobalMap; until then, getRatingContextData returns a new instance on each
 * call. Objects are handed out in order through a 1-based index, and each one is cleared when it
 * is handed out. reuseMaps clears what was used and rewinds the index, softReuseMaps rewinds
 * without clearing, and after more than ten reuseMaps calls in which the pool did not grow, the
 * pool is trimmed to the highest index used.
 */
package com.cydatro.pnr.domain;

import java.util.ArrayList;
import java.util.List;

public class RatingContextGlobalMap {
	private static int limit = 1000;
	private static final int MAX_SIZE = 50000;
	private static final int MAX_NUMBER_OF_PROPERTIES = 5000000;
	private static ThreadLocal<RatingContextTheadMaps> threadMaps = new ThreadLocal<RatingContextTheadMaps>();
	
	public static void enableRatingContextGlobalMap() {
		RatingContextTheadMaps theadMap = threadMaps.get();
		if (theadMap==null) {
			threadMaps.set(new RatingContextTheadMaps());
		}
	}
	
	public static void reuseMaps() {
		RatingContextTheadMaps theadMap = threadMaps.get();
		if (theadMap!=null) {
			theadMap.reuseMaps();
		}
	}
	public static void softReuseMaps() {
		RatingContextTheadMaps theadMap = threadMaps.get();
		if (theadMap!=null) {
			theadMap.softReuseMaps();
		}
	}
	
	
	public static RatingContextData getRatingContextData() {
		RatingContextTheadMaps theadMap = threadMaps.get();
		if (theadMap!=null) {
			return theadMap.getRatingContextData();
		}
		return new RatingContextData();
	}
	
	private static class RatingContextTheadMaps {
		private int reuseCounter= 0;
		private int maxIndex= 0;
		private int index= 1;
		private int maxSoftIndex = 1;
		private int currentContextSize = 0; 

		private final List<RatingContextData> allRatingContextData ;
		
		private RatingContextTheadMaps() {
			allRatingContextData = new ArrayList<RatingContextData>(limit);
		}
		
		public void reuseMaps() {
			// Clears up to the furthest index reached, including before any soft rewind, but never
			// beyond the pool size.
			int cleanTo = Math.min(Math.max(maxSoftIndex, index), allRatingContextData.size());
			for (int j=0; j<cleanTo; j++) {
				allRatingContextData.get(j).clear();
			}
			index = 1;
			maxSoftIndex = 1;
			
			reuseCounter++;
			if (reuseCounter>10) {
				if (maxIndex<allRatingContextData.size()) {
					int maxSize = allRatingContextData.size()-1;
					// Keeps only the first maxIndex+1 entries, so with a pool of 20 and a maxIndex
					// of 5, entries 6 to 19 are dropped.
					for (int j=maxSize; j>maxIndex; j--) {
						allRatingContextData.remove(j);
					}
				}
				reuseCounter = 0;
				maxIndex = 0;
			}
		}
		
		public void softReuseMaps() {
			// Remembers how far the index got, so that the next reuseMaps still clears objects
			// handed out before this rewind.
			maxSoftIndex = Math.max(maxSoftIndex, index);
			index= 1;		
		}
		
		public RatingContextData getRatingContextData() {
			if (index>limit) {
				int currentPropertyGlobalContextSize = PropertyGlobalContext.getSize(); 
				if (currentContextSize != currentPropertyGlobalContextSize || currentContextSize==0) {
					// The static limit shrinks as the property count grows: 999 properties give
					// 5000000/1000+1 = 5001, and 50 properties would give 98040, which is capped
					// at 50000. It is only recomputed once the index has passed the current limit.
					limit = Math.min(MAX_NUMBER_OF_PROPERTIES/(currentPropertyGlobalContextSize+1)+1, MAX_SIZE);
					currentContextSize = currentPropertyGlobalContextSize;
				}
				if (index>limit) {
					// Beyond the limit, objects are created outside the pool and are not tracked.
					return new RatingContextData();
				}
			}
			if (index>allRatingContextData.size()) {
				allRatingContextData.add(new RatingContextData());
				// Growing the pool resets the trimming counters, so the pool is not trimmed right
				// after it grows.
				reuseCounter = 0;
				maxIndex = 0;
			}
			if (index>maxIndex) {
				maxIndex=index;
			}
			RatingContextData ratingContextData = allRatingContextData.get(index-1);
			ratingContextData.clear();
			index++;
			
			return ratingContextData;
		}		
	}
}
