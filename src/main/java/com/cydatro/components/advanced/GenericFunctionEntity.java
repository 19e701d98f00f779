/*
 * Rates one sub line item from one of three fixed formulas, chosen by the stored function type.
 * Settings live in plain fields, filled by the full constructor, by initialize from a
 * GenericFunctionModel, or by setters, and export builds the same model back. Property names are
 * resolved to global property descriptions when they are set, and rate reads input values from the
 * RatingContext through those descriptions. rate wraps the configured amounts as Money in the
 * context's currency and internal precision. It then applies each operator to its property value,
 * combines the results, and adds one sub line item under the component's name.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.GenericFunctionModel;
import com.cydatro.currency.IncompatibleCurrenciesException;
import com.cydatro.currency.Money;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;

/*
This component calculates an amount based on one of three formulas, chosen by the function type:
- type 0: Out = ( In[property1] op1 x ) * a1 + a2
- type 1: Out = ( In[property1] op1 x ) * ( In[property2] op2 y ) * a1 + a2
- type 2: Out = ( In[property1] op1 x ) * a1 + ( In[property2] op2 y ) * a2 + a3
where:
- a1, a2, a3 = first, second and third amounts
- x, y = first and second decimals
- op1, op2 = first and second operators ( 1: +, 2: -, 3: *, 4: / ; any other value leaves the property value unchanged )
*/
public class GenericFunctionEntity extends RateComponentEntity {

	/**
	 * Selects the formula in rate: 0, 1 or 2; any other value makes rate throw "Bad Function
	 * type".
	 */
	private int functionType;
	private BigDecimal firstAmount;
	private BigDecimal secondAmount;
	/**
	 * Only formula 2 reads this; when the field is null, rate leaves the third Money amount null
	 * instead of wrapping it.
	 */
	private BigDecimal thirdAmount;
	
	private String firstPropertyName;
	/**
	 * Resolved from firstPropertyName by its setter; rate looks up the input value through this
	 * description, not through the name.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription firstPropertyNameId;

	private String secondPropertyName;
	private PropertyGlobalContext.GlobalPropertyDescription secondPropertyNameId;

	/**
	 * Codes 1 to 4 add, subtract, multiply or divide the first property value by firstDecimal;
	 * other codes skip the step.
	 */
	private int firstOperator;
	private int secondOperator;
	
	private BigDecimal firstDecimal;
	private BigDecimal secondDecimal;

	public GenericFunctionEntity() {
		super();
	}
	
	/**
	 * Goes through every setter, so the property descriptions are resolved exactly as they are in
	 * initialize.
	 */
	public GenericFunctionEntity(int functionType, BigDecimal firstAmount, BigDecimal secondAmount, BigDecimal thirdAmount, String firstPropertyName, String secondPropertyName, int firstOperator, int secondOperator, BigDecimal firstDecimal, BigDecimal secondDecimal) {
		this();
		setFunctionType(functionType);
		setFirstAmount(firstAmount);
		setSecondAmount(secondAmount);
		setThirdAmount(thirdAmount);
		setFirstPropertyName(firstPropertyName);
		setSecondPropertyName(secondPropertyName);
		setFirstOperator(firstOperator);
		setSecondOperator(secondOperator);
		setFirstDecimal(firstDecimal);
		setSecondDecimal(secondDecimal);
	}
	
	public int getFunctionType() {
		return functionType;
	}

	public void setFunctionType(int type) {
		functionType = type;
	}

	public BigDecimal getFirstAmount() {
		return firstAmount;
	}

	public void setFirstAmount(BigDecimal amount) {
		firstAmount = amount;
	}

	public BigDecimal getSecondAmount() {
		return secondAmount;
	}

	public void setSecondAmount(BigDecimal amount) {
		secondAmount = amount;
	}

	public BigDecimal getThirdAmount() {
		return thirdAmount;
	}

	public void setThirdAmount(BigDecimal amount) {
		thirdAmount = amount;
	}

	public String getFirstPropertyName() {
		return firstPropertyName;
	}

	public PropertyGlobalContext.GlobalPropertyDescription getFirstPropertyNameId() {
		return firstPropertyNameId;
	}

	/**
	 * Keeps the name for export and resolves its global description from the full name at once, so
	 * name and id stay in step; a rename must go through this setter.
	 */
	public void setFirstPropertyName(String name) {
		this.firstPropertyName = name;
		this.firstPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}
	
	public String getSecondPropertyName() {
		return secondPropertyName;
	}

	public PropertyGlobalContext.GlobalPropertyDescription getSecondPropertyNameId() {
		return secondPropertyNameId;
	}

	public void setSecondPropertyName(String name) {
		this.secondPropertyName = name;
		this.secondPropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(name);
	}

	public int getFirstOperator() {
		return firstOperator;
	}

