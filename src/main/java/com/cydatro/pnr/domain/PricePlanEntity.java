package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.error.server.ChargingPlanErrors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps rates by kind. Recurring rates and shifted one-shot rates are also kept in scheduledRates.
 * Non-shifted one-shot rates are also kept in stateBasedOneShotRates.
 */
public class PricePlanEntity {


	/**
	 * Constructor
	 * 
	 */
	public PricePlanEntity() {
		// The rate lists are created at declaration. Only these four are created here.
		stateBasedOneShotRates = new ArrayList<OneShotRateEntity>();
		parameters = new ArrayList<ParameterEntity>();
		persistentCounterDescriptions = new ArrayList<CounterDescriptionEntity>();
		transientCounterDescriptions = new ArrayList<CounterDescriptionEntity>();
	}

	public long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Gets the number of UsageRate
	 * 
	 * @return The number of UsageRate
	 */
	public int getUsageRatesCount() {
		return usageRates.size();
	}

	/**
	 * Add a list of usage rates
	 * 
	 * @param rates
	 *            The list of usage rates to add
	 */
	public void addAllUsageRates(List<UsageRateEntity> rates) {
		for (UsageRateEntity rate : rates) {
			addUsageRate(rate);
		}
	}

	/**
	 * Add a UsageRate
	 * 
	 * @param entity
	 *            The UsageRate to add
	 */
	public void addUsageRate(UsageRateEntity entity) {
		usageRates.add(entity);
	}

	/**
	 * Gets an iterable list of UsageRate
	 * 
	 * @return An iterable list of UsageRate
	 */
	public Iterable<UsageRateEntity> getUsageRates() {
		return usageRates;
	}

	/**
	 * Indicates whether UsageRate(s) has been added
	 * 
	 * @return true if there is at least one UsageRate
	 */
	public boolean hasUsageRates() {
		return (!usageRates.isEmpty());
	}

	/**
	 * Gets the number of RecurringRate
	 * 
	 * @return The number of RecurringRate
	 */
	public int getRecurringRatesCount() {
		return recurringRates.size();
	}

	/**
	 * Add a list of RecurringRate
	 * 
	 * @param rates
	 *            The list of RecurringRate to add
	 */
	public void addAllRecurringRates(List<RecurringRateEntity> rates) {
		// Each rate goes through addRecurringRate, so scheduledRates stays in step with
		// recurringRates.
		for (RecurringRateEntity rate : rates) {
			addRecurringRate(rate);
		}
	}

	/**
	 * Add a RecurringRate
	 * 
	 * @param entity
	 *            The RecurringRate to add
	 */
	public void addRecurringRate(RecurringRateEntity entity) {
		// A recurring rate is always scheduled as well. The scheduled list is sorted again on each
		// add.
		recurringRates.add(entity);
		addScheduledRate(entity);
	}

	/**
	 * Gets an iterable list of RecurringRate
	 * 
	 * @return An iterable list of RecurringRate
	 */
	public Iterable<RecurringRateEntity> getRecurringRates() {
		return recurringRates;
	}

	/**
	 * Indicates whether RecurringRate(s) has been added
	 * 
	 * @return true if there is at least one RecurringRate
	 */
	public boolean hasRecurringRates() {
		return (!recurringRates.isEmpty());
	}

	/**
	 * Gets the number of EventRate
	 * 
	 * @return The number of EventRate
	 */
	public int getEventRatesCount() {
		return eventRates.size();
	}

	/**
	 * Add a list of EventRate
	 * 
	 * @param rates
	 *            The list of EventRate to add
	 */
	public void addAllEventRates(List<EventRateEntity> rates) {
		for (EventRateEntity rate : rates) {
			addEventRate(rate);
		}
	}

	/**
	 * Add a EventRate
	 * 
	 * @param entity
	 *            The EventRate to add
	 */
	public void addEventRate(EventRateEntity entity) {
		eventRates.add(entity);
	}

	/**
	 * Gets the list of EventRate
	 * 
	 * @return The list of EventRate
	 */
	public List<EventRateEntity> getEventRates() {
		return eventRates;
	}

	/**
	 * Indicates whether EventRate(s) has been added
	 * 
	 * @return true if there is at least one EventRate
	 */
	public boolean hasEventRates() {
		return (!eventRates.isEmpty());
	}

