package com.cydatro.pnr.domain;

import com.cydatro.currency.Currency;
import com.cydatro.pnr.hci.DetailCategory;

import java.util.Date;

/**
 * This interface is used by rating engine for rating chargeable items.
 */
public interface RatingContext {
	
	/**
	 * Set value for the specific property ID for the specific category
	 * @param propertyId
	 * @param category
	 * @param value
	 */
	public void setProperty(int propertyId, DetailCategory category, Object value);
	/**
	 * Same as the id-and-category form, with the property given by its global description.
	 */
	public void setProperty(PropertyGlobalContext.GlobalPropertyDescription gpd, Object value);
	/**
	 * Unset value for the specific property ID for the specific category
	 * @param propertyId
	 * @param category
	 */
	public void unsetProperty(int propertyId, DetailCategory category);
	/**
	 * Same as the id-and-category form, with the property given by its global description.
	 */
	public void unsetProperty(PropertyGlobalContext.GlobalPropertyDescription gpd);
	/**
	 * Clean the specific category.
	 * @param category
	 */
	public void cleanCategory(DetailCategory category);
	/**
	 * Return the value of the property for the specific category.
	 * You may use this method if you have the property id.
	 * @param propertyId
	 * @param category
	 * @return
	 */
	public Object getProperty(Integer propertyId, DetailCategory category);
	/**
	 * Return the value of the property.
	 * @param gpd property name.
	 * @return
	 */
	public Object getProperty(PropertyGlobalContext.GlobalPropertyDescription gpd);
	/**
	 * Return the value of the property at the specific date.
	 * @param gpd property name.
	 * @return
	 */
	public Object getProperty(PropertyGlobalContext.GlobalPropertyDescription gpd, Date date);
	/**
	 * Return the rating date.
	 * @return
	 */
	public Date getDate();
	/**
	 * Set the rating date.
	 * @param date
	 */
	public void setDate(Date date);
	/**
	 * Return the rating currency code.
	 * @return
	 */
	public String getCurrencyCode();
	/**
	 * Duplicate the rating context.
	 * @return
	 */
	public RatingContext duplicate();
	/**
	 * Rating state of this context; the base RatingState always reports no session.
	 */
	public RatingState getRatingState();
	public void setRatingState(RatingState ratingState);
	/**
	 * Precision and rounding mode for internal amounts. getTransactionPrecision gives the
	 * precision for the given currency and internal rounding mode.
	 */
	public int getInternalAmountPrecision();
	public int getInternalRoundingMode();	
	public int getTransactionPrecision(Currency currency, int internalRoundingMode);
	public int getTransactionRoundingMode();
	public ILineItem getNewLineItem();
	/**
	 * To get property from the pricing plan.
	 * @param pricePlanEntity
	 */
	public void updateRatingContext(PricePlanEntity pricePlanEntity);
	/**
	 * To clean property from the pricing plan.
	 * @param pricePlanEntity
	 */
	public void cleanRatingContext(PricePlanEntity pricePlanEntity);
	
	public IRatingContextProvider getRatingContextProvider();
	public ICounterImpactKey getCounterImpactKey(Integer counterDefId);
	/**
	 * Returns the property map held for the given category.
	 */
	public RatingContextData getRatingContextData(DetailCategory category);
}
