package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.math.BigDecimal;

/**
 * Model for the generic function component. 
 * This component represents different type of function:
 * <ul>
 *  <li> Linear </li>
 *  <li> Quadratic </li>
 *  <li> Bilinear </li>
 * </ul>
 */
public class GenericFunctionModel extends RateComponentModel 
{

    /**
     * Linear function type.
     */
	public static final int LINEAR_TYPE = 0;

	/**
     * Quadratic function type.
     */
	public static final int QUADRATIC_TYPE = 1;
	
	/**
     * Bilinear function type; it uses the third amount a3.
     */
	public static final int BILINEAR_TYPE = 2;


	/**
     * No operator applied to the generic function parameters.
     */
	public static final int NO_OPERATOR = 0;
	
	/**
     * Addition operator applied to the generic function parameters.
     */
	public static final int ADD_OPERATOR = 1;
	
	/**
     * Subtract operator applied to the generic function parameters.
     */
	public static final int SUBTRACT_OPERATOR = 2;
	
	/**
     * Multiplication operator applied to the generic function parameters.
     */
	public static final int MULTIPLY_OPERATOR = 3;
	
	/**
     * Division operator applied to the generic function parameters.
     */
	public static final int DIVIDE_OPERATOR = 4;

	/**
	 * One of LINEAR_TYPE, QUADRATIC_TYPE or BILINEAR_TYPE; neither the setter nor addChild
	 * restricts the value.
	 */
	private int functionType;
	private BigDecimal firstAmount;
	private BigDecimal secondAmount;
	/**
	 * Required only when functionType is BILINEAR_TYPE.
	 */
	private BigDecimal thirdAmount;
	private String firstPropertyName;
	/**
	 * Used and checked only when functionType is not LINEAR_TYPE.
	 */
	private String secondPropertyName;
	/**
	 * One of the *_OPERATOR constants, applied to x1 with firstDecimal as its operand.
	 */
	private int firstOperator;
	private int secondOperator;
	/**
	 * Must be set when firstOperator is not NO_OPERATOR, and must be nonzero when it is
	 * DIVIDE_OPERATOR.
	 */
	private BigDecimal firstDecimal;
	private BigDecimal secondDecimal;
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	static final long serialVersionUID = 745491639218140647L;


	/**
     * Empty constructor.
     */
    public GenericFunctionModel()
    {
    	super();
    }


    /**
     * Constructor with all the parameters of the generic function component.
     *
     * @param functionType the type of the generic function.  
     * @param firstAmount the numerical value a1.  
     * @param secondAmount the numerical value a2.  
     * @param thirdAmount the numerical value a3.  
     * @param firstPropertyName the detail property name corresponding to x1.  
     * @param secondPropertyName the detail property name corresponding to x2.  
     * @param firstOperator the operator applied to x1.
     * @param secondOperator the operator applied to x2.  
     * @param firstDecimal the numerical value used for the operator applied to x1.  
     * @param secondDecimal the numerical value used for the operator applied to x2.  
     */
    public GenericFunctionModel(	int functionType,
    								BigDecimal firstAmount, 
    								BigDecimal secondAmount,
    								BigDecimal thirdAmount, 
    								String firstPropertyName,
    								String secondPropertyName,
    								int firstOperator,
    								int secondOperator,
    								BigDecimal firstDecimal,
    								BigDecimal secondDecimal)
    {
		// No argument is checked here; the fit between type, operators and values is tested only
		// by checkValidity.
		super();
		this.functionType = functionType;
		this.firstAmount = firstAmount;
		this.secondAmount = secondAmount;
		this.thirdAmount = thirdAmount;
		this.firstPropertyName = firstPropertyName;
		this.secondPropertyName = secondPropertyName;
		this.firstOperator = firstOperator;
		this.secondOperator = secondOperator;
		this.firstDecimal = firstDecimal;
		this.secondDecimal = secondDecimal;
    }