	/**
	 * Gets the number of OneShotRate
	 * 
	 * @return The number of OneShotRate
	 */
	public int getOneShotRatesCount() {
		return oneShotRates.size();
	}

	/**
	 * Add a list of OneShotRate
	 * 
	 * @param rates
	 *            The list of OneShotRate to add
	 */
	public void addAllOneShotRates(List<OneShotRateEntity> rates) {
		for (OneShotRateEntity rate : rates) {
			addOneShotRate(rate);
		}
	}

	/**
	 * Add a OneShotRate
	 * 
	 * @param entity
	 *            The OneShotRate to add
	 */
	public void addOneShotRate(OneShotRateEntity entity) {
		oneShotRates.add(entity);
		// Every one-shot rate stays in oneShotRates. A shifted rate is also scheduled; any other
		// rate is also state based, never both.
		if (entity.isShifted()) {
			addScheduledRate(entity);
		} else {
			stateBasedOneShotRates.add(entity);
		}
	}

	/**
	 * Gets an iterable list of OneShotRate
	 * 
	 * @return An iterable list of OneShotRate
	 */
	public Iterable<OneShotRateEntity> getOneShotRates() {
		return oneShotRates;
	}

	/**
	 * Indicates whether OneShotRate(s) has been added
	 * 
	 * @return true if there is at least one OneShotRate
	 */
	public boolean hasOneShotRates() {
		return (!oneShotRates.isEmpty());
	}

	/**
	 * Gets the number of AccountEventRate
	 * 
	 * @return The number of AccountEventRate
	 */
	public int getAccountEventRatesCount() {
		return accountEventRates.size();
	}

	/**
	 * Add a list of AccountEventRate
	 * 
	 * @param rates
	 *            The list of AccountEventRate to add
	 */
	public void addAllAccountEventRates(List<AccountEventRateEntity> rates) {
		for (AccountEventRateEntity rate : rates) {
			addAccountEventRate(rate);
		}
	}

	/**
	 * Add a AccountEventRate
	 * 
	 * @param entity
	 *            The AccountEventRate to add
	 */
	public void addAccountEventRate(AccountEventRateEntity entity) {
		accountEventRates.add(entity);
	}

	/**
	 * Gets an iterable list of AccountEventRate
	 * 
	 * @return An iterable list of AccountEventRate
	 */
	public Iterable<AccountEventRateEntity> getAccountEventRates() {
		return accountEventRates;
	}

	/**
	 * Indicates whether AccountEventRate(s) has been added
	 * 
	 * @return true if there is at least one AccountEventRate
	 */
	public boolean hasAccountEventRates() {
		return (!accountEventRates.isEmpty());
	}

	/**
	 * Gets an iterable list of state based OneShotRate
	 * 
	 * @return An iterable list of state based OneShotRate
	 */
	public Iterable<OneShotRateEntity> getStateBasedOneShotRates() {
		return stateBasedOneShotRates;
	}

	/**
	 * Indicates whether state based OneShotRate(s) has been added
	 * 
	 * @return true if there is at least one state based OneShotRate
	 */
	public boolean hasStateBasedOneShotRates() {
		return (!stateBasedOneShotRates.isEmpty());
	}

	/**
	 * Gets an iterable list of IScheduledRate
	 * 
	 * @return An iterable list of IScheduledRate
	 */
	public Iterable<IScheduledRate> getScheduledRates() {
		return scheduledRates;
	}

	/**
	 * Indicates whether IScheduledRate(s) has been added
	 * 
	 * @return true if there is at least one IScheduledRate
	 */
	public boolean hasScheduledRates() {
		return (!scheduledRates.isEmpty());
	}

	/**
	 * Gets the list of ParameterEntity
	 * 
	 * @return The list of ParameterEntity
	 */
	public List<ParameterEntity> getParameters() {
		// Returns the live list, so changes made by callers alter this entity.
		return parameters;
	}

	/**
	 * Creates a list of all persistent and transient CounterDescriptionEntity
	 * 
	 * @return The list of persistent and transient CounterDescriptionEntity
	 */
	public List<CounterDescriptionEntity> createCounterDescriptions() {
		// A new list on each call, with persistent descriptions first and transient ones after.
		// Changing the list leaves the entity lists as they were, but the elements are shared.
		List<CounterDescriptionEntity> list = new ArrayList<CounterDescriptionEntity>();
		list.addAll(getPersistentCounterDescriptions());
		list.addAll(getTransientCounterDescriptions());
		return list;
	}

