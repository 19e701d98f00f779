package com.cydatro.pnr.hci;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The <code>PricePlanModel</code> represents the data stored for a pricePlan.
 * The data is populated from the XML: the XML is parsed along with the
 * Sub-elements that are in the pricePlan. The elements including the
 * usageRates, recurringRates, oneShotRates are all created and stored in this
 * plan including the relevant counters and parameters.
 * The planModel also provides the rating context of its children.
 * The price plan contains the chargingPlan by which usage Charges and
 * recurring charges and one shot charges can be defined.
 */
public class PricePlanModel implements XMLMarshallable, ContextualNode {

    /**
     * Name of the pricePlan.
     */
    private String name;

    /**
     * Description of the pricePlan.
     */
    private String description;

    /**
     * Free text of the pricePlan.
     */
    private String freeText;

    /**
     * Currency code used for the whole pricePlan.
     * @deprecated 
     */
    private String currencyCode;

    //CHECKSTYLE:OFF
    /**
     * Products included in the pricePlan.
     */
    private Vector<ProductModel> products = new Vector<ProductModel>();

    /**
     * UsageRates declared in the pricePlan.
     */
    private Vector<UsageRateModel> usageRates = new Vector<UsageRateModel>();

    /**
     * RecurringRates declared in the pricePlan.
     */
    private Vector<RecurringRateModel> recurringRates =
            new Vector<RecurringRateModel>();

    /**
     * OneShotRates declared in the pricePlan.
     */
    private Vector<OneShotRateModel> oneShotRates =
            new Vector<OneShotRateModel>();

    /**
     * Parameters declared in the pricePlan.
     */
    private Vector<ParameterModel> parameters;

    /**
     * Persistent counterDescriptions of the pricePlan.
     */
    private Vector<CounterDescriptionModel> persistentCounterDescriptions =
            new Vector<CounterDescriptionModel>();

    /**
     * Transient counterDescriptions of the pricePlan.
     */
    private Vector<CounterDescriptionModel> transientCounterDescriptions =
            new Vector<CounterDescriptionModel>();

    /**
     * Context description associated with this pricePlan.
     */
    private RatingContextDescription context;

    /**
     * ChargingPlan associated with this pricePlan.
     */
    private ChargingPlanModel chargingPlanModel;

    /**
     * ChargingPlanDictionary associated with this pricePlan.
     */
    private ChargingPlanDictionaryModel chargingPlanDictionaryModel;

    //CHECKSTYLE:ON
    /**
     * Public Constructor.
     */
    public PricePlanModel() {
        // Both constructors reach this line, because the second one calls this(). Parameters
        // therefore never start out null, unlike values later passed to setParameters.
        this.parameters = new Vector<ParameterModel>();
    }

    /**
     * public Constructor with parameters.
     * @param nameA .
     * @param descriptionA .
     * @param freeTextA .
     * @param currencyCodeA .
     */
    public PricePlanModel(final String nameA, final String descriptionA,
            final String freeTextA, final String currencyCodeA) {
        this();
        this.name = nameA;
        this.description = descriptionA;
        this.freeText = freeTextA;
        this.currencyCode = currencyCodeA;
    }

    /**
     * Update the name of the PricePlan.
     * @param nameA the new name.
     */
    public void setName(final String nameA) {
        this.name = nameA;
    }

    /**
     * Get the name Of the PricePlan.
     * @return String parameter
     */
    public String getName() {
        return this.name;
    }

    /**
     * Update the description of the PricePlan.
     * @param descriptionA the new description.
     */
    public void setDescription(final String descriptionA) {
        this.description = descriptionA;
    }

    /**
     * Retrieve the description of the PricePlan.
     * @return String parameter
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Update the freeText of the PricePlan.
     * @param freeTextA the new free text.
     */
    public void setFreeText(final String freeTextA) {
        this.freeText = freeTextA;
    }

    /**
     * Retrieve the free text of the PricePlan.
     * @return String parameter
     */
    public String getFreeText() {
        return this.freeText;
    }
    /**
     * Update the "Currency Code" of the PricePlan.
     * The currency of the pricePlan model is deprecated,
     * but let the setter and getter available.
     * @param currencyCodeA the new currencyCode.
     */
    @Deprecated
    public void setCurrencyCode(final String currencyCodeA) {
        this.currencyCode = currencyCodeA;
    }

