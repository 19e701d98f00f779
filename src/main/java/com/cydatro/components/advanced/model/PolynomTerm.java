/*
 * Holds a BigDecimal amount and two property names, each paired with a global property description
 * that its setter looks up at once, so a name and its description always change together.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.pnr.domain.PropertyGlobalContext;

import java.math.BigDecimal;

public class PolynomTerm {

	private BigDecimal amount;
	private String firstPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription firstPropertyNameId; 	
	private String secondPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription secondPropertyNameId;
	
	private static final long serialVersionUID = 641652979937943173L;
	
	public PolynomTerm () {}
	
	/**
	 * The names go through the setters, not straight into the fields, so that their descriptions
	 * are looked up too; the no-argument constructor leaves all five fields null.
	 */
	public PolynomTerm(BigDecimal amount, String firstPropertyName, String secondPropertyName) {
		this.amount = amount;
		this.setFirstPropertyName(firstPropertyName);
		this.setSecondPropertyName(secondPropertyName);
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getFirstPropertyName() {
		return firstPropertyName;
	}
	
	public PropertyGlobalContext.GlobalPropertyDescription getFirstPropertyNameId() {
		return firstPropertyNameId;
	}

	/**
	 * Assigning firstPropertyName directly instead of calling this setter would leave
	 * firstPropertyNameId describing the previous name.
	 */
	public void setFirstPropertyName(String propertyName) {
		this.firstPropertyName = propertyName;
		this.firstPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName); 
	}

	public String getSecondPropertyName() {
		return secondPropertyName;
	}
	
	public PropertyGlobalContext.GlobalPropertyDescription getSecondPropertyNameId() {
		return secondPropertyNameId;
	}

	/**
	 * Keeps secondPropertyName and secondPropertyNameId paired in the same way as
	 * setFirstPropertyName.
	 */
	public void setSecondPropertyName(String propertyName) {
		this.secondPropertyName = propertyName;
		this.secondPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}

	
}
