package com.cydatro.hci;

/**
 * Represents the data types.
 * It is used by property descriptions, as well as additionnal informations.
 */
public interface Type {
	/**
	 * Codes 0 to 5; AdditionalInfoEntity.getValue maps only NUMBER, STRING and DATE.
	 */
	public static final int NUMBER = 0;
	public static final int STRING = 1;
	public static final int DATE = 2;
	public static final int BOOLEAN = 3;
	public static final int MULTI_VALUED_NUMBER = 4;
	public static final int MULTI_VALUED_STRING = 5;
}