    /**
     * Retrieve the currencyCode of the PricePlan.
     * The currency of the pricePlan model is deprecated,
     * but let the setter and getter available.
     * @return String parameter
     */
    @Deprecated
    public String getCurrencyCode() {
        return this.currencyCode;
    }
    /**
     * Set the products vector.
     * @param productsA the products vector of the PricePlan.
     */
    public void setProducts(final Vector<ProductModel> productsA) {
        // The given vector is stored as is, and its rates or products get no parent link. A null
        // vector makes the later loops over it fail.
        this.products = productsA;
    }

    /**
     * Retrieve the products Vector.
     * @return products vector
     */
    public Vector<ProductModel> getProducts() {
        // The assert is only checked when assertions are enabled.
        assert this.products != null;
        return this.products;
    }

    /**
     * Create the counter descriptions.
     * @return Vector
     */
    public Vector<CounterDescriptionModel> createCounterDescriptions() {
        // A new vector is built on each call, with persistent counters before transient ones and
        // no de-duplication. Changing it does not affect the plan's lists.
        Vector<CounterDescriptionModel> descr =
                new Vector<CounterDescriptionModel>();
        descr.addAll(getPersistentCounterDescriptions());
        descr.addAll(getTransientCounterDescriptions());
        return descr;
    }

    /**
     * Set the persistent counter descriptions.
     * @param theCounterDescriptions counter descriptions for this price plan.
     */
    public void setPersistentCounterDescriptions(
            final Vector<CounterDescriptionModel> theCounterDescriptions) {
        this.persistentCounterDescriptions = theCounterDescriptions;
    }

    /**
     * Get the persistent counter descriptions.
     * @return Vector
     */
    public Vector<CounterDescriptionModel> getPersistentCounterDescriptions() {
        return this.persistentCounterDescriptions;
    }

    /**
     * Set the transient counter descriptions.
     * @param theCounterDescriptions a Vector
     */
    public void setTransientCounterDescriptions(
            final Vector<CounterDescriptionModel> theCounterDescriptions) {
        this.transientCounterDescriptions = theCounterDescriptions;
    }

    /**
     * Retrieve the transientCounterDescriptions of the PricePlan.
     * @return transientCounterDescriptions Vector
     */
    public Vector<CounterDescriptionModel> getTransientCounterDescriptions() {
        return this.transientCounterDescriptions;
    }

    /**
     * Retrieve the usage rates of the PricePlan.
     * @return usageRates Vector
     */
    public Vector<UsageRateModel> getUsageRates() {
        assert this.usageRates != null;
        return this.usageRates;
    }

    /**
     * Add the UsageRate.
     * @param theRates UsageRate Vector
     */
    public void addUsageRates(final Vector<UsageRateModel> theRates) {
        // Each rate goes through addUsageRate so that its parent is set.
        for (UsageRateModel usageRate : theRates) {
            addUsageRate(usageRate);
        }
    }

    /**
     * Add an item to the usage rates.
     * @param theRate a Rate
     */
    public void addUsageRate(final UsageRateModel theRate) {
        // The rate must be non-null, since its parent is set straight after it is added.
        this.usageRates.add(theRate);
        theRate.setParent(this);
    }

    /**
     * Remove an item from the usage rates.
     * @param idx item index in the list
     */
    public void removeUsageRate(final int idx) {
        // A null entry is simply dropped. A non-null one is told to remove itself before it leaves
        // the list. An index out of range throws from Vector.get.
        if (this.usageRates.get(idx) != null) {
            this.usageRates.get(idx).remove();
        }
        this.usageRates.remove(idx);
    }

    /**
     * Get an item from the usage rates.
     * @param idx item index in the list
     * @return a Rate
     */
    public UsageRateModel getUsageRate(final int idx) {
        return this.usageRates.get(idx);
    }

    /**
     * Get the recurring rates from the PricePlan.
     * @return recurringRates Vector.
     */
    public Vector<RecurringRateModel> getRecurringRates() {
        return this.recurringRates;
    }

    /**
     * Add the recurring rates.
     * @param theRecurringRates recurring rates for this price plan.
     */
    public void addRecurringRates(
            final Vector<RecurringRateModel> theRecurringRates) {
        for (RecurringRateModel recurringRate : theRecurringRates) {
            addRecurringRate(recurringRate);
        }
    }