	public void setFirstOperator(int operator) {
		firstOperator = operator;
	}
	
	public int getSecondOperator() {
		return secondOperator;
	}

	public void setSecondOperator(int operator) {
		secondOperator = operator;
	}

	public BigDecimal getFirstDecimal() {
		return firstDecimal;
	}

	public void setFirstDecimal(BigDecimal decimal) {
		firstDecimal = decimal;
	}

	public BigDecimal getSecondDecimal() {
		return secondDecimal;
	}

	public void setSecondDecimal(BigDecimal decimal) {
		secondDecimal = decimal;
	}

	public void rate(RatingContext context, ILineItem lineItem) throws InvalidRatingContextException {
		try {
			Money totalAmount = null;
			// All amounts share the context's currency, precision and rounding mode, so the Money
			// additions below combine amounts of one currency.
			Money firstAmount   = new Money(this.getFirstAmount(),  context.getCurrencyCode(), context.getInternalAmountPrecision(), context.getInternalRoundingMode());
			Money secondAmount  = new Money(this.getSecondAmount(), context.getCurrencyCode(), context.getInternalAmountPrecision(), context.getInternalRoundingMode());
			// The third amount is optional, so a null field stays null here.
			Money thirdAmount   = (this.getThirdAmount() == null)? null : new Money(this.getThirdAmount(), context.getCurrencyCode(), context.getInternalAmountPrecision(), context.getInternalRoundingMode());
			BigDecimal firstValue, secondValue;

			switch (this.getFunctionType()) {
				case 0 : //Out = ( In[property1] op1 x ) * a1 + a2
					// Reads the first input as a decimal through the description resolved when the
					// name was set.
					firstValue = getDecimalPropertyValue(context, null, this.getFirstPropertyNameId());
					switch (this.getFirstOperator()) {
						case 1: {
							firstValue = firstValue.add(this.getFirstDecimal());
							break;
						}
						case 2: {
							firstValue = firstValue.subtract(this.getFirstDecimal());
							break;
						}
						case 3: {
							firstValue = firstValue.multiply(this.getFirstDecimal());
							break;
						}
						case 4: {
							// Division keeps 12 decimal places and truncates, so a property of 10
							// with x = 3 gives 3.333333333333. A zero x raises
							// ArithmeticException, which is mapped to code 4 at the end of the
							// method.
							firstValue = firstValue.divide(this.getFirstDecimal(), 12, BigDecimal.ROUND_DOWN);
							break;
						}
					}

					// Example: a property of 10 with op1 4 and x 4 gives 2.5. With a1 = 3 the
					// product is 7.5, and adding a2 = 1 makes 8.5, before rounding to the context
					// precision.
					totalAmount = firstAmount.multiply(firstValue, context.getInternalAmountPrecision(), context.getInternalRoundingMode());
					try {
						totalAmount = totalAmount.add(secondAmount);
					}
					catch (IncompatibleCurrenciesException icce) {
						// A failed Money addition is reported with the INCOMPATIBLE_CURRENCIES
						// code, so callers only ever see InvalidRatingContextException.
						throw new InvalidRatingContextException(InvalidRatingContextException.INCOMPATIBLE_CURRENCIES, "Incompatible currencies.");
					}
					break;


				case 1 : //Out = ( In[property1] op1 x ) * ( In[property2] op2 y ) * a1 + a2
					firstValue = getDecimalPropertyValue(context, null, this.getFirstPropertyNameId());
					// Both inputs are read before either operator is applied.
					secondValue = getDecimalPropertyValue(context, null, this.getSecondPropertyNameId());
					switch (this.getFirstOperator()) {
						case 1: {
							firstValue = firstValue.add(this.getFirstDecimal());
							break;
						}
						case 2: {
							firstValue = firstValue.subtract(this.getFirstDecimal());
							break;
						}
						case 3: {
							firstValue = firstValue.multiply(this.getFirstDecimal());
							break;
						}
						case 4: {
							firstValue = firstValue.divide(this.getFirstDecimal(), 12, BigDecimal.ROUND_DOWN);
							break;
						}
					}
					switch (this.getSecondOperator()) {
						case 1: {
							secondValue = secondValue.add(this.getSecondDecimal());
							break;
						}
						case 2: {
							secondValue = secondValue.subtract(this.getSecondDecimal());
							break;
						}
						case 3: {
							secondValue = secondValue.multiply(this.getSecondDecimal());
							break;
						}
						case 4: {
							secondValue = secondValue.divide(this.getSecondDecimal(), 12, BigDecimal.ROUND_DOWN);
							break;
						}
					}

					// The two adjusted values are multiplied as plain decimals; rounding happens
					// only when the product is applied to a1.
					firstValue = firstValue.multiply(secondValue);
					totalAmount = firstAmount.multiply(firstValue, context.getInternalAmountPrecision(), context.getInternalRoundingMode());
					try {
						totalAmount = totalAmount.add(secondAmount);
					}
					catch (IncompatibleCurrenciesException icce) {
						throw new InvalidRatingContextException(InvalidRatingContextException.INCOMPATIBLE_CURRENCIES, "Incompatible currencies.");
					}
					break;

				case 2 : //Out = ( In[property1] op1 x ) * a1 + ( In[property2] op2 y ) * a2 + a3
					firstValue = getDecimalPropertyValue(context, null, this.getFirstPropertyNameId());
					secondValue = getDecimalPropertyValue(context, null, this.getSecondPropertyNameId());
					switch (this.getFirstOperator()) {
						case 1: {
							firstValue = firstValue.add(this.getFirstDecimal());
							break;
						}
						case 2: {
							firstValue = firstValue.subtract(this.getFirstDecimal());
							break;
						}
						case 3: {
							firstValue = firstValue.multiply(this.getFirstDecimal());
							break;
						}
						case 4: {
							firstValue = firstValue.divide(this.getFirstDecimal(), 12, BigDecimal.ROUND_DOWN);
							break;
						}
					}

					// Example: property1 = 2 with op1 3 and x 5 gives 10, and times a1 = 1.5 that
					// is 15. Property2 = 4 with op2 2 and y 1 gives 3, and times a2 = 2 that is 6.
					// Adding a3 = 0.5 makes a total of 21.5.
					totalAmount = firstAmount.multiply(firstValue, context.getInternalAmountPrecision(), context.getInternalRoundingMode());

					switch (this.getSecondOperator()) {
						case 1: {
							secondValue = secondValue.add(this.getSecondDecimal());
							break;
						}
						case 2: {
							secondValue = secondValue.subtract(this.getSecondDecimal());
							break;
						}
						case 3: {
							secondValue = secondValue.multiply(this.getSecondDecimal());
							break;
						}
						case 4: {
							secondValue = secondValue.divide(this.getSecondDecimal(), 12, BigDecimal.ROUND_DOWN);
							break;
						}
					}

					try {
						// The second term is scaled and rounded on its own before it is added, and
						// the third amount is added last.
						totalAmount = totalAmount.add(secondAmount.multiply(secondValue, context.getInternalAmountPrecision(), context.getInternalRoundingMode()));
						totalAmount = totalAmount.add(thirdAmount);
					}
					catch (IncompatibleCurrenciesException icce) {
						throw new InvalidRatingContextException(InvalidRatingContextException.INCOMPATIBLE_CURRENCIES, "Incompatible currencies.");
					}
					break;

				default:
					// Any function type other than 0, 1 and 2 stops rating before a sub line item
					// is added.
					throw new InvalidRatingContextException (0, "Bad Function type");
			}

			// Reached only after a formula branch has set totalAmount; the result is recorded
			// under this component's name.
			lineItem.addSubLineItem(getName(), totalAmount);
		}
		catch (ArithmeticException ae) {
			throw new InvalidRatingContextException (4,
					"Divide by zero");
		}
	}
	
