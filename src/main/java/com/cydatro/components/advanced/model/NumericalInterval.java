package com.cydatro.components.advanced.model;

import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

/**
 * Numerical interval.
 * Each bound is given either by a numerical detail property or by a numerical value;
 * each bound may be included or excluded.
 * When the interval has one bound only, the second bound is not used.
 */
public class NumericalInterval {

	/**
	 * Either a property name or firstValue supplies the first bound; in isValid a valid name takes
	 * precedence over the value.
	 */
	private String firstPropertyName;
	/**
	 * Derived from firstPropertyName and kept in step only by setFirstPropertyName; it has no
	 * setter of its own.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription firstPropertyNameId;
	private BigDecimal firstValue;
	
	/**
	 * Second bound, read only when oneBound is false.
	 */
	private String secondPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription secondPropertyNameId;
	private BigDecimal secondValue;
	
	private boolean firstIncluded;
	private boolean secondIncluded;
	
    /**
     * When true, only the first bound is used; isValid ignores every second-bound field.
     */
    private boolean oneBound; 

	private static final long serialVersionUID = 1155911369446591908L;

    public NumericalInterval() 
    {
    	super();
    }

    public NumericalInterval( String firstPropertyName,
    							BigDecimal firstValue,
    							String secondPropertyName,
    							BigDecimal secondValue,
    							boolean firstIncluded,
    							boolean secondIncluded,
    							boolean oneBound)
    {
		super();
		// The setters are used instead of plain assignment so that the global property
		// descriptions are looked up too.
		setFirstPropertyName(firstPropertyName);
		this.firstValue = firstValue;
		setSecondPropertyName(secondPropertyName);
		this.secondValue = secondValue;
		this.firstIncluded = firstIncluded;
		this.secondIncluded = secondIncluded;
        this.oneBound = oneBound;		
    }

    
	/**
	 * @return Returns the firstPropertyName.
	 */
	public String getFirstPropertyName() {
		return this.firstPropertyName;
	}

	/**
	 * @return Returns the global property description corresponding to firstPropertyName.
	 */
	public PropertyGlobalContext.GlobalPropertyDescription getFirstPropertyNameId() {
		return this.firstPropertyNameId;
	}

	/**
	 * @param firstPropertyName The firstPropertyName to set.
	 */
	public void setFirstPropertyName(String firstPropertyName) {
		this.firstPropertyName = firstPropertyName;
		this.firstPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(firstPropertyName);
	}

	/**
	 * @return Returns the firstValue.
	 */
	public BigDecimal getFirstValue() {
		return this.firstValue;
	}

	/**
	 * @param firstValue The firstValue to set.
	 */
	public void setFirstValue(BigDecimal firstValue) {
		this.firstValue = firstValue;
	}

	/**
	 * @return Returns the secondPropertyName.
	 */
	public String getSecondPropertyName() {
		return this.secondPropertyName;
	}

    /**
     * @return Returns the global property description corresponding to secondPropertyName.
     */
    public PropertyGlobalContext.GlobalPropertyDescription getSecondPropertyNameId() {
        return this.secondPropertyNameId;
    }

	/**
	 * @param secondPropertyName The secondPropertyName to set.
	 */
	public void setSecondPropertyName(String secondPropertyName) {
		this.secondPropertyName = secondPropertyName;
		this.secondPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(secondPropertyName);
	}

	/**
	 * @return Returns the secondValue.
	 */
	public BigDecimal getSecondValue() {
		return this.secondValue;
	}

	/**
	 * @param secondValue The secondValue to set.
	 */
	public void setSecondValue(BigDecimal secondValue) {
		this.secondValue = secondValue;
	}

    /**
     * @return Returns the firstIncluded.
     */
    public boolean isFirstIncluded() {
        return firstIncluded;
    }

    /**
     * @param firstIncluded The firstIncluded to set.
     */
    public void setFirstIncluded(boolean firstIncluded) {
        this.firstIncluded = firstIncluded;
    }

    /**
     * @return Returns the secondIncluded.
     */
    public boolean isSecondIncluded() {
        return secondIncluded;
    }

    /**
     * @param secondIncluded The secondIncluded to set.
     */
    public void setSecondIncluded(boolean secondIncluded) {
        this.secondIncluded = secondIncluded;
    }

    /**
     * @return Returns the oneBound.
     */
    public boolean isOneBound() {
        return oneBound;
    }

    /**
     * @param oneBound The oneBound to set.
     */
    public void setOneBound(boolean oneBound) {
        this.oneBound = oneBound;
    }
    
    
    /**
     * Checks if the interval is valid.
     * @param rcd the rating context used to check the property names.
     * @return true if valid, false otherwise.
     */
    public boolean isValid(RatingContextDescription rcd)
    {
    	// A bound is valid when its property name is valid in the context; otherwise it falls back
    	// to its value, which must then be non-null. For example, an empty name with value 5
    	// passes, and an unknown name with a null value fails.
    	boolean firstBoundIsOk = true;
    	boolean secondBoundIsOk = true;
    	
    	if ((getFirstPropertyName() == null) || getFirstPropertyName().equals(""))
    	{
    		// First property name is empty : first bound ok iff value is valid
    		if (getFirstValue() == null) firstBoundIsOk = false;
    	}
    	else
    	{
    		// First property name is valid if the corresponding property exists
    		if (! rcd.isPropertyValid(getFirstPropertyName(), 0))
    		{
    			// First property name is not valid : first bound ok iff value is valid
        		if (getFirstValue() == null) firstBoundIsOk = false;
    		}
    	}
    	// With a single bound, the second bound never affects the result.
    	if (! isOneBound())
    	{
    		if ((getSecondPropertyName() == null) || getSecondPropertyName().equals(""))
        	{
        		// Second property name is empty : second bound ok iff value is valid
        		if (getSecondValue() == null) secondBoundIsOk = false;
        	}
        	else
        	{
        		// Second property name is valid if the corresponding property exists
        		if (! rcd.isPropertyValid(getSecondPropertyName(), 0))
        		{
        			// Second property name is not valid : second bound ok iff value is valid
            		if (getSecondValue() == null) secondBoundIsOk = false;
        		}
        	}
    	}
    	// Only the presence of each bound is tested; the two bounds are not compared with each
    	// other.
    	return (firstBoundIsOk && secondBoundIsOk);
    }

}
