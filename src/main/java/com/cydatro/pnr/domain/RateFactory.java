/*
 * Converts rate models from three families (plain, refill and allowance) into shared domain rate
 * entities, and converts those entities back into models. Each builder creates an empty entity,
 * copies the fields that differ between families (item and guiding names, event name, threshold,
 * prorata, frequency, shift duration), and then calls the entity's initialize with the model and
 * the component builder, which can throw InvalidInitializationException. Each exporter does the
 * reverse: it creates an empty model, lets the entity export the fields they share, and then sets
 * the family-specific fields. Refill and allowance recurring rates are always built as
 * non-proratable and prepaid, so their exporters write back neither flag.
 */
package com.cydatro.pnr.domain;

import com.cydatro.allowance.allowancelogic.hci.AllowanceEventRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceOneShotRateModel;
import com.cydatro.allowance.allowancelogic.hci.AllowanceRecurringRateModel;
import com.cydatro.allowance.allowancelogic.hci.ShiftDurationModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.pnr.hci.AccountEventRefillModel;
import com.cydatro.pnr.hci.DurationModel;
import com.cydatro.pnr.hci.OneShotRateModel;
import com.cydatro.pnr.hci.ProrataModel;
import com.cydatro.pnr.hci.RecurringRateModel;
import com.cydatro.pnr.hci.UsageRateModel;
import com.cydatro.refilllogic.hci.RefillOneShotRateModel;
import com.cydatro.refilllogic.hci.RefillRecurringRateModel;
import com.cydatro.refilllogic.hci.RefillUsageRateModel;
import com.cydatro.util.Duration;

public class RateFactory {

	/**
	 * For a plain usage rate the chargeable item name is used as the guiding name as well, so both
	 * fields hold the same value; exportAsUsageRateModel only needs to read the chargeable item
	 * name back.
	 */
	public static UsageRateEntity buildUsageRate(UsageRateModel urm, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		UsageRateEntity newUsageRate = new UsageRateEntity();
		newUsageRate.setChargeableItemName(urm.getChargeableItemName());
		newUsageRate.setGuidingName(urm.getChargeableItemName());
		newUsageRate.initialize(urm, builder);
		return newUsageRate;
	}
	
	/**
	 * For refill rates the guiding name comes from the usage id and the chargeable item name from
	 * the refill item name; exportAsRefillUsageRateModel maps them back the same way.
	 */
	public static UsageRateEntity buildUsageRate(RefillUsageRateModel rm, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		UsageRateEntity newUsageRate = new UsageRateEntity();
		newUsageRate.setName(rm.getName());
		newUsageRate.setChargeableItemName(rm.getRefillItemName());
		newUsageRate.setGuidingName(rm.getUsageId());
		newUsageRate.initialize(rm, builder);
		return newUsageRate;
	}
	
	/**
	 * This overload returns an EventRateEntity, and the allowance event class name fills both the
	 * chargeable item name and the guiding name.
	 */
	public static EventRateEntity buildUsageRate(AllowanceEventRateModel aem, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		EventRateEntity newUsageRate = new EventRateEntity();
		newUsageRate.setName(aem.getName());
		newUsageRate.setChargeableItemName(aem.getAllowanceEventClassName());
		newUsageRate.setGuidingName(aem.getAllowanceEventClassName());
		newUsageRate.initialize(aem, builder);
		return newUsageRate;
	}
	
	/**
	 * The entity's export runs first, and the chargeable item name is set afterwards, so the
	 * entity's own name is the one the model ends up with.
	 */
	public static UsageRateModel exportAsUsageRateModel(UsageRateEntity ure) {
		UsageRateModel urm = new UsageRateModel();
		ure.export(urm);
		urm.setChargeableItemName(ure.getChargeableItemName());
		return urm;
	}
	
	public static RefillUsageRateModel exportAsRefillUsageRateModel(UsageRateEntity ure) {
		RefillUsageRateModel rm = new RefillUsageRateModel();
		ure.export(rm);
		rm.setRefillItemName(ure.getChargeableItemName());
		rm.setUsageId(ure.getGuidingName());
		return rm;
	}
	
	/**
	 * This exporter takes a UsageRateEntity and writes its chargeable item name back as the
	 * allowance event class name, which reverses the event-rate builder above.
	 */
	public static AllowanceEventRateModel exportAsAllowanceEventRateModel(UsageRateEntity ure) {
		AllowanceEventRateModel aem = new AllowanceEventRateModel();
		ure.export(aem);
		aem.setAllowanceEventClassName(ure.getChargeableItemName());
		return aem;
	}
	