    /**
     * Gets the value of the function type.
     * @return a constant representing the function type.
     */
    public int getFunctionType()
    {
		return functionType;
	}


    /**
     * Sets the value of the function type.
     * @param type the new function type (either LINEAR_TYPE, QUADRATIC_TYPE or BILINEAR_TYPE).
     */
    public void setFunctionType(int type)
    {
		functionType = type;
	}


    /**
     * Gets the value a1.
     * @return a1 value.
     */
    public BigDecimal getFirstAmount()
    {
		return firstAmount;
	}


	/**
	 * Sets the value a1.
	 * @param amount the new value for a1.
	 */
	public void setFirstAmount(BigDecimal amount)
	{
		this.firstAmount = amount;
	}
	

	/**
	 * Gets the value a2.
	 * @return a2 value.
	 */
	public BigDecimal getSecondAmount()
	{
		return this.secondAmount;
	}
	

	/**
	 * Sets the value a2.
	 * @param amount the new value for a2.
	 */
	public void setSecondAmount(BigDecimal amount)
	{
		this.secondAmount = amount;
	}
	

	/**
	 * Gets the value a3.
	 * @return the value a3.
	 */
	public BigDecimal getThirdAmount()
	{
		return this.thirdAmount;
	}
	
	
	/**
	 * Sets the value a3.
	 * @param amount the new value for a3.
	 */
	public void setThirdAmount(BigDecimal amount)
	{
		this.thirdAmount = amount;
	}


	/**
	 * Gets the detail property name corresponding to x1.
	 * @return propertyName the detail property name.
	 */
	public String getFirstPropertyName()
	{
		return this.firstPropertyName;
	}
	

	/**
	 * Sets the detail property name corresponding to x1.
	 * @param propertyName the new detail property name.
	 */
	public void setFirstPropertyName(String propertyName)
	{
		this.firstPropertyName = propertyName;
	}
	

	/**
	 * Gets the detail property name corresponding to x2.
	 * @return propertyName the detail property name.
	 */
	public String getSecondPropertyName()
	{
		return this.secondPropertyName;
	}
	

	/**
	 * Sets the detail property name corresponding to x2.
	 * @param propertyName the new detail property name.
	 */
	public void setSecondPropertyName(String propertyName)
	{
		this.secondPropertyName = propertyName;
	}


	/**
	 * Gets the operator applied to x1.
	 * @return firstOperator an operator.
	 */
	public int getFirstOperator()
	{
		return firstOperator;
	}
	

	/**
	 * Sets the operator to be applied to x1 (MULTIPLY_OPERATOR, ADD_OPERATOR etc...).
	 * @param operator the new operator applied to x1.
	 */
	public void setFirstOperator(int operator)
	{
		this.firstOperator = operator;
	}


	/**
	 * Gets the operator applied to x2.
	 * @return secondOperator an operator.
	 */
	public int getSecondOperator()
	{
		return secondOperator;
	}
	

	/**
	 * Sets the operator to be applied to x2 (MULTIPLY_OPERATOR, ADD_OPERATOR etc...).
	 * @param operator the new operator applied to x2.
	 */
	public void setSecondOperator(int operator)
	{
		this.secondOperator = operator;
	}


	/** 
	 * Gets the value corresponding to the amount to apply to x1 if firstOperator is different from NO_OPERATOR.
	 * @return firstDecimal, the amount to apply to x1.
	 */
	public BigDecimal getFirstDecimal()
	{
		return firstDecimal;
	}

	
	/**
	 * Sets the value corresponding to the amount to apply to x1.
	 * The value is not taking into account if firstOperator is set to NO_OPERATOR.
	 * @param decimal the new amount to apply to x1.
	 */
	public void setFirstDecimal(BigDecimal decimal)
	{
		this.firstDecimal = decimal;
	}


