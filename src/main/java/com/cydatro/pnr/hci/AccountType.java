/*
 * Maps account kinds to a string value and a byte code, with lookups in both directions. Neither
 * lookup returns null; an unknown input gives UNDEFINED.
 */
package com.cydatro.pnr.hci;

import com.cydatro.util.Utilities;

public enum AccountType {

	PREPAID("prepaid", (byte)1),
    EXTERNAL("external", (byte)2),
    UNDEFINED("undefined", (byte)0);
	
	private final String value;
	private final byte numericalCode;
	
	private AccountType (String value, byte numericalCode){
		this.value = value;
		this.numericalCode = numericalCode;
	}
	
	public String asString (){
		return value;
	}
	
	public byte getNumericalCode (){
		return numericalCode;
	}
	
	/**
	 * An unmatched code, such as 5, falls through to UNDEFINED.
	 */
	public static final AccountType toAccountType (byte numericalCode){
		for (AccountType accountType : AccountType.values ()){
			if (accountType.numericalCode == numericalCode){
				return accountType;
			}
		}
		return UNDEFINED;
	}
	
	public static final AccountType parse (String s){
		// Empty input skips the scan. The string "undefined" itself also resolves to UNDEFINED.
		if (Utilities.isEmpty(s)) {
			return UNDEFINED;
		}
		for (AccountType accountType : AccountType.values ()){
			if (accountType.value.equals(s)){
				return accountType;
			}
		}
		return UNDEFINED;
	}
	
}