	public static OneShotRateEntity buildOneShotRate(OneShotRateModel osm, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		OneShotRateEntity newOneShotRate = new OneShotRateEntity();
		newOneShotRate.setEventName(osm.getEventName());
		newOneShotRate.initialize(osm, builder);
		return newOneShotRate;
	}

	/**
	 * A null model gives a null Duration, so an allowance one-shot rate without a shift duration
	 * ends up with no date shift.
	 */
	public static Duration buildDuration(DurationModel duration, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		if(duration == null) {
			return null;
		}
		return new Duration(duration.getQuantity(), duration.getUnitOfTime());
	}
	
	public static OneShotRateEntity buildOneShotRate(RefillOneShotRateModel rm, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		OneShotRateEntity newOneShotRate = new OneShotRateEntity();
		newOneShotRate.setEventName(rm.getEventName());
		newOneShotRate.initialize(rm, builder);
		return newOneShotRate;
	}
	
	/**
	 * The shift duration is set before initialize runs, so initialize already sees the entity's
	 * date shift.
	 */
	public static OneShotRateEntity buildOneShotRate(AllowanceOneShotRateModel am, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		OneShotRateEntity newOneShotRate = new OneShotRateEntity();
		newOneShotRate.setEventName(am.getEventName());
		newOneShotRate.setDateShiftDuration(buildDuration(am.getShiftDuration(), builder));
		newOneShotRate.initialize(am, builder);
		return newOneShotRate;
	}
	
	public static AccountEventRateEntity buildAccountEventRate(AccountEventRefillModel rm, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		AccountEventRateEntity newAccountEvent = new AccountEventRateEntity();
		newAccountEvent.setEventName(rm.getAccountEventName());
		newAccountEvent.setThreshold(rm.getThreshold());
		newAccountEvent.setThresholdPropertyName(rm.getThresholdPropertyName());
		newAccountEvent.initialize(rm, builder);
		return newAccountEvent;
	}
	
	public static OneShotRateModel exportAsOneShotRateModel(OneShotRateEntity ose) {
		OneShotRateModel osm = new OneShotRateModel();
		ose.export(osm);
		osm.setEventName(ose.getEventName());
		return osm;
	}
	
	/**
	 * This is the counterpart of buildDuration: a null duration gives a null model, and otherwise
	 * the quantity and unit of time are copied.
	 */
	public static ShiftDurationModel exportAsDurationModel(Duration duration) {
		if(duration == null) {
			return null;
		}
		
		ShiftDurationModel dm = new ShiftDurationModel();
		dm.setQuantity(duration.getQuantity());
		dm.setUnitOfTime(duration.getUnitOfTime());
		return dm;
	}
	
	public static RefillOneShotRateModel exportAsRefillOneShotRateModel(OneShotRateEntity ose) {
		RefillOneShotRateModel rm = new RefillOneShotRateModel();
		ose.export(rm);
		rm.setEventName(ose.getEventName());
		return rm;
	}
	
	public static AllowanceOneShotRateModel exportAsAllowanceOneShotRateModel(OneShotRateEntity ose) {
		AllowanceOneShotRateModel am = new AllowanceOneShotRateModel();
		ose.export(am);
		am.setEventName(ose.getEventName());
		// The date shift goes through exportAsDurationModel, so a rate that has no shift exports a
		// null shift duration.
		am.setShiftDuration(exportAsDurationModel(ose.getDateShift()));
		return am;
	}
	
	public static AccountEventRefillModel exportAsAccountEventRefillModel(AccountEventRateEntity aee) {
		AccountEventRefillModel erm = new AccountEventRefillModel();
		aee.export(erm);
		erm.setAccountEventName(aee.getEventName());
		erm.setThreshold(aee.getThreshold());
		erm.setThresholdPropertyName(aee.getThresholdPropertyName());
		return erm;
	}
	
