package com.cydatro.components.generic;

import com.cydatro.components.generic.model.FreeModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

/**
 * A "stub" Rate Component which does nothing
 */
public class FreeEntity extends RateComponentEntity {
	
	/**
	 * A "stub" Rate Component which does nothing
	 * @param ctxt The rating context
	 * @param lineItem The line item
	 * @throws InvalidRatingContextException
	 */
	@Override
	public void rate(RatingContext ctxt, ILineItem lineItem) throws InvalidRatingContextException {
	}

	/**
	 * A "stub" Rate Component initialize method
	 * @param model The XML model of the component
	 * @param modelBuilder The component builder
	 * @throws InvalidInitializationException
	 */
	@Override
	public void initialize(XMLMarshallable model, IEmptyComponentBuilder modelBuilder)
		   throws InvalidInitializationException
    {
        // No own state to read. Only the base initialization runs.
        super.initialize(model, modelBuilder);
    }
	
	/**
	 * A "stub" Rate Component export method 
	 * @return A dummy model
	 */
	@Override
	public XMLMarshallable export() {
		// An empty FreeModel carries only the base fields written by super.export.
		FreeModel model = new FreeModel();
		
		super.export(model);
		
		return model;
	}

}