    /**
     * Add an item to the recurring rates.
     * @param theRate a Rate
     */
    public void addRecurringRate(final RecurringRateModel theRate) {
        this.recurringRates.add(theRate);
        theRate.setParent(this);
    }

    /**
     * Remove an item from the recurring rates.
     * @param idx item index in the list
     */
    public void removeRecurringRate(final int idx) {
        // Same rule as removeUsageRate: detach a non-null entry, then drop the slot.
        if (this.recurringRates.get(idx) != null) {
            this.recurringRates.get(idx).remove();
        }
        this.recurringRates.remove(idx);
    }

    /**
     * Get an item from the recurring rates.
     * @param idx item index in the list
     * @return a RecurringRate
     */
    public RecurringRateModel getRecurringRate(final int idx) {
        return this.recurringRates.get(idx);
    }

    /**
     * Get the one shot rates from the PricePlan.
     * @return oneShotRates Vector.
     */
    public Vector<OneShotRateModel> getOneShotRates() {
        return this.oneShotRates;
    }

    /**
     * Add the one shot rates to the PricePlan.
     * @param theOneShotRates oneShotRates Vector.
     */
    public void addOneShotRates(
            final Vector<OneShotRateModel> theOneShotRates) {
        for (OneShotRateModel oneShot : theOneShotRates) {
            addOneShotRate(oneShot);
        }
    }

    /**
     * Add an item to the oneshot rates.
     * @param theRate a Rate
     */
    public void addOneShotRate(final OneShotRateModel theRate) {
        this.oneShotRates.add(theRate);
        theRate.setParent(this);
    }

    /**
     * Remove an item from the oneshot rates.
     * @param idx item index in the list
     */
    public void removeOneShotRate(final int idx) {
        // Same rule as removeUsageRate: detach a non-null entry, then drop the slot.
        if (this.oneShotRates.get(idx) != null) {
            this.oneShotRates.get(idx).remove();
        }
        this.oneShotRates.remove(idx);
    }

    /**
     * Retrieve the charging plan with all usage charges and recurring charges
     * and one shot charges.
     * @return ChargingPlanModel model.
     */
    public ChargingPlanModel getChargingPlan() {
        return this.chargingPlanModel;
    }

    /**
     * Update the charging plan with all usage charges and recurring charges
     * and one shot charges defined in it.
     * @param chargingPlanA .
     */
    public void setChargingPlan(final ChargingPlanModel chargingPlanA) {
        // Ensure to link parent price plan model with charging plan
        if (this.chargingPlanModel != null) {
            // The old plan is unlinked before the new one is linked. Passing the current plan
            // again ends with it still linked, and passing null leaves the price plan with no
            // charging plan.
            this.chargingPlanModel.setParent(null);
        }
        if (chargingPlanA != null) {
            chargingPlanA.setParent(this);
        }
        this.chargingPlanModel = chargingPlanA;
    }

    /**
     * @throws InvalidInitializationException if there is a problem
     * with the charging plan
     */
    public void checkChargingPlanCompatibility()
            throws InvalidInitializationException {
        // Without a charging plan there is nothing to check. Each usage charge needs a usage rate
        // with the same chargeable item name. The first unmatched charge throws with code 2 and
        // that charge's name in the message.
        if (this.chargingPlanModel == null) {
            return;
        }
        for (UsageChargeModel usageCharge : this.chargingPlanModel.getUsageCharges()) {
            boolean hasCorresponding = false;
            for (UsageRateModel usageRate : usageRates) {
                if (Utilities.equalsObject(usageRate.getChargeableItemName(),
                        usageCharge.getChargeableItemName())) {
                    hasCorresponding = true;
                    break;
                }
            }
            if (!hasCorresponding) {
                throw new InvalidInitializationException(InvalidInitializationException.INVALID,
                        "pricePlan/chargingPlan/incompatibleUsage: " + usageCharge.getName());
            }
        }
        // A recurring or one-shot charge only needs at least one rate of its kind to exist.
        // Nothing beyond that is matched.
        if (chargingPlanModel.getRecurringCharge() != null
                && (this.recurringRates == null || this.recurringRates.size() == 0)) {
            throw new InvalidInitializationException(
                    InvalidInitializationException.INVALID,
                    "pricePlan/chargingPlan/incompatibleReccuring");
        }
        if (chargingPlanModel.getOneShotCharge() != null
                && (this.oneShotRates == null || this.oneShotRates.size() == 0)) {
            throw new InvalidInitializationException(
                    InvalidInitializationException.INVALID,
                    "pricePlan/chargingPlan/incompatibleOneShot");
        }
    }