	/**
	 * Prorata and frequency are converted into entities only when the model supplies them; when
	 * they are absent, the entity is left without them.
	 */
	public static RecurringRateEntity buildRecurringRate(RecurringRateModel rrm, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		RecurringRateEntity newRecurringRate = new RecurringRateEntity();
		newRecurringRate.setPropagatedEvent(rrm.isPropagatedEvent());
		newRecurringRate.setProratable(rrm.isProratable());
		if(rrm.getProrata() != null) {
			ProrataEntity prorata = new ProrataEntity();
			prorata.initialize(rrm.getProrata());				
			newRecurringRate.setProrata(prorata);
		}

		newRecurringRate.setPrepaid(rrm.isPrepaid());
		newRecurringRate.setPrepaidPeriods(rrm.getPrepaidPeriods());

		if(rrm.getFrequency() != null) {
			RecurringDateEntity recurringDate = new RecurringDateEntity();
			recurringDate.initialize(rrm.getFrequency());
			newRecurringRate.setFrequency(recurringDate);
		}
		
		newRecurringRate.setBirthdayPropertyName(rrm.getBirthdayPropertyName());
		
		newRecurringRate.initialize(rrm, builder);
		return newRecurringRate;
	}
	
	public static RecurringRateEntity buildRecurringRate(RefillRecurringRateModel rm, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		RecurringRateEntity newRecurringRate = new RecurringRateEntity();
		newRecurringRate.setPropagatedEvent(rm.isPropagatedEvent());
		// Refill recurring rates are fixed as non-proratable and prepaid, and no prepaid period
		// count is set.
		newRecurringRate.setProratable(false);
		newRecurringRate.setPrepaid(true);

		if(rm.getFrequency() != null) {
			RecurringDateEntity recurringDate = new RecurringDateEntity();
			recurringDate.initialize(rm.getFrequency());
			newRecurringRate.setFrequency(recurringDate);
		}
		
		newRecurringRate.setBirthdayPropertyName(rm.getBirthdayPropertyName());
		
		newRecurringRate.initialize(rm, builder);
		return newRecurringRate;
	}

	public static RecurringRateEntity buildRecurringRate(AllowanceRecurringRateModel am, IEmptyComponentBuilder builder) throws InvalidInitializationException {
		RecurringRateEntity newRecurringRate = new RecurringRateEntity();
		newRecurringRate.setPropagatedEvent(am.isPropagatedEvent());
		newRecurringRate.setProratable(false);
		newRecurringRate.setPrepaid(true);

		if(am.getFrequency() != null) {
			RecurringDateEntity recurringDate = new RecurringDateEntity();
			recurringDate.initialize(am.getFrequency());
			newRecurringRate.setFrequency(recurringDate);
		}
		
		newRecurringRate.setBirthdayPropertyName(am.getBirthdayPropertyName());

		newRecurringRate.initialize(am, builder);
		return newRecurringRate;
	}
	
	/**
	 * Prorata is exported only when it is present, and its result is cast to ProrataModel; the
	 * frequency is read with no null check, so the entity is expected to have one.
	 */
	public static RecurringRateModel exportAsRecurringRateModel(RecurringRateEntity rre) {
		RecurringRateModel rrm = new RecurringRateModel();
		rrm.setProratable(rre.isProratable());
		
		if(rre.getProrata() != null) {
			rrm.setProrata((ProrataModel)rre.getProrata().export());				
		}
		
		rrm.setPrepaid(rre.isPrepaid());
		rrm.setPrepaidPeriods(rre.getPrepaidPeriods());

		rrm.setFrequency(rre.getFrequency().export());
		rrm.setPropagatedEvent(rre.isPropagatedEvent());
		rrm.setBirthdayPropertyName(rre.getBirthdayPropertyName());
		rre.export(rrm);
		return rrm;
	}
	
	/**
	 * Proratable, prepaid and prepaid periods are not exported, because the refill builder fixes
	 * the first two and does not set the third.
	 */
	public static RefillRecurringRateModel exportAsRefillRecurringRateModel(RecurringRateEntity rre) {
		RefillRecurringRateModel rm = new RefillRecurringRateModel();
		rm.setFrequency(rre.getFrequency().export());
		rm.setPropagatedEvent(rre.isPropagatedEvent());
		rm.setBirthdayPropertyName(rre.getBirthdayPropertyName());
		rre.export(rm);
		return rm;
	}
	
	public static AllowanceRecurringRateModel exportAsAllowanceRecurringRateModel(RecurringRateEntity rre) {
		AllowanceRecurringRateModel am = new AllowanceRecurringRateModel();
		am.setFrequency(rre.getFrequency().export());
		am.setPropagatedEvent(rre.isPropagatedEvent());
		am.setBirthdayPropertyName(rre.getBirthdayPropertyName());
		rre.export(am);
		return am;
	}
}
