/*
 * Computes one number from two operands, each either a literal BigDecimal or a property named by
 * its full name. It stores the result in the context under a COMPUTED property, then hands the
 * same context and line item to the first sub-component, which can read the result. The operand
 * setters keep literal and property name exclusive for each operand, and names are resolved to
 * global descriptions when set, so rate only passes the stored literal and description to
 * getDecimalPropertyValue. export and initialize map the same eight settings to and from
 * ArithmeticModel.
 */
package com.cydatro.components.generic;

import com.cydatro.components.generic.model.ArithmeticModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.hci.DetailCategory;

import java.math.BigDecimal;

/**
 * <p>Title: <code>ArithmeticEntity</code></p>
 * <p>Description: compute the value of new local (in the formula) property
 * with respect to given arithmetic operation and operands' values
 * </p>
 * */

public class ArithmeticEntity extends RateComponentEntity 
{
	public ArithmeticEntity() 
	{
	}
	
	public ArithmeticEntity(BigDecimal firstDecimal, BigDecimal secondDecimal,
			String firstPropertyName, String secondPropertyName, 
			int operator, int roundingMode, int decimalCount, 
			String computedPropertyName)
	{
		// Literals are set before names, so if an operand gets both a literal and a non-empty
		// name, the name wins and the literal is cleared.
		this();
		setFirstDecimal(firstDecimal);
		setSecondDecimal(secondDecimal);
		setFirstPropertyName(firstPropertyName);
		setSecondPropertyName(secondPropertyName);
		setOperator(operator);
		setRoundingMode(roundingMode);
		setDecimalCount(decimalCount);
		setComputedPropertyName(computedPropertyName);
	}

	public String getFirstPropertyName() 
	{
		return firstPropertyName;
	}

	public void setFirstPropertyName(String firstDecimalName) 
	{
		firstPropertyName = firstDecimalName;
		// A null or empty name clears only the resolved description, while a non-empty one clears
		// the literal. The call to setFirstDecimal(null) does not recurse, because that setter
		// clears the name only for a non-null value.
		if(firstDecimalName != null && !firstDecimalName.equals(""))
		{
			setFirstDecimal(null);
			firstPropertyNameId=PropertyGlobalContext.
									getGlobalPropertyDescriptionFromFullName(firstDecimalName);
		} else 
			firstPropertyNameId = null;
	}

	public String getSecondPropertyName() 
	{
		return secondPropertyName;
	}

	public void setSecondPropertyName(String secondDecimalName) 
	{
		secondPropertyName = secondDecimalName;
		if(secondDecimalName != null && !secondDecimalName.equals(""))
		{
			setSecondDecimal(null);
			secondPropertyNameId=PropertyGlobalContext.
									getGlobalPropertyDescriptionFromFullName(secondDecimalName);
		} else 
			secondPropertyNameId = null;
	}

	public int getOperator() 
	{
		return operator;
	}

	public void setOperator(int operator)
	{
		this.operator = operator;
	}

	public BigDecimal getFirstDecimal() 
	{
		return firstDecimal;
	}

	public void setFirstDecimal(BigDecimal firstDecimal) 
	{
		this.firstDecimal = firstDecimal;
		// A non-null literal clears the property name and its description, so at rate time the
		// operand is taken from the literal.
		if( firstDecimal != null )
		{
			setFirstPropertyName(null);
		}
	}

	public BigDecimal getSecondDecimal() 
	{
		return secondDecimal;
	}

	public void setSecondDecimal(BigDecimal secondDecimal)
	{
		this.secondDecimal = secondDecimal;
		// Same exclusivity rule as for the first operand.
		if( secondDecimal != null )
		{
			setSecondPropertyName(null);
		}
	}
	
	public int getRoundingMode() 
	{
		return roundingMode;
	}

	public void setRoundingMode(int roundingMode) 
	{
		this.roundingMode = roundingMode;
	}

	public int getDecimalCount() 
	{
		return decimalCount;
	}

	public void setDecimalCount(int decimalCount)
	{
		this.decimalCount = decimalCount;
	}
	
	public String getComputedPropertyName()
	{
		return computedPropertyName;
	}

	public void setComputedPropertyName( String computedPropertyName )
	{
		this.computedPropertyName = computedPropertyName  ;
		// Resolved by short name in the COMPUTED category, whereas the operands are resolved by
		// full name.
		computedPropertyNameId=PropertyGlobalContext.
				getGlobalPropertyDescriptionFromShortName(
						computedPropertyName, DetailCategory.COMPUTED);
	}