    /**
     * Update the chargingPlanDictionary for a price plan.
     * This charging plan dictionary holds the accounts for
     * all usage rates and charges of this pricePlan.
     * @param chargingPlanDictionaryModelA .
     */
    public void setChargingPlanDictionaryModel(
            final ChargingPlanDictionaryModel
            chargingPlanDictionaryModelA) {
        // Unlike the charging plan, the dictionary gets no parent link.
        this.chargingPlanDictionaryModel =
                chargingPlanDictionaryModelA;
    }

    /**
     * Return the charging plan dictionary of this pricePlan.
     * @return ChargingPlanDictionaryModel.
     */
    public ChargingPlanDictionaryModel getChargingPlanDictionaryModel() {
        return this.chargingPlanDictionaryModel;
    }

    /**
     * Retrieve a one shot item in the oneshot rates.
     * @param idx .
     * @return OneShotRateModel.
     */
    public OneShotRateModel getOneShotRate(final int idx) {
        return this.oneShotRates.get(idx);
    }

    /**
     * Retrieve all the parameters of the PricePlan.
     * @return parameters Vector
     */
    public Vector<ParameterModel> getParameters() {
        return this.parameters;
    }

    /**
     * Set the parameters Vector.
     * @param p parameter Vector.
     */
    public void setParameters(final Vector<ParameterModel> p) {
        this.parameters = p;
    }

    /**
     * {@inheritDoc} The price plan ignores its parent.
     */
    public void setParent(final ContextualNode currentChar) {
    }