	/**
	 * Gets the list of persistent CounterDescriptionEntity
	 * 
	 * @return The list of persistent CounterDescriptionEntity
	 */
	public List<CounterDescriptionEntity> getPersistentCounterDescriptions() {
		return persistentCounterDescriptions;
	}

	/**
	 * Gets the list of transient CounterDescriptionEntity
	 * 
	 * @return The list of transient CounterDescriptionEntity
	 */
	public List<CounterDescriptionEntity> getTransientCounterDescriptions() {
		return transientCounterDescriptions;
	}

	/**
	 * Gets the ChargingPlanEntity linked
	 * 
	 * @return linked ChargingPlanEntity
	 */
	public ChargingPlanEntity getChargingPlan() {
		return chargingPlan;
	}

	public void setChargingPlan(ChargingPlanEntity chargingPlan) {
		this.chargingPlan = chargingPlan;
	}

	/**
	 * Applies a rate activation and generates a line item
	 * 
	 * @param activation
	 *            The rate activation to apply
	 * @param ratingContext
	 *            The rating context to use
	 * @return The generated line item
	 * @throws InvalidRatingContextException
	 *             The activation or the rating context is null, or rating fails
	 */
	public ILineItem rateActivation(RateActivation activation, RatingContext ratingContext)
			throws InvalidRatingContextException {
		if (activation == null) {
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
					"RateActivation is null");
		}
		if (ratingContext == null) {
			throw new InvalidRatingContextException(InvalidRatingContextException.BAD_CONFIGURATION,
					"RatingContext is null");
		}
		ILineItem lineItem = ratingContext.getNewLineItem();
		lineItem.setRateActivation(activation);
		lineItem.setLabel(this.getName());
		RateEntity rate = activation.getRate();
		// The current value is saved before the activation updates the context, so it can be put
		// back after rating. The property must hold a Date or be unset.
		Date eventActivationDate = (Date) ratingContext.getProperty(PricePlanEntity.ACTIVATION_DATE);
		activation.updateMap(ratingContext);
		try {
			rate.rate(activation, ratingContext, lineItem);
		} catch (InvalidRatingContextException irce) {
			// The error is stacked with a charging plan error that names this price plan.
			throw irce.stackError(ChargingPlanErrors.newError00007(getName()));
		} finally {
			// Restore Activation property
			if (eventActivationDate == null) {
				ratingContext.unsetProperty(PricePlanEntity.ACTIVATION_DATE);
			} else {
				ratingContext.setProperty(PricePlanEntity.ACTIVATION_DATE, eventActivationDate);
			}
		}
		return lineItem;
	}

	/**
	 * Gets closest trigger date of all scheduled rates starting from a given
	 * date in the rating context.
	 * 
	 * @param now
	 *            date of start
	 * @param rtgCxt
	 *            current rating context
	 * @return trigger date
	 */
	public Date nextRecurringDate(Date now, RatingContext rtgCxt) {

		// updateMap does nothing when the context is null.
		updateMap(rtgCxt);
		Date date = null;
		for (IScheduledRate r : getScheduledRates()) {
			// A null trigger only stands until a later rate returns a date. For triggers null, D2,
			// D1 with D1 before D2, the result is D1. The result is null when there are no
			// scheduled rates or every trigger is null.
			if (date == null) {
				date = r.nextTriggerDate(now, rtgCxt);
			} else {
				Date trigger = r.nextTriggerDate(now, rtgCxt);
				// On equal dates the earlier rate's date is kept.
				if ((trigger != null) && date.after(trigger)) {
					date = trigger;
				}
			}
		}
		return date;
	}

	/**
	 * Gets the distinct last trigger dates of all scheduled rates.
	 * 
	 * @param now
	 *            date of reference
	 * @param rtgctx
	 *            current rating context
	 * @return list of last trigger dates
	 */
	public List<Date> getLastOccurrenceDates(Date now, RatingContext rtgctx) {

		updateMap(rtgctx);
		// The set drops duplicate dates, so the returned list has no fixed order.
		Set<Date> list = new HashSet<Date>();
		for (IScheduledRate r : this.getScheduledRates()) {
			Date date = r.lastTriggerDate(now, rtgctx);
			if (date != null)
				list.add(date);
		}
		return new ArrayList<Date>(list);
	}

	public void updateMap(RatingContext ratingContex) {
		if (ratingContex != null)
			ratingContex.updateRatingContext(this);
	}

	public void cleanMap(RatingContext ratingContex) {
		if (ratingContex != null)
			ratingContex.cleanRatingContext(this);
	}

	public String getReference() {
		// Decimal form of the id, for example 42 gives "42".
		return String.valueOf(getUniqueId());
	}

	/**
	 * Gets the list of RateActivation
	 * 
	 * @param event
	 *            ChargeableEvent to apply
	 * @param ratingContext
	 *            RatingContext to use
	 * @return The list of RateActivation
	 */
	public List<RateActivation> activations(ChargeableEvent event, RatingContext ratingContext) {
		// The result is null, not an empty list, when the event is null, when its type is not 0 to
		// 3, or when the plan has no rates of the matching kind.
		List<RateActivation> result = null;
		if (event == null) {
			return result;
		}
		// 0 uses usage rates, 1 scheduled rates, 2 all one-shot rates including shifted ones, and
		// 3 account event rates. eventRates is never consulted here.
		switch (event.getType()) {
		case 0:
			if (hasUsageRates()) {
				result = new ArrayList<RateActivation>();
				for (UsageRateEntity r : getUsageRates()) {
					r.activations(result, event, ratingContext, false);
				}
				// The second pass, with the flag set to true, runs only when the first pass
				// produced no activation.
				if (result.size() == 0) {
					for (UsageRateEntity r : getUsageRates()) {
						r.activations(result, event, ratingContext, true);
					}
				}
			}

			break;
		case 1:
			if (hasScheduledRates()) {
				result = new ArrayList<RateActivation>();
				for (IScheduledRate r : getScheduledRates()) {
					r.activations(result, event, ratingContext);
				}
			}
			break;
		case 2:
			if (hasOneShotRates()) {
				result = new ArrayList<RateActivation>();
				for (RateEntity r : getOneShotRates()) {
					r.activations(result, event, ratingContext);
				}
			}
			break;
		case 3:
			if (hasAccountEventRates()) {
				result = new ArrayList<RateActivation>();
				for (RateEntity r : getAccountEventRates()) {
					r.activations(result, event, ratingContext);
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	private void addScheduledRate(IScheduledRate rate) {
		scheduledRates.add(rate);
		// The list is sorted again on every add. Collections.sort is stable, so one-shot rates
		// move to the front and each group keeps its insertion order. For example, adding R1, O1,
		// R2 gives O1, R1, R2.
		Collections.sort(scheduledRates, RATE_COMPARATOR_BY_TYPE);
	}

	private long uniqueId;
	private String name;
	private String description;
	private String freeText;
	private String currencyCode;
	private final List<UsageRateEntity> usageRates = new ArrayList<UsageRateEntity>();
	private final List<RecurringRateEntity> recurringRates = new ArrayList<RecurringRateEntity>();
	private final List<OneShotRateEntity> oneShotRates = new ArrayList<OneShotRateEntity>();
	private final List<EventRateEntity> eventRates = new ArrayList<EventRateEntity>();
	private final List<AccountEventRateEntity> accountEventRates = new ArrayList<AccountEventRateEntity>();
	private List<OneShotRateEntity> stateBasedOneShotRates;
	private List<IScheduledRate> scheduledRates = new ArrayList<IScheduledRate>();
	private List<ParameterEntity> parameters;
	private List<CounterDescriptionEntity> persistentCounterDescriptions;
	private List<CounterDescriptionEntity> transientCounterDescriptions;
	private ChargingPlanEntity chargingPlan;

	// Global variable
	public static final PropertyGlobalContext.GlobalPropertyDescription ACTIVATION_DATE = PropertyGlobalContext
			.getGlobalPropertyDescriptionFromFullName("default.activation_date");

	// Comparator placing one-shot rates before other scheduled rates
	private static final Comparator<IScheduledRate> RATE_COMPARATOR_BY_TYPE = new Comparator<IScheduledRate>() {
		@Override
		public int compare(IScheduledRate o1, IScheduledRate o2) {
			// Rates of the same class compare equal, and so do two rates of different classes when
			// neither is a one-shot rate.
			if (o1.getClass() == o2.getClass()) {
				return 0;
			} else if (o1 instanceof OneShotRateEntity) {
				return -1;
			} else if (o2 instanceof OneShotRateEntity) {
				return 1;
			} else {
				return 0;
			}
		}
	};
}