	public void rate(RatingContext context, ILineItem line) 
							throws InvalidRatingContextException 
	{
		BigDecimal firstValue = null;
		BigDecimal secondValue = null;
		BigDecimal returnValue = null;
		// get first operand
		firstValue = getDecimalPropertyValue(context, getFirstDecimal(), firstPropertyNameId);
		// get second operand
		secondValue = getDecimalPropertyValue(context, getSecondDecimal(), secondPropertyNameId);
		// rounding mode
		int roundingMode;
		// The rounding code is checked before the operator, so an unknown code fails even for
		// operations that never round.
		switch (getRoundingMode()) 
		{
			case 0:
				roundingMode = BigDecimal.ROUND_UP;
				break;
			case 1:
				roundingMode = BigDecimal.ROUND_DOWN;
				break;
			case 2:
				roundingMode = BigDecimal.ROUND_HALF_UP;
				break;
			default:
				throw new InvalidRatingContextException(
						InvalidRatingContextException.BAD_CONFIGURATION,
						"Bad Arithmetic rounding mode.");
		}
		int decimalCount;
		// Only division uses this count; any value outside 0 to 12 falls back to 12.
		if (getDecimalCount() < 0 || getDecimalCount() > 12)
			decimalCount = 12;
		else
			decimalCount = getDecimalCount();
		
		// arithmetic operation
		switch (getOperator()) 
		{
			case 1: // addition
				returnValue = firstValue.add(secondValue);
				break;
			case 2: // subtraction
				returnValue = firstValue.subtract(secondValue);
				break;
			case 3: // multiplication
				returnValue = firstValue.multiply(secondValue);
				break;
			case 4: // division
				// compareTo is used rather than equals, so 0.00 also counts as zero.
				if (secondValue.compareTo(BigDecimal.valueOf(0)) == 0) {
					throw new InvalidRatingContextException(
							InvalidRatingContextException.DIVISION_BY_ZERO,
							"Division by zero.");
				}
					returnValue = firstValue.divide(
						secondValue,
						decimalCount,
						roundingMode);
				break;
			case 5: // modulus
				{
					if (secondValue.compareTo(BigDecimal.valueOf(0)) == 0)
						throw new InvalidRatingContextException(
								InvalidRatingContextException.DIVISION_BY_ZERO,
								"Division by zero.");
					// The quotient is truncated toward zero, so the remainder takes the dividend's
					// sign: 7 mod 3 gives 7 - 3*2 = 1, and -7 mod 3 gives -7 - 3*(-2) = -1.
					BigDecimal divResult = firstValue.divide(
						secondValue,
						0,
						BigDecimal.ROUND_DOWN);
					BigDecimal toRemove = secondValue.multiply(divResult);
					returnValue = firstValue.subtract(toRemove);
				}
				break;
			case 6: // exponent
				try
				{
					// intValueExact throws ArithmeticException for a fractional exponent or one
					// outside int range, which sends the calculation to the double fallback below.
					int exponent = secondValue.intValueExact();
					if ( exponent >= 0 )
						returnValue = firstValue.pow(exponent);
					else
						returnValue = BigDecimal.ONE.divide(firstValue.pow(-exponent));
				}
				/*
				* non IntegerExact exponent (can be not integer)
				*/
				catch(ArithmeticException e)
				{
					// The fallback works in double precision. Infinity, for example from 0 to a
					// negative power or from an overflow, and NaN, for example from -8 to the
					// power 0.5, are reported as too large.
					double pow = Math.pow(firstValue.doubleValue(), secondValue.doubleValue());
					if(pow == Double.NEGATIVE_INFINITY
							|| pow == Double.POSITIVE_INFINITY
							|| Double.isNaN(pow))
					{
					throw new InvalidRatingContextException(
							InvalidRatingContextException.BAD_CONFIGURATION,
							"Exponent too large.");
					}
					else
					{
						returnValue = BigDecimal.valueOf(pow);
					}
				}
				break;
			default:
				throw new InvalidRatingContextException(
						InvalidRatingContextException.BAD_CONFIGURATION,
						"Bad Arithmetic operator.");
		}
		// A result with more than 12 decimals is truncated to 12; for example 0.1234567 *
		// 0.1234567 has scale 14 and is cut down.
		if ((returnValue != null) && (returnValue.scale() > 12))
			returnValue = returnValue.setScale(12, BigDecimal.ROUND_DOWN);
		// The result is published before the sub-component runs; rate needs at least one
		// sub-component, at index 0.
		context.setProperty(computedPropertyNameId, returnValue);
		getRateComponents().get(0).rate(context, line);
	}
	
	public XMLMarshallable export() 
	{
		// Clamping here changes this entity's stored count, not just the exported value.
		if (getDecimalCount() < 0 || getDecimalCount() > 12)
			setDecimalCount(12);
		ArithmeticModel model = 
			new ArithmeticModel(getFirstDecimal(), 
						getSecondDecimal(), 
						getFirstPropertyName(), 
						getSecondPropertyName(), 
						getOperator(), 
						getRoundingMode(), 
						getDecimalCount(), 
						getComputedPropertyName());
		super.export(model);
		return (model);
	}
	
	public void initialize(XMLMarshallable xmlModel, IEmptyComponentBuilder builder)
				throws InvalidInitializationException 
	{
		ArithmeticModel arithmetic = (ArithmeticModel) xmlModel;
		// The superclass is initialized first; the operand setters then run in literal-then-name
		// order, as in the full constructor.
		super.initialize(xmlModel, builder);
		setFirstDecimal(arithmetic.getFirstDecimal());
		setSecondDecimal(arithmetic.getSecondDecimal());
		setFirstPropertyName(arithmetic.getFirstPropertyName());
		setSecondPropertyName(arithmetic.getSecondPropertyName());
		setOperator(arithmetic.getOperator());
		setRoundingMode(arithmetic.getRoundingMode());
		setDecimalCount(arithmetic.getDecimalCount());
		setComputedPropertyName(arithmetic.getComputedPropertyName());
	}

	private BigDecimal firstDecimal;
	private BigDecimal secondDecimal;
	private String firstPropertyName;
	private String secondPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription firstPropertyNameId;
	private PropertyGlobalContext.GlobalPropertyDescription secondPropertyNameId;
	private PropertyGlobalContext.GlobalPropertyDescription computedPropertyNameId;
	private int operator;
	private int roundingMode;
	private int decimalCount;
	private String computedPropertyName;
}