    /**
     * {@inheritDoc}
     */
    public RatingContextDescription getContext(
            final ContextualNode currentChar) {
        // The context object is shared by every call and reused, so clean() must run first.
        // Without it, declarations made for an earlier current node (counters, chargeable items)
        // would stay visible to the next caller. setContext must have been called beforehand,
        // because the field is dereferenced without a check.
        context.clean();

        // Set the currency of the pricePlan
        context.setCurrencyCode(this.currencyCode);

        // Declare the currency code properties
        context.setPropertyDescription("currency_code",
                1,
                DetailCategory.DEFAULT);
        context.setPropertyDescription(
                "iso_currency_code",
                1,
                DetailCategory.DEFAULT);
        // With no dictionary the contract flag is forced to false. An untyped dictionary also
        // forces it to false but still has its references scanned below. A typed dictionary leaves
        // the flag as it is after clean().
        if (chargingPlanDictionaryModel == null) {
            context.setIsContractFlag(false);
        } else {
            if (!this.chargingPlanDictionaryModel.isDictionaryTyped()) {
                context.setIsContractFlag(false);
            }
            Iterator<String> it = chargingPlanDictionaryModel.getInternalChargingReferences();
            while (it.hasNext()) {
                String name = it.next();
                Object value =
                        chargingPlanDictionaryModel.getChargingReferenceType(
                                name);
                // Only references typed PREPAID declare account properties; every other reference
                // type adds nothing. Each property name is the reference name, a dot and the
                // field, e.g. reference "main" gives "main.balance_amount" and
                // "main.account_state".
                if (value instanceof ChargingPlanAccountType) {
                    ChargingPlanAccountType type =
                            (ChargingPlanAccountType) value;
                    if (type == ChargingPlanAccountType.PREPAID) {
                        context.setPropertyDescription(name
                                + "." + "currency_code",
                                1,
                                DetailCategory.PREPAID_ACCOUNT);
                        context.setPropertyDescription(name
                                + "." + "empty_limit",
                                0,
                                DetailCategory.PREPAID_ACCOUNT);
                        context.setPropertyDescription(name
                                + "." + "balance_amount",
                                0,
                                DetailCategory.PREPAID_ACCOUNT);
                        context.setPropertyDescription(name
                                + "." + "locked_date",
                                2,
                                DetailCategory.PREPAID_ACCOUNT);
                        context.setPropertyDescription(name
                                + "." + "blocked_date",
                                2,
                                DetailCategory.PREPAID_ACCOUNT);
                        context.setPropertyDescription(name
                                + "." + "closed_date",
                                2,
                                DetailCategory.PREPAID_ACCOUNT);
                        // The account state is an enumeration of AccountState values
                        PropertyDescriptionModel statePropertyDescription =
                                new PropertyDescriptionModel(
                                name
                                + "." + "account_state",
                                null, 1);
                        // account_state is built as a model rather than declared by name so these
                        // three additional infos can mark it as an enumeration. The enumeration
                        // class is stored as AccountState's fully qualified name, so moving or
                        // renaming that class changes what is declared.
                        statePropertyDescription
                                .getAdditionalInfos().
                                add(new AdditionalInfoModel(
                                "restriction",
                                1,
                                "enumeration"));
                        statePropertyDescription
                                .getAdditionalInfos().
                                add(new AdditionalInfoModel(
                                "enumerationType",
                                1,
                                "internal"));
                        statePropertyDescription
                                .getAdditionalInfos()
                                .add(new AdditionalInfoModel(
                                "enumerationClass",
                                1,
                                AccountState.class.getName()));
                        context.setPropertyDescription(
                                statePropertyDescription,
                                DetailCategory.PREPAID_ACCOUNT);
                    }
                }
            }
        }

        // Set the date
        context.setPropertyDescription("agreement_creation_date",
                2,
                DetailCategory.DEFAULT);

        // Set the parameters in the context with their assigned types
        for (ParameterModel param : parameters) {
            context.setPropertyDescription(param.getName(),
                    param.getType(),
                    DetailCategory.PARAMETER,
                    param.getAdditionalInfoList());
        }

        // A null current node yields only plan-level properties: currency, prepaid accounts, the
        // creation date and parameters. No counters or chargeable items are declared.
        if (currentChar != null) {

            // Rates see both persistent and transient counters, while charges below see only the
            // persistent ones.
            if ((currentChar instanceof RateModel)) {
                for (CounterDescriptionModel counterDesc : persistentCounterDescriptions) {
                    context.setPropertyDescription(counterDesc.getName(),
                            0,
                            DetailCategory.COUNTER);
                }
                for (CounterDescriptionModel counterDesc : transientCounterDescriptions) {
                    context.setPropertyDescription(counterDesc.getName(),
                            0,
                            DetailCategory.COUNTER_TRANSIENT);
                }
            }
            if ((currentChar instanceof ChargeModel)) {
                for (CounterDescriptionModel counterDesc : persistentCounterDescriptions) {
                    context.setPropertyDescription(counterDesc.getName(),
                            0,
                            DetailCategory.COUNTER);
                }
            }

            // Product chargeable item descriptions must be added before the class codes are
            // requested. That call is made only to initialise them early, and its result is
            // discarded.
            if ((currentChar instanceof UsageRateModel)
                    || (currentChar instanceof UsageChargeModel)) {
                for (ProductModel product : this.products) {
                    Vector<ChargeableItemDescriptionModel> cids = product.getChargeableItemDescriptions();
                    for (ChargeableItemDescriptionModel cid : cids) {
                        context.addProductCIDescription(new QualifiedChargeableItemDescription(cid));
                    }
                }
                // early initialize the chargeable item descriptions of the context
                context.getAllChargeableItemClassCodes();

                // Rates without a chargeable item name are skipped. For the others, the object
                // code is looked up against this plan's products and attached to that rate.
                if (currentChar instanceof UsageRateModel) {
                    for (UsageRateModel rate : usageRates) {
                        if (rate.getChargeableItemName() != null) {
                            ChargeableItemDescriptionModel cid = new ChargeableItemDescriptionModel(
                                    rate.getChargeableItemName(), null);
                            context.addUsedCIDescriptionForRating(new QualifiedChargeableItemDescription(cid));

                            // add the object code from rate if any
                            Object objectCode = context.getObjectCodeForCI(rate.getChargeableItemName(), this.getProducts());
                            context.setObjectCodeFor(rate, objectCode);
                        }
                    }
                }
                // A UsageChargeModel current node requires this plan to have a charging plan,
                // since chargingPlanModel is used directly here.
                if (currentChar instanceof UsageChargeModel) {
                    for (UsageChargeModel charge : chargingPlanModel.getUsageCharges()) {
                        if (charge.getChargeableItemName() != null) {
                            ChargeableItemDescriptionModel cid = new ChargeableItemDescriptionModel(
                                    charge.getChargeableItemName(), null);
                            context.addUsedCIDescriptionForCharging(new QualifiedChargeableItemDescription(cid));
                        }
                    }
                }
            }
        }

        return context;
    }

    
    @Override
    public RatingContextDescription inheritedContext() {
        // Returns the shared context as the last getContext call left it, without cleaning or
        // rebuilding it.
        return context;

    }