	/** 
	 * Gets the value corresponding to the amount to apply to x2 if secondOperator is different from NO_OPERATOR.
	 * @return secondDecimal the amount to apply to x2.
	 */
	public BigDecimal getSecondDecimal()
	{
		return secondDecimal;
	}
	

	/**
	 * Sets the value corresponding to the amount to apply to x2.
	 * The value is not taking into account if secondOperator is set to NO_OPERATOR.
	 * @param decimal the new amount to apply to x2.
	 */
	public void setSecondDecimal(BigDecimal decimal)
	{
		this.secondDecimal = decimal;
	}


	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.RateComponentModel#getChildAt(int)
	 */
	public RateComponentModel getChildAt(int i) throws IndexOutOfBoundsException 
	{
		// A generic function has no children: every index yields null, and setChild and
		// removeChild do nothing.
		return null;
	}


	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.RateComponentModel#setChild(int, com.cydatro.pnr.hci.RateComponentModel)
	 */
	public void setChild(int index, RateComponentModel child) throws IndexOutOfBoundsException 
	{
	}
	

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.RateComponentModel#removeChild(int)
	 */
	public void removeChild(int index) throws IndexOutOfBoundsException 
	{
	}


	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.RateComponentModel#getChildCount()
	 */
	public int getChildCount() 
	{
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.RateComponentModel#getMaxChildCount()
	 */
	public int getMaxChildCount() 
	{
		// No child is allowed under this component.
		return 0;
	}


	/* (non-Javadoc)
	 * @see com.cydatro.pnr.hci.RateComponentModel#checkValidity()
	 */
	public boolean checkValidity() 
	{
		// A component without a name, null or empty, is never valid.
		if((getName() == null) || getName().equals("")) return false;

		// Check amounts
		if(this.firstAmount == null) return false;
		if(this.secondAmount == null) return false;
		// a3 is required only for BILINEAR_TYPE; linear and quadratic functions are valid with a
		// null thirdAmount.
		if(this.functionType == BILINEAR_TYPE && this.thirdAmount == null) return false;
		
		//Check detail properties
		RatingContextDescription context = parent.getContext(this);
		
		// x1 is required for every function type. The null test must come before equals, and both
		// before the context lookup.
		if((this.firstPropertyName == null) || this.firstPropertyName.equals("") || ! context.isPropertyValid(this.firstPropertyName, 0))
		{
			return false;
		}
		else
		{
			// An operator other than NO_OPERATOR needs firstDecimal as its operand; with
			// NO_OPERATOR, firstDecimal is ignored and may be null.
			if(this.firstOperator != NO_OPERATOR && this.firstDecimal == null)
			{
				return false;
			}
			// BigDecimal.equals also compares scale, so a divisor of 0.00 would not equal 0.
			// compareTo treats 0.00 and 0 as equal, so every zero divisor is rejected.
			if(this.firstOperator == DIVIDE_OPERATOR && this.firstDecimal != null)
			{
				if(this.firstDecimal.compareTo(BigDecimal.valueOf(0L)) == 0) return false; 
			}
		}
		
		// Quadratic and bilinear functions, and any other type value that is not LINEAR_TYPE, also
		// need a valid x2 and its operand.
		if(this.functionType != LINEAR_TYPE)
		{
			if((this.secondPropertyName == null) ||
				this.secondPropertyName.equals("") ||
				! context.isPropertyValid(this.secondPropertyName, 0))
			{
				return false;
			}
			else
			{
				if(this.secondOperator != NO_OPERATOR && this.secondDecimal == null)
				{
					return false;
				}
				// Same zero test as for x1, applied to the x2 divisor.
				if(this.secondOperator == DIVIDE_OPERATOR && this.secondDecimal != null)
				{
					if(this.secondDecimal.compareTo(BigDecimal.valueOf(0L)) == 0) return false; 
				}
			}
		}

		return true;
	}


	/* (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#addChild(java.lang.String, com.cydatro.hci.XMLMarshallable)
	 */
	public void addChild(String tagName, XMLMarshallable subElement)
	{
		if ("property".equals(tagName))
		{
			ComponentProperty property = (ComponentProperty) subElement;
			
			// The names tested here must match the ones written by marshal; an unknown property
			// name is ignored without error.
			if ("functionType".equals(property.getName()))
			{
			    // Integer fields travel as decimals; intValue drops any fraction, so 1.0 and 1.9
			    // both give QUADRATIC_TYPE.
			    this.functionType = property.getDecimalValue().intValue();
			}
			else if ("firstAmount".equals(property.getName()))
			{
			    // When the property type is 3, the value is read from its money value and only the
			    // amount is kept; any other type is read as a plain decimal.
			    if (property.getType() == 3)
				{
			        this.firstAmount = property.getMoneyValue().getAmount();
				}
				else
				{
					this.firstAmount = property.getDecimalValue();
				}
			}
			else if ("secondAmount".equals(property.getName()))
			{
				if (property.getType() == 3)
				{
					this.secondAmount= property.getMoneyValue().getAmount();
				}
				else
				{
					this.secondAmount= property.getDecimalValue();
				}
			}
			else if ("thirdAmount".equals(property.getName()))
			{
				if (property.getType() == 3)
				{
					this.thirdAmount = property.getMoneyValue().getAmount();
				}
				else
				{
					this.thirdAmount= property.getDecimalValue();
				}
			}
			else if ("firstPropertyName".equals(property.getName()))
			{
			    // Names are passed through ComponentProperty.translate on reading, while marshal
			    // writes the stored name unchanged.
			    this.firstPropertyName = ComponentProperty.translate(property.getStringValue());
			}
			else if ("secondPropertyName".equals(property.getName()))
			{
			    this.secondPropertyName = ComponentProperty.translate(property.getStringValue());
			}
			else if ("firstOperator".equals(property.getName()))
			{
			    this.firstOperator = property.getDecimalValue().intValue();
			}
			else if ("secondOperator".equals(property.getName()))
			{
				this.secondOperator = property.getDecimalValue().intValue();
			}
			else if ("firstDecimal".equals(property.getName()))
			{
				this.firstDecimal = property.getDecimalValue();
			}
			else if ("secondDecimal".equals(property.getName()))
			{
				this.secondDecimal = property.getDecimalValue();
			}
		}
		else
		{
			// Tags other than property are left to the superclass.
			super.addChild(tagName, subElement);
		}
	}


	/* (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#marshal(com.cydatro.hci.XMLOutputter)
	 */
	public void marshal(XMLOutputter output) 
	{
	    // The type attribute genericFunction identifies this component kind in the XML.
	    output.startTag("component");
        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "genericFunction");

        // The int fields are written as decimals so that addChild can read them back with
        // getDecimalValue.
        ComponentProperty.marshal(output, "functionType", BigDecimal.valueOf(this.functionType));

        ComponentProperty.marshal(output, "firstAmount", this.firstAmount);
        ComponentProperty.marshal(output, "secondAmount", this.secondAmount);
        // thirdAmount and the x2 fields are written whatever the function type, so their values
        // survive a round trip even when unused.
        ComponentProperty.marshal(output, "thirdAmount", this.thirdAmount);

        ComponentProperty.marshal(output, "firstPropertyName", this.firstPropertyName);
        ComponentProperty.marshal(output, "secondPropertyName", this.secondPropertyName);

        ComponentProperty.marshal(output, "firstOperator", BigDecimal.valueOf(this.firstOperator));
        ComponentProperty.marshal(output, "secondOperator", BigDecimal.valueOf(this.secondOperator));

        ComponentProperty.marshal(output, "firstDecimal", this.firstDecimal);
        ComponentProperty.marshal(output, "secondDecimal", this.secondDecimal);

        output.endTag("component");
	}
}
