/*
 * Abstract base for a tree of rating components, each holding a name, a description and an ordered
 * list of child components. initialize reads a RateComponentModel, has the builder create an empty
 * entity for each child model and initializes it recursively, turning a model tree into an entity
 * tree. export(RateComponentModel) walks the tree back, relying on each subclass's export() to
 * return a RateComponentModel. The protected property helpers take a configured value when present
 * and otherwise read a property from the rating context, turning missing, unconfigured or mistyped
 * properties into InvalidRatingContextException. A static table pairs model classes with entity
 * classes for filling a lookup map.
 */
package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.RateComponentModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * The Class RateComponentEntity.
 */
public abstract class RateComponentEntity {

	public static final int BIG_SCALE = 12;

	private String name;

	private String description;

	/**
	 * Created once and never replaced, so it is never null; the getter hands out this live list,
	 * which initialize appends to and destroy clears.
	 */
	private final List<RateComponentEntity> rateComponents = new ArrayList<>();
	
	/**
	 * Neither initialize nor either export method touches it; it must be set separately.
	 */
	private long uniqueId; 

	public long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description the new description
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Gets the rate components.
	 * 
	 * @return the rate components
	 */
	public List<RateComponentEntity> getRateComponents() {
		return rateComponents;
	}

	/**
	 * Rate.
	 * 
	 * @param context the context
	 * @param lineItem the line item
	 * 
	 * @throws InvalidRatingContextException
	 */
	public abstract void rate(RatingContext context, ILineItem lineItem) throws InvalidRatingContextException;