    /**
     * Set the price plan context.
     * @param contextDescription the context description.
     */
    public void setContext(final RatingContextDescription contextDescription) {
        this.context = contextDescription;
    }

    /**
     * @return boolean
     */
    public boolean checkValidity() {
        // Name and currency are both required to be non-empty, even though the currency is
        // deprecated elsewhere.
        if (name == null || name.equals("")) {
            return false;
        }
        if (currencyCode == null || currencyCode.equals("")) {
            return false;
        }

        // Persistent and transient counters share one name list, so a name used in both makes the
        // plan invalid. For example, "calls" as persistent and "calls" as transient gives false.
        List<String> set = new ArrayList<String>();
        for (CounterDescriptionModel counterDesc : persistentCounterDescriptions) {
            if (!counterDesc.checkValidity()) {
                return false;
            }
            if (set.contains(counterDesc.getName())) {
                return false;
            } else {
                set.add(counterDesc.getName());
            }
        }
        for (CounterDescriptionModel counterDesc : transientCounterDescriptions) {
            if (!counterDesc.checkValidity()) {
                return false;
            }
            if (set.contains(counterDesc.getName())) {
                return false;
            } else {
                set.add(counterDesc.getName());
            }
        }
        // The list is cleared before parameters, so a parameter may reuse a counter's name; only
        // duplicates among parameters are rejected.
        set.clear();
        for (ParameterModel param : parameters) {
            if (!param.checkValidity()) {
                return false;
            }
            if (set.contains(param.getName())) {
                return false;
            } else {
                set.add(param.getName());
            }
        }
        // A plan must hold at least one rate of any kind.
        if ((usageRates.size() == 0)
                && (recurringRates.size() == 0)
                && (oneShotRates.size() == 0)) {
            return false;
        }
        boolean usageRatesValid = true;
        boolean urIsValid;
        UsageRateModel ur, otherUr;
        int n = usageRates.size();
        // Each usage rate is validated before it is compared with the rates after it. Two usage
        // rates with the same chargeable item name make the plan invalid. Any failure returns at
        // once, so reaching the end means every usage rate passed.
        for (int i = 0; i < n; i++) {
            ur = usageRates.get(i);
            urIsValid = ur.checkValidity();
            if (!urIsValid) {
                return false;
            }
            for (int j = i + 1; j < n; j++) {
                otherUr = usageRates.get(j);
                if (ur.getChargeableItemName().equals(otherUr.getChargeableItemName())) {
                    return false;
                }
            }
            usageRatesValid = usageRatesValid && urIsValid;
        }

        boolean recurringRatesValid = true;
        // Once one rate fails, && short-circuits, so checkValidity is not called on later rates.
        // Duplicates are not checked for recurring or one-shot rates.
        for (RecurringRateModel rr : recurringRates) {
            recurringRatesValid = recurringRatesValid && rr.checkValidity();
        }
        boolean oneShotRatesValid = true;
        for (OneShotRateModel osr : oneShotRates) {
            oneShotRatesValid = oneShotRatesValid && osr.checkValidity();
        }
        boolean chargingPlanValid = true;
        // The charging plan is optional. Its compatibility with the rates is not tested here; that
        // is checkChargingPlanCompatibility's job.
        if (chargingPlanModel != null) {
            chargingPlanValid = chargingPlanModel.checkValidity();
        }
        return usageRatesValid
                && recurringRatesValid
                && oneShotRatesValid
                && chargingPlanValid;
    }

