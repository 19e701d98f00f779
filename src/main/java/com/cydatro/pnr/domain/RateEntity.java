package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RateModel;

import java.util.List;

/**
 * A named rate holding one root rate component, which does the rating.
 */
public abstract class RateEntity implements IActivableRate {

	private String name;

	private String description;

	private RateComponentEntity rateComponent;
	
	private long uniqueId; 

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	public long getUniqueId() {
		return this.uniqueId;
	}
	
	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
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
	 * Sets the description.
	 * 
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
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
	 * Sets the rate component.
	 * 
	 * @param rateComponent the new rate component
	 */
	public void setRateComponent(RateComponentEntity rateComponent) {
		this.rateComponent = rateComponent;
	}
	
	/**
	 * Gets the rate component.
	 * 
	 * @return the rate component
	 */
	@Override
	public RateComponentEntity getRateComponent() {
		return rateComponent;
	}
		
	/**
	 * The activation is not used here; a missing rate component throws NullPointerException.
	 */
	public void rate(RateActivation rateActivation, RatingContext ratingContext, ILineItem lineItem) throws InvalidRatingContextException {
		getRateComponent().rate(ratingContext, lineItem);
	}

	@Override
	public abstract void activations(List<RateActivation> rateActivations, ChargeableEvent event, RatingContext context);
	
	/**
	 * Initialize this rate from a rate model
	 * The input model type of this method is XMLMarshallable, internally
	 * the pnr rate entity will try to cast this model to its 
	 * corresponding rate model.
	 * 
	 * @param model
	 * 
	 * @throws InvalidInitializationException 
	 */
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		RateModel rateModel = (RateModel)model;
		this.setName(rateModel.getName());
		this.setDescription(rateModel.getDescription());
		// Unlike child components, a null from the builder is not skipped here; it fails with
		// NullPointerException on the next line.
		RateComponentEntity rate = emptyComponentBuilder.buildEmptyComponent(rateModel.getRateComponent());
		rate.initialize(rateModel.getRateComponent(), emptyComponentBuilder);
		this.setRateComponent(rate);
	}

	/**
	 * The model must be a RateModel, and a rate component must be set.
	 */
	public void export(XMLMarshallable model) {
		RateModel rateModel = (RateModel)model;
		rateModel.setName(this.getName());
		rateModel.setDescription(this.getDescription());
		rateModel.setRateComponent((RateComponentModel)this.getRateComponent().export());
	}

	/**
	 * Does nothing; the rate component is not destroyed.
	 */
	public void destroy() {
	}

}
