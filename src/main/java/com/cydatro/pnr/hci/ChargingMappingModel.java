/*
 * Links a charging reference code to either a prepaid or an external account code, plus a list of
 * credit-limit names, and reads and writes this as a chargingMapping XML element. The three codes
 * come from attributes in setAttributes, while credit limits arrive one by one as creditLimitItem
 * children through addChild, which reads each child's "name" attribute. marshal writes the codes
 * as attributes and then one creditLimitItem per stored name, in list order, so output can be read
 * back the same way.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLNode;
import com.cydatro.hci.XMLOutputter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChargingMappingModel implements XMLMarshallable {

	public ChargingMappingModel() {
		super();
	}
	
	public ChargingMappingModel(String chargingReference,
			String prepaidAccount,
			String externalAccount,
			Vector<String> creditLimits) {
		super();
		this.chargingReferenceCode = chargingReference;
		this.prepaidAccountCode = prepaidAccount;
		this.externalAccountCode = externalAccount;
		// A null argument keeps the empty list set at the field, so addChild and marshal still
		// have a list to work on.
		if (creditLimits!=null) {
			this.creditLimits = creditLimits;
		}
	}
	
	public String getChargingReferenceCode() {
		return chargingReferenceCode;
	}

	public void setChargingReferenceCode(String chargingReferenceCode) {
		this.chargingReferenceCode = chargingReferenceCode;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getCreditLimitBalances() {
		return this.creditLimits;
	}

	public void setCreditLimitBalances(List<String> balances) {
		this.creditLimits = balances;
	}

	public String getExternalAccountCode() {
		return externalAccountCode;
	}

	public void setExternalAccountCode(String externalAccount) {
		this.externalAccountCode = externalAccount;
	}

	public String getPrepaidAccountCode() {
		return prepaidAccountCode;
	}

	public void setPrepaidAccountCode(String prepaidAccount) {
		this.prepaidAccountCode = prepaidAccount;
	}
	
	/**
	 * The account kind is decided only by which code is non-null; both checks can be true at once,
	 * and isValid rejects that case.
	 */
	public boolean isPrepaidAccount() {
		return this.prepaidAccountCode != null;
	}

	public boolean isExternalAccount() {
		return this.externalAccountCode != null;
	}
	
	/**
	 * Valid only with a non-empty reference and exactly one account code. For example, reference
	 * "R" with only a prepaid code is true, but the same reference with both codes, or with
	 * neither, is false.
	 */
	public boolean isValid() {
		if (this.chargingReferenceCode == null
			|| "".equals(this.chargingReferenceCode)) {
			return false;
		}
		/* test that exactly one name for the account is given */
		if (this.externalAccountCode == null && this.prepaidAccountCode == null) {
			return false;
		}
		if (this.externalAccountCode != null && this.prepaidAccountCode != null) {
			return false;
		}
		return true;
	}

	public void setAttributes(XMLAttributes atts) {
		this.chargingReferenceCode = atts.getValue(ATTR_CHARGING_REF_CODE);
		this.prepaidAccountCode = atts.getValue(ATTR_PREPAID_ACCOUNT_CODE);
		this.externalAccountCode = atts.getValue(ATTR_EXTERNAL_ACCOUNT_CODE);
	}

	public void addChild(String name, XMLMarshallable child) {
		if (CREDIT_LIMIT_NAME.equals(name)) {
			// The child is assumed to be an XMLNode; its "name" attribute is appended, so
			// duplicate names are kept.
			XMLAttributes creditLimitAttributes = ((XMLNode)child).getAttributes();
			String creditLimitName = creditLimitAttributes.getValue(CREDIT_LIMIT_NAME_ATTR);
			this.creditLimits.add(creditLimitName);
		}
	}

	public void addCharacterData(String cData) {
	}

	public void marshal(XMLOutputter output) {
		output.startTag(ChargingMappingModel.MODEL_NAME);
		output.addAttribute(ATTR_CHARGING_REF_CODE, this.chargingReferenceCode);
		output.addAttribute(ATTR_PREPAID_ACCOUNT_CODE, this.prepaidAccountCode);
		output.addAttribute(ATTR_EXTERNAL_ACCOUNT_CODE, this.externalAccountCode);
		// Each credit limit becomes its own empty child element that holds only a name attribute.
		for (String e : creditLimits){
			output.startTag(CREDIT_LIMIT_NAME);
			output.addAttribute(CREDIT_LIMIT_NAME_ATTR, e);
			output.endTag(CREDIT_LIMIT_NAME);

		}
		output.endTag(ChargingMappingModel.MODEL_NAME);
	}

    public static final String MODEL_NAME = "chargingMapping";
    public static final String CREDIT_LIMIT_NAME = "creditLimitItem";
    public static final String DEFAULT_REFERENCE = "_default_charging_reference_";


	private static final String ATTR_CHARGING_REF_CODE = "chargingReferenceCode";
	private static final String ATTR_PREPAID_ACCOUNT_CODE = "prepaidAccountCode";
	private static final String ATTR_EXTERNAL_ACCOUNT_CODE = "externalAccountCode";
	private static final String CREDIT_LIMIT_NAME_ATTR =  "name";

    private String chargingReferenceCode;
	private String prepaidAccountCode;
	private String externalAccountCode;
	/**
	 * Initialised here so that the no-argument constructor still gives addChild a list to append
	 * to.
	 */
	private List<String> creditLimits =new ArrayList<String>();

}