    /**
     * Retrieves All the core properties and the properties
     * that are inheritated in this pricePlan.
     * @return PropertyDescriptionModel.
     */
    public Vector<PropertyDescriptionModel> retrieveAllProperties() {
        // Only leaf rate components contribute properties. Null rates and rates without a
        // component are skipped.
        Vector<RateComponentModel> leafComponents =
                new Vector<RateComponentModel>();
        // Let's scan all rate components...
        for (UsageRateModel urm : usageRates) {
            if (urm != null && urm.getRateComponent() != null) {
                findLeaves(urm.getRateComponent(), leafComponents);
            }
        }
        for (RecurringRateModel rrm : recurringRates) {
            if (rrm != null && rrm.getRateComponent() != null) {
                findLeaves(rrm.getRateComponent(), leafComponents);
            }
        }
        for (OneShotRateModel osrm : oneShotRates) {
            if (osrm != null && osrm.getRateComponent() != null) {
                findLeaves(osrm.getRateComponent(), leafComponents);
            }
        }

        // Store properties in a Map of name -> PropertyDescription (the name already
        // includes the category prefix)
        HashMap<String, PropertyDescriptionModel> propertyMap =
                new HashMap<String, PropertyDescriptionModel>();

        // 1. For leaves : Lookup for its list of associated properties
        for (RateComponentModel rc : leafComponents) {
            // This local context shadows the field. Each leaf builds its own context with no
            // current node.
            RatingContextDescription context =
                    rc.getContext(null/*assumedly the context does not depend on the current rate component  */);

            List<PropertyDescriptionModel> properties = context.
                    getAllAvailableFullNamedProperties();

            // Populate the map...
            for (PropertyDescriptionModel property : properties) {
                // Keys are full names, so a later leaf overwrites an earlier one with the same
                // name. The defaults put below overwrite any leaf property with a matching key.
                propertyMap.put(property.getName(), property);
            }
        }

        // ...plus default system properties
        String name;

        // Additional "DEFAULT" properties...

        name = DetailCategory.DEFAULT + "agreement_cancellation_date";
        // Keys are formed as the category followed by the name, matching the full names collected
        // from the leaves.
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "agreement_suspension_date";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "agreement_resumption_date";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "agreement_end_commitment_date";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "price_plan_name";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 1));

        // some 'static' dependent properties
        if ("dependent".equals(context.getRelationType())) {
            name = DetailCategory.DEFAULT + "base_amount";
            propertyMap.put(name, new PropertyDescriptionModel(name, "", 0));

            name = DetailCategory.DEFAULT + "base_currency_code";
            propertyMap.put(name, new PropertyDescriptionModel(name, "", 1));
        }


        name = DetailCategory.DEFAULT + "product_code";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 1));

        name = DetailCategory.DEFAULT + "ci_name";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 1));


        name = DetailCategory.DEFAULT + "consumption_date";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "access_login";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 1));

        name = DetailCategory.DEFAULT + "service_identifier";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 1));

        name = DetailCategory.DEFAULT + "recurring_start";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "recurring_stop";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "recurring_prorata";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 1));


        name = DetailCategory.DEFAULT + "activation_date";
        // TODO check if activation date is managed
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 2));

        name = DetailCategory.DEFAULT + "unrounded_amount";
        propertyMap.put(name, new PropertyDescriptionModel(name, "", 0));

        // Returns leaves properties.
        return new Vector<PropertyDescriptionModel>(propertyMap.values());
    }

    
    
    /**
     * Set the attributes of the pricePlan. The attributes like name,
     * description, freeText and the currency.
     * @param atts attributes
     * @see com.cydatro.hci.XMLMarshallable#setAttributes(com.cydatro.hci.XMLAttributes)
     */
    public void setAttributes(final XMLAttributes atts) {
        // Missing attributes leave their fields null. freeText also accepts the lowercase
        // "freetext" spelling, but marshal always writes "freeText".
        this.name = atts.getValue("name");
        this.description = atts.getValue("description");
        this.freeText = atts.getValue("freeText");
        if (this.freeText == null) {
            this.freeText = atts.getValue("freetext");
        }
        this.currencyCode = atts.getValue("currency");
    }

    /**
     * Ignores character data.
     * @param cData String containing character data.
     */
    public void addCharacterData(final String cData) {
    }

    /**
     * Add relevant elements(pricePlan under model) to their respective
     * classes while parsing the model.
     * @param name String name of the XML tag
     * @param child the parsed XML tag
     */
    public void addChild(final String name, final XMLMarshallable child) {
        // Tag names not listed here are ignored. A child whose type does not match its tag throws
        // ClassCastException.
        if (name.equals("parameter")) {
            this.parameters.add((ParameterModel) child);
        } else if (name.equals("counterDescription")) {
            CounterDescriptionModel counterModel =
                    (CounterDescriptionModel) child;
            // Counters are split by their own transient flag, not by the order in which they
            // arrive.
            if (counterModel.isTransient()) {
                this.transientCounterDescriptions.add(counterModel);
            } else {
                this.persistentCounterDescriptions.add(counterModel);
            }
        } else if (name.equals("usage")) {
            // Rates are appended and parented exactly as addUsageRate, addRecurringRate and
            // addOneShotRate would do it.
            this.usageRates.add((UsageRateModel) child);
            ((RateModel) child).setParent(this);
        } else if (name.equals("recurring")) {
            this.recurringRates.add((RecurringRateModel) child);
            ((RateModel) child).setParent(this);
        } else if (name.equals("oneShot")
                || name.equals("oneshot")) {
            // Both "oneShot" and "oneshot" spellings are accepted.
            this.oneShotRates.add((OneShotRateModel) child);
            ((RateModel) child).setParent(this);
        } else if (name.equals("chargingPlan")) {
            // Goes through the setter so that any previous charging plan is unlinked.
            this.setChargingPlan((ChargingPlanModel) child);
        }
    }

    /**
     * Write the pricePlan to the XML output in its marshalled form.
     * All the data in the respective arrays will be printed out in XML format.
     * @param output the XML outputter
     * @see com.cydatro.hci.XMLMarshallable#marshal(com.cydatro.hci.XMLOutputter)
     */
    public void marshal(final XMLOutputter output) {
        //Start the pricePlan tag and add the respective attributes..
        output.startTag("pricePlan");
        // Output order is persistent counters, transient counters, parameters, usage, one-shot and
        // recurring rates, then the charging plan. addChild sorts counters by their transient
        // flag, so parsing does not depend on this order.
        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("freeText", freeText);
        output.addAttribute("currency", currencyCode);
        /*
         * Print the persistant/transient counters description,
         * parameters, usage rates, one shot rates, recurring rates
         * and charging Plan.
         */
        for (int i = 0; i < this.persistentCounterDescriptions.size(); i++) {
            ((XMLMarshallable) this.persistentCounterDescriptions.get(i)).marshal(output);
        }
        for (int i = 0; i < this.transientCounterDescriptions.size(); i++) {
            ((XMLMarshallable) this.transientCounterDescriptions.get(i)).marshal(output);
        }
        for (int i = 0; i < this.parameters.size(); i++) {
            ((XMLMarshallable) this.parameters.get(i)).marshal(output);
        }
        for (int i = 0; i < this.usageRates.size(); i++) {
            ((XMLMarshallable) this.usageRates.get(i)).marshal(output);
        }
        for (int i = 0; i < this.oneShotRates.size(); i++) {
            ((XMLMarshallable) this.oneShotRates.get(i)).marshal(output);
        }
        for (int i = 0; i < this.recurringRates.size(); i++) {
            ((XMLMarshallable) this.recurringRates.get(i)).marshal(output);
        }
        if (this.chargingPlanModel != null) {
            this.chargingPlanModel.marshal(output);
        }
        output.endTag("pricePlan");
    }

    /**
     * Find the leaf children of this component and add them to the leaves list.
     * @param component the component to be scanned (depth-first search)
     * @param leaves a vector of elements stored in leaf
     */
    public static final void findLeaves(
            final RateComponentModel component,
            final List<RateComponentModel> leaves) {
        // A component with no children is itself a leaf, including the root. Null children are
        // skipped. Leaves are appended depth-first in child order, so the recursion depth equals
        // the tree depth. The component must be non-null.
        if (component.getChildCount() == 0) {
            leaves.add(component);
            return;
        }
        for (RateComponentModel child : component.getChildren()) {
            if (child != null) {
                findLeaves(child, leaves);
            }
        }
    }
}