	/**
	 * The superclass initializes its shared state first, then each formula setting is copied from
	 * the model. The model must be a GenericFunctionModel, or the casts fail.
	 */
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		super.initialize(model, builder);

		this.setFunctionType(((GenericFunctionModel) model).getFunctionType());
		this.setFirstAmount(((GenericFunctionModel) model).getFirstAmount());
		this.setSecondAmount(((GenericFunctionModel) model).getSecondAmount());
		this.setThirdAmount(((GenericFunctionModel) model).getThirdAmount());

		this.setFirstPropertyName(((GenericFunctionModel) model).getFirstPropertyName());
		this.setSecondPropertyName(((GenericFunctionModel) model).getSecondPropertyName());

		this.setFirstOperator(((GenericFunctionModel) model).getFirstOperator());
		this.setSecondOperator(((GenericFunctionModel) model).getSecondOperator());

		this.setFirstDecimal(((GenericFunctionModel) model).getFirstDecimal());
		this.setSecondDecimal(((GenericFunctionModel) model).getSecondDecimal());
	}
	
	public XMLMarshallable export() {
		// The model gets the names, not the resolved ids, so initializing from it resolves them
		// again.
		GenericFunctionModel model = new GenericFunctionModel(this.getFunctionType(), this.getFirstAmount(), this.getSecondAmount(), this.getThirdAmount(), this.getFirstPropertyName(), this.getSecondPropertyName(), this.getFirstOperator(), this.getSecondOperator(), this.getFirstDecimal(), this.getSecondDecimal());
		// The superclass writes its own inherited settings into the same model before the model is
		// returned.
		super.export(model);
		return model;
	}
}