	/**
	 * Initialize this rate component from a rate component model
	 * The input model type of this method is XMLMarshallable, internally
	 * the pnr component entity will try to cast this model to its 
	 * corresponding rate component model.
	 * 
	 * @param model
	 * @param emptyComponentBuilder
	 * 
	 * @throws InvalidInitializationException 
	 */
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		// The cast throws ClassCastException for any model that is not a RateComponentModel,
		// before any field changes.
		RateComponentModel rateComponent = (RateComponentModel)model;
		this.setName(rateComponent.getName());
		this.setDescription(rateComponent.getDescription());
		// Children are appended in model order without clearing the list first, so this expects a
		// fresh entity. A null from the builder skips that child; otherwise the child is fully
		// initialized, depth first, before it is added.
		for (int i=0; i<rateComponent.getChildren().size(); i++) {
			RateComponentModel rcm = rateComponent.getChildren().get(i);
			RateComponentEntity rc = emptyComponentBuilder.buildEmptyComponent(rcm);
			if (rc != null) {
				rc.initialize(rcm, emptyComponentBuilder);
				this.getRateComponents().add(rc);
			}
		}
	}
	
	/**
	 * Each implementation must return a RateComponentModel, since export(RateComponentModel) casts
	 * every child's result to that type and throws ClassCastException otherwise.
	 */
	public abstract XMLMarshallable export();
	
	public void export(RateComponentModel rateComponent) {
		rateComponent.setName(this.getName());
		rateComponent.setDescription(this.getDescription());
		// Clearing first makes the model's children match this entity's current list exactly, in
		// order, even when the model is reused.
		rateComponent.getChildren().clear();
		for (RateComponentEntity child : this.getRateComponents()) {
			rateComponent.getChildren().add((RateComponentModel)child.export());
		}
	}

	/**
	 * The base returns null; nothing here sets a catalog name.
	 */
	public String getCatalogName() {
		return null;
	}
	
	/**
	 * Detaches only this level's children; their own lists are left as they are and their destroy
	 * is not called.
	 */
	public void destroy() {
		getRateComponents().clear();
	}

	/**
	 * A non-null providedValue wins without touching the context; otherwise the property is read
	 * from ratingContext. Example: providedValue 5 returns 5 even when propertyName is null, while
	 * null for both throws BAD_CONFIGURATION.
	 */
	protected Object getPropertyValue(RatingContext ratingContext, Object providedValue,
			PropertyGlobalContext.GlobalPropertyDescription propertyName) throws InvalidRatingContextException {
		Object returnedValue;
		if (providedValue != null) {
			returnedValue = providedValue;
		} else {
			if (propertyName == null) {
				throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION, "Bad configuration.");
			}
			returnedValue = ratingContext.getProperty(propertyName);
			// A property the context lacks, or holds as null, is an error rather than a null
			// result.
			if (returnedValue == null) {
				String message = "Property <" + propertyName.getFullName() + "> not found";
				throw new InvalidRatingContextException(InvalidRatingContextException.PROPERTY_NOT_FOUND, message);
			}
		}
		return returnedValue;
	
	}
	
	protected BigDecimal getDecimalPropertyValue(RatingContext ratingContext, BigDecimal providedValue,
			PropertyGlobalContext.GlobalPropertyDescription propertyName) throws InvalidRatingContextException {

		// A provided value is already typed, so the cast can fail only on a value read from the
		// context; that path needed a non-null propertyName, so getFullName in the catch never
		// sees null.
		try {
			return (BigDecimal)this.getPropertyValue(ratingContext, providedValue, propertyName);
		} catch (ClassCastException cce) {
			String message = "Expected property <" + propertyName.getFullName() + "> type was BigDecimal";
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, message);
		}

	}

	/**
	 * Same resolution and error mapping as getDecimalPropertyValue, for Date values.
	 */
	protected Date getDatePropertyValue(RatingContext ratingContext, Date providedValue,
			PropertyGlobalContext.GlobalPropertyDescription propertyName) throws InvalidRatingContextException {

		try {
			return (Date)this.getPropertyValue(ratingContext, providedValue, propertyName);
		} catch (ClassCastException cce) {
			String message = "Expected property <" + propertyName.getFullName() + "> type was Date";
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, message);
		}
		
	}

	/**
	 * Same resolution and error mapping as getDecimalPropertyValue, for String values.
	 */
	protected String getStringPropertyValue(RatingContext ratingContext, String providedValue,
			PropertyGlobalContext.GlobalPropertyDescription propertyName) throws InvalidRatingContextException {

		try {
			return (String)this.getPropertyValue(ratingContext, providedValue, propertyName);
		} catch (ClassCastException cce) {
			String message = "Expected property <" + propertyName.getFullName() + "> type was String";
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, message);
		}

	}

	/**
	 * With no provided value it always reads the context and needs a non-null propertyName; the
	 * property must be stored as a String[] itself, and a single String fails the cast.
	 */
	protected String[] getMultiValuedStringPropertyValue(RatingContext ratingContext, 
			PropertyGlobalContext.GlobalPropertyDescription propertyName) throws InvalidRatingContextException {
	
		try {
			return (String[])this.getPropertyValue(ratingContext, null, propertyName);
		} catch (ClassCastException cce) {
			String message = "Expected property <" + propertyName.getFullName() + "> type was Multi-Valued String";
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, message);
		}
		
	}
	
	/**
	 * Like the String[] variant: the property must be a BigDecimal[] and is read only from the
	 * context.
	 */
	protected BigDecimal[] getMultiValuedDecimalPropertyValue(RatingContext ratingContext, 
			PropertyGlobalContext.GlobalPropertyDescription propertyName) throws InvalidRatingContextException {
	
		try {
			return (BigDecimal[])this.getPropertyValue(ratingContext, null, propertyName);
		} catch (ClassCastException cce) {
			String message = "Expected property <" + propertyName.getFullName() + "> type was Multi-Valued Number";
			throw new InvalidRatingContextException(InvalidRatingContextException.WRONG_PROPERTY_TYPE, message);
		}
		
	}
	
	/**
	 * A null map is ignored. Entries are read in pairs, key at the even index and value at the odd
	 * one, and put overwrites any key already present.
	 */
	public static void buildEmptyModelMapping(HashMap<Class<?>,Class<?>> mapping) {
		if (mapping==null) {
			return;
		}
		// Stepping by two needs an even-length table; an odd length would throw
		// ArrayIndexOutOfBoundsException at i+1.
		for (int i=0; i<ENTITY_MODEL_MAPPING.length; i=i+2) {
			mapping.put(ENTITY_MODEL_MAPPING[i],ENTITY_MODEL_MAPPING[i+1]);
		}
	}

	/**
	 * Flat list of pairs in which each model class is followed by its entity class. The four
	 * charge action models all map to ChargeActionEntity, so several keys can share one value.
	 */
	public static final Class<?>[] ENTITY_MODEL_MAPPING = new Class<?>[] {
			// RCMs
			com.cydatro.components.generic.model.AggregateModel.class,com.cydatro.components.generic.AggregateEntity.class,
			com.cydatro.components.generic.model.ComparisonModel.class,com.cydatro.components.generic.ComparisonEntity.class,
			com.cydatro.components.generic.model.CounterUpdateModel.class,com.cydatro.components.generic.CounterUpdateEntity.class,
			com.cydatro.components.generic.model.DateComparisonModel.class,com.cydatro.components.generic.DateComparisonEntity.class,
			com.cydatro.components.generic.model.DurationModel.class,com.cydatro.components.generic.DurationEntity.class,
			com.cydatro.components.generic.model.FlatFunctionModel.class,com.cydatro.components.generic.FlatFunctionEntity.class,
			com.cydatro.components.generic.model.FreeModel.class,com.cydatro.components.generic.FreeEntity.class,
			com.cydatro.components.generic.model.LinearFunctionModel.class,com.cydatro.components.generic.LinearFunctionEntity.class,
			com.cydatro.components.generic.model.NoAccessModel.class,com.cydatro.components.generic.NoAccessEntity.class,
			com.cydatro.components.generic.model.NumberSplitterModel.class,com.cydatro.components.generic.NumberSplitterEntity.class,
			com.cydatro.components.generic.model.ArithmeticModel.class,com.cydatro.components.generic.ArithmeticEntity.class,
			com.cydatro.components.generic.model.StringComparisonModel.class,com.cydatro.components.generic.StringComparisonEntity.class,
			com.cydatro.components.generic.model.PropertyIntroducerModel.class,com.cydatro.components.generic.PropertyIntroducerEntity.class,
			com.cydatro.components.generic.model.PrepaidAccountStateChangeModel.class,com.cydatro.components.generic.PrepaidAccountStateChangeEntity.class,
			com.cydatro.components.advanced.model.DateInSlotModel.class,com.cydatro.components.advanced.DateInSlotEntity.class,
			com.cydatro.components.advanced.model.GenericFunctionModel.class,com.cydatro.components.advanced.GenericFunctionEntity.class,
			com.cydatro.components.advanced.model.PolynomModel.class,com.cydatro.components.advanced.PolynomEntity.class,
			com.cydatro.components.advanced.model.PrefixSwitchModel.class,com.cydatro.components.advanced.PrefixSwitchEntity.class,
			com.cydatro.components.advanced.model.ProrataModel.class,com.cydatro.components.advanced.ProrataEntity.class,
			com.cydatro.components.advanced.model.SwitchNumberComparisonModel.class,com.cydatro.components.advanced.SwitchNumberComparisonEntity.class,
			com.cydatro.components.advanced.model.SwitchTableModel.class,com.cydatro.components.advanced.SwitchTableEntity.class,
			com.cydatro.components.advanced.model.TimeAdapterModel.class,com.cydatro.components.advanced.TimeAdapterEntity.class,
			com.cydatro.components.advanced.model.TimeSlotSplitterModel.class,com.cydatro.components.advanced.TimeSlotSplitterEntity.class,
			com.cydatro.components.advanced.model.ShiftDateModel.class,com.cydatro.components.advanced.ShiftDateEntity.class,
			com.cydatro.components.advanced.model.UserAlertModel.class,com.cydatro.components.advanced.UserAlertEntity.class,
			com.cydatro.components.advanced.model.PropertyTypeConvertorModel.class,com.cydatro.components.advanced.PropertyTypeConvertorEntity.class,
			com.cydatro.components.advanced.model.FilterModel.class,com.cydatro.components.advanced.FilterEntity.class,
			com.cydatro.components.advanced.model.MultiValuedEvaluatorModel.class,com.cydatro.components.advanced.MultiValuedEvaluatorEntity.class,
			com.cydatro.components.advanced.model.ConcatenateModel.class,com.cydatro.components.advanced.ConcatenateEntity.class,
			com.cydatro.components.advanced.model.SwitchModel.class,com.cydatro.components.advanced.SwitchEntity.class,
			com.cydatro.allowance.components.hci.CreateAllowanceComponentModel.class,com.cydatro.allowance.components.domain.CreateAllowanceComponentEntity.class,
			com.cydatro.allowance.components.hci.AllowanceEventComponentModel.class,com.cydatro.allowance.components.domain.AllowanceEventComponentEntity.class,
			com.cydatro.allowance.components.hci.AllowanceEventUpdateComponentModel.class,com.cydatro.allowance.components.domain.AllowanceEventUpdateComponentEntity.class,
			com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.class,com.cydatro.allowance.components.domain.AllowancePropertyIntroducerComponentEntity.class,
			com.cydatro.allowance.components.hci.AllowanceValidityPeriodComponentModel.class,com.cydatro.allowance.components.domain.AllowanceValidityPeriodComponentEntity.class,
			com.cydatro.allowance.components.hci.AllowanceAllowComponentModel.class,com.cydatro.allowance.components.domain.AllowanceAllowComponentEntity.class,
			// Charge actions
			com.cydatro.pnr.hci.DefaultChargeActionModel.class,ChargeActionEntity.class,
			com.cydatro.pnr.hci.InternalChargeActionModel.class,ChargeActionEntity.class,
			com.cydatro.refilllogic.hci.RefillChargeActionModel.class,ChargeActionEntity.class,
			com.cydatro.refilllogic.hci.ExtendedRefillChargeActionModel.class,ChargeActionEntity.class

	};
			
		
}
