/*
 * Builds the error objects for the charging plan module. Each static factory wraps its arguments
 * in an Object array and passes the module name, a fixed numeric code and the shared resource
 * bundle to the Error constructor, returning the result as IError. The factories keep no state
 * beyond the two static fields, so they can be called in any order from any code path. The number
 * in each method name matches the code it passes.
 */
package com.cydatro.pnr.hci.error.server;

import com.cydatro.error.Error;
import com.cydatro.error.IError;
import com.cydatro.error.internal.ErrorResourceBundle;

import java.math.BigDecimal;
import java.util.Date;

/**
 * This class contains factory methods to create all the error object involved with the charging plan code. 
 */
public class ChargingPlanErrors {

	/**
	 * Module identifier passed as the first constructor argument by all thirty-three factories, so
	 * changing it changes the module reported for every error built here.
	 */
	public static final String MODULE_NAME = "CHARGINGPLAN";

	/**
	 * Code 1: the single argument becomes element 0 of the argument array. Codes 1 to 7 and code
	 * 33 all follow this one-argument shape.
	 */
	public static final IError newError00001(String usageRateName) {
		return new Error(MODULE_NAME,1,resources,new Object[] {usageRateName});
	}

	public static final IError newError00002(String recurringRateName) {
		return new Error(MODULE_NAME,2,resources,new Object[] {recurringRateName});
	}

	public static final IError newError00003(String oneshotRateName) {
		return new Error(MODULE_NAME,3,resources,new Object[] {oneshotRateName});
	}

	public static final IError newError00004(String usageChargeName) {
		return new Error(MODULE_NAME,4,resources,new Object[] {usageChargeName});
	}

	public static final IError newError00005(String recurringChargeName) {
		return new Error(MODULE_NAME,5,resources,new Object[] {recurringChargeName});
	}

	public static final IError newError00006(String oneshotChargeName) {
		return new Error(MODULE_NAME,6,resources,new Object[] {oneshotChargeName});
	}

	public static final IError newError00007(String pricePlanName) {
		return new Error(MODULE_NAME,7,resources,new Object[] {pricePlanName});
	}

	/**
	 * The array keeps the parameter order, so swapping the two parameters here would swap which
	 * value sits at position 0 and which at position 1.
	 */
	public static final IError newError00008(String chargeActivationName,String contractName) {
		return new Error(MODULE_NAME,8,resources,new Object[] {chargeActivationName,contractName});
	}

	/**
	 * Codes 9, 10, 15 and 19 take the same delimiter and component pair and differ only in the
	 * code, so callers must pick the factory for the exact case they report.
	 */
	public static final IError newError00009(String stringDelimitation,String componentName) {
		return new Error(MODULE_NAME,9,resources,new Object[] {stringDelimitation,componentName});
	}

	public static final IError newError00010(String stringDelimitation,String componentName) {
		return new Error(MODULE_NAME,10,resources,new Object[] {stringDelimitation,componentName});
	}

	/**
	 * Separator pairs recur under codes 11/12, 16/17, 20/21, 22/23, 25/26 and 29/30 with identical
	 * argument shapes. Each is told apart only by its code.
	 */
	public static final IError newError00011(String decimalSeparator,String componentName) {
		return new Error(MODULE_NAME,11,resources,new Object[] {decimalSeparator,componentName});
	}

	public static final IError newError00012(String thousandSeparator,String componentName) {
		return new Error(MODULE_NAME,12,resources,new Object[] {thousandSeparator,componentName});
	}

	/**
	 * Codes 13 and 14 carry three strings: the component name first, then the substring, then the
	 * whole string it belongs to.
	 */
	public static final IError newError00013(String componentName,String subString,String wholeString) {
		return new Error(MODULE_NAME,13,resources,new Object[] {componentName,subString,wholeString});
	}

	public static final IError newError00014(String componentName,String subString,String wholeString) {
		return new Error(MODULE_NAME,14,resources,new Object[] {componentName,subString,wholeString});
	}

	public static final IError newError00015(String stringDelimitation,String componentName) {
		return new Error(MODULE_NAME,15,resources,new Object[] {stringDelimitation,componentName});
	}

	public static final IError newError00016(String decimalSeparator,String componentName) {
		return new Error(MODULE_NAME,16,resources,new Object[] {decimalSeparator,componentName});
	}

	public static final IError newError00017(String thousandSeparator,String componentName) {
		return new Error(MODULE_NAME,17,resources,new Object[] {thousandSeparator,componentName});
	}

	/**
	 * Code 18 carries the component name and the substring only, without the whole string.
	 */
	public static final IError newError00018(String componentName,String subString) {
		return new Error(MODULE_NAME,18,resources,new Object[] {componentName,subString});
	}

	public static final IError newError00019(String stringDelimitation,String componentName) {
		return new Error(MODULE_NAME,19,resources,new Object[] {stringDelimitation,componentName});
	}

	public static final IError newError00020(String decimalSeparator,String componentName) {
		return new Error(MODULE_NAME,20,resources,new Object[] {decimalSeparator,componentName});
	}

	public static final IError newError00021(String thousandSeparator,String componentName) {
		return new Error(MODULE_NAME,21,resources,new Object[] {thousandSeparator,componentName});
	}

	public static final IError newError00022(String decimalSeparator,String componentName) {
		return new Error(MODULE_NAME,22,resources,new Object[] {decimalSeparator,componentName});
	}

	public static final IError newError00023(String thousandSeparator,String componentName) {
		return new Error(MODULE_NAME,23,resources,new Object[] {thousandSeparator,componentName});
	}

	/**
	 * The offsets and the length go into the array as BigDecimal objects, not as strings. Code 32
	 * takes the same four arguments in the same order.
	 */
	public static final IError newError00024(String componentName,BigDecimal startOffset,BigDecimal stopOffset,BigDecimal stringLength) {
		return new Error(MODULE_NAME,24,resources,new Object[] {componentName,startOffset,stopOffset,stringLength});
	}

	public static final IError newError00025(String decimalSeparator,String componentName) {
		return new Error(MODULE_NAME,25,resources,new Object[] {decimalSeparator,componentName});
	}

	public static final IError newError00026(String thousandSeparator,String componentName) {
		return new Error(MODULE_NAME,26,resources,new Object[] {thousandSeparator,componentName});
	}

	/**
	 * Codes 27 and 28 both carry the component name followed by the string being converted.
	 */
	public static final IError newError00027(String componentName,String stringToConvert) {
		return new Error(MODULE_NAME,27,resources,new Object[] {componentName,stringToConvert});
	}

	public static final IError newError00028(String componentName,String stringToConvert) {
		return new Error(MODULE_NAME,28,resources,new Object[] {componentName,stringToConvert});
	}

	public static final IError newError00029(String decimalSeparator,String componentName) {
		return new Error(MODULE_NAME,29,resources,new Object[] {decimalSeparator,componentName});
	}

	public static final IError newError00030(String thousandSeparator,String componentName) {
		return new Error(MODULE_NAME,30,resources,new Object[] {thousandSeparator,componentName});
	}

	/**
	 * The only factory that takes a Date; the value goes into the array unchanged.
	 */
	public static final IError newError00031(String componentName,Date dateToConvert) {
		return new Error(MODULE_NAME,31,resources,new Object[] {componentName,dateToConvert});
	}

	public static final IError newError00032(String componentName,BigDecimal startOffset,BigDecimal stopOffset,BigDecimal stringLength) {
		return new Error(MODULE_NAME,32,resources,new Object[] {componentName,startOffset,stopOffset,stringLength});
	}

	public static final IError newError00033(String accountEventRefillRateName) {
		return new Error(MODULE_NAME,33,resources,new Object[] {accountEventRefillRateName});
	}

	/**
	 * Shared bundle named after this class and handed to every Error built here. It is declared
	 * last, but as a static final field it is assigned during class initialisation, before any of
	 * the static factories can run.
	 */
	private static final ErrorResourceBundle resources = new ErrorResourceBundle("com.cydatro.pnr.hci.error.server.ChargingPlanErrors");
}
