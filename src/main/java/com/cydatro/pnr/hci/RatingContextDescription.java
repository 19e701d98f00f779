/*
 * Declares the contract for a rating context. The context is a registry of the property
 * descriptions, chargeable items, events, refill items and allowance event classes that a price
 * plan node can refer to, and it also holds the shared property-name keys. Model nodes get a
 * context from their parent, add the properties their own rate or charge exposes through
 * setPropertyDescription, and pass it on. UsageRateModel, for example, resolves an object code
 * with getObjectCodeFor and checks it with isChargeableItemClassValid before it registers base,
 * default and item properties.
 */
package com.cydatro.pnr.hci;

import com.cydatro.allowance.allowanceeventclass.hci.AllowanceEventClassModel;
import com.cydatro.util.Iso8601Date;

import java.util.Date;
import java.util.List;

public interface RatingContextDescription {
    
    public void clean();

    public String getCurrencyCode();

    public void setCurrencyCode(String aCurrencyCode);

    public boolean getIsContractFlag();

    public void setIsContractFlag(boolean isContract);

    public boolean getIsAllowanceFlag();

    public void setIsAllowanceFlag(boolean isAllowance);

    /**
     * The int value type is an opaque code. Callers in this package pass 0 for BASE_AMOUNT and 1
     * for the currency codes and for the recurring refund and prorata keys, always with
     * DetailCategory.DEFAULT.
     */
    public void setPropertyDescription(String propertyName, int propertyValueType, DetailCategory category);

    public void setPropertyDescription(String propertyName, int propertyValueType, DetailCategory category, List<AdditionalInfoModel> additionalInfo);

    /**
     * UsageRateModel registers the context's default descriptions under DetailCategory.DEFAULT and
     * each property of a chargeable item description under DetailCategory.ITEM.
     */
    public void setPropertyDescription(PropertyDescriptionModel memberDescription, DetailCategory category);

    /**
     * The filter sees both the category and the description of a property and decides whether its
     * name is listed.
     */
    public List<String> getAvailablePropertyNames(IPropertyFilter filter);

    public List<PropertyDescriptionModel> getAvailableFullNamedProperties(IPropertyFilter filter);

    public List<String> getAvailablePropertyNames(int propertyValueType);

    public List<String> getAvailablePropertyNames(int propertyValueType, List<AdditionalInfoModel> additionalInfo);

    public List<String> getAvailablePropertyNames(int propertyValueType, boolean onlyReadable);

    public List<String> getAvailablePropertyNames(String resName);

    public List<String> getAvailablePropertyNames(int propertyValueType, String resName);

    public List<String> getAvailablePropertyNames(int propertyValueType, String resName, List<AdditionalInfoModel> ai);

    public List<PropertyDescriptionModel> getAllAvailableFullNamedProperties();

    public boolean isPropertyValid(String fullName, DetailCategory category);

    public boolean isPropertyValid(String fullName, int propertyValueType);

    /**
     * UsageRateModel first checks its name with isCIValid and passes null when that check fails,
     * so this can be called with a null name.
     */
    public List<QualifiedChargeableItemDescription> availableCINamesForRating(String ciName);

    /**
     * This is the charging counterpart, used by UsageChargeModel with the same null-on-invalid
     * convention.
     */
    public List<QualifiedChargeableItemDescription> availableCINamesForCharging(String ciName);

    public List<String> getAvailableEventNames();

    public boolean isEventValid(String eventName);

    public boolean isCIValid(String ciName);

    /**
     * The argument comes from getObjectCodeFor. UsageRateModel adds item properties only when this
     * returns true, and otherwise it clears its chargeable item name.
     */
    public boolean isChargeableItemClassValid(Object objectCode);

    public boolean isRefillItemValid(String refillItemName);

    /**
     * When this is true, UsageRateModel also registers BASE_AMOUNT, BASE_CURRENCY_CODE and
     * BASE_ISO_CURRENCY_CODE.
     */
    public boolean isPropagationSensitive();

    public void setSharedObjectsRetriever(SharedObjectsRetriever sor);

    public SharedObjectsRetriever getSharedObjectsRetriever();

    public String getRelationType();

    public void setRelationType(String aType);

    /**
     * UsageRateModel copies these into its context under DetailCategory.DEFAULT once its object
     * code is a valid chargeable item class.
     */
    public List<PropertyDescriptionModel> getDefaultPropertyDescriptions();

    public List<PropertyDescriptionModel> getDefaultPropertyDescriptionsForRefill();

    public void addProductCIDescription(QualifiedChargeableItemDescription qcid);

    public void addUsedCIDescriptionForRating(QualifiedChargeableItemDescription qcid);

    public void addUsedCIDescriptionForCharging(QualifiedChargeableItemDescription qcid);

    public boolean isAllowanceEventClassValid(String allowanceEventClassName);
 
    public Object getObjectCodeForCI(String chargeableItemName, List<com.cydatro.pnr.hci.ProductModel> products);
    
    /**
     * UsageRateModel passes itself here and feeds the result to isChargeableItemClassValid and
     * getCIDescriptionFor.
     */
    public Object getObjectCodeFor(com.cydatro.pnr.hci.UsageRateModel rateModel);
    
    public void setObjectCodeFor(com.cydatro.pnr.hci.UsageRateModel qualifier, Object objectCode);
    
    public Object getObjectCodeFor(com.cydatro.pnr.hci.UsageChargeModel qualifier);

    public void setObjectCodeFor(com.cydatro.pnr.hci.UsageChargeModel qualifier, Object objectCode);
    
    /**
     * UsageRateModel handles a null result by returning the context with only the base and default
     * properties added.
     */
    public ChargeableItemDescriptionModel getCIDescriptionFor(Object objectCode);
    
    public List<? extends Object> getAllChargeableItemClassCodes();

    public AllowanceEventClassModel getAllowanceEventClass(String allowanceEventClassName);

    public static final String MASTER_TYPE     = "master";

    public static final String DEPENDENT_TYPE  = "dependent";

    public static final String PRICING_MACRO_TYPE  = "pricingMacro";

    /**
     * Several of the constants from here on are passed to setPropertyDescription in this package.
     * The Java name and the key text sometimes differ: AGREEMENT_EFFECTIVE_DATE holds
     * "agreement_creation_date", so search by the key string.
     */
    public static final String AGREEMENT_EFFECTIVE_DATE = "agreement_creation_date";

    public static final String AGREEMENT_CANCELLATION_DATE = "agreement_cancellation_date";

    public static final String AGREEMENT_SUSPENSION_DATE = "agreement_suspension_date";
    
    public static final String AGREEMENT_RESUMPTION_DATE = "agreement_resumption_date";
    
    public static final String AGREEMENT_ENDCOMMITMENT_DATE = "agreement_end_commitment_date";

    public static final String PRICE_PLAN_NAME = "price_plan_name";

    public static final String CHARGE_DESCRIPTION = "charge_description";

    public static final String BASE_AMOUNT = "base_amount";

    public static final String BASE_CURRENCY_CODE = "base_currency_code";
    public static final String BASE_ISO_CURRENCY_CODE = "base_iso_currency_code";

    public static final String PRODUCT_CODE  = "product_code";

    public static final String CI_NAME = "ci_name";
    
    public static final String CONSUMPTION_DATE  = "consumption_date";

    /**
     * The constant name and its key differ here too: USER_SERVICE_ID holds "access_login".
     */
    public static final String USER_SERVICE_ID  = "access_login";
    public static final String CONTRACT_ID = "contract_id";
    public static final String CONTRACT_ITEM_ID = "contract_item_id";
    public static final String CONTRACT_ITEM_EXTERNAL_ID = "contract_item_external_id";
    public static final String TRIGGERING_CONTRACT_ID = "triggering_contract_id";
    public static final String SERVICE_ID = "service_identifier";

    public static final String RECURRING_START  = "recurring_start";
    public static final String RECURRING_STOP  = "recurring_stop";
    public static final String RECURRING_START_REF  = "recurring_start_ref";
    public static final String RECURRING_STOP_REF  = "recurring_stop_ref";
    public static final String RECURRING_PRORATA  = "recurring_prorata";
    public static final String RECURRING_PREPAID_TYPE = "recurring_prepaid_type";
    public static final String ACTIVATION_DATE = "activation_date";
    public static final String RECURRING_REFUND = "recurring_refund";

    public static final String UNROUNDED_AMOUNT = "unrounded_amount";

    public static final String CURRENCY_CODE = "currency_code";
    public static final String ISO_CURRENCY_CODE = "iso_currency_code";

    public static final String EMPTY_LIMIT = "empty_limit";

    public static final String BALANCE_AMOUNT = "balance_amount";

    public static final String ACCOUNT_STATE = "account_state";

    public static final String RESTRICTION = "restriction";

    public static final String ENUMERATION = "enumeration";

    public static final String ENUMERATION_CLASS = "enumerationClass";

    public static final String REFILL_DATE = "refill_date";

    public static final String ACCOUNT_EVENT_DATE = "account_event_date";

    public static final String THRESHOLD_AMOUNT = "threshold_amount";

    public static final String REFILL_AMOUNT_PROPERTY_NAME = "_refill_amount_";

    public static final String REFILL_CURRENCY_PROPERTY_NAME = "_refill_currency_";
    
    public static final String REFILL_ISO_CURRENCY_PROPERTY_NAME = "_refill_iso_currency_";

    public static final String LOCKED_DATE = "locked_date";
    
    public static final String BLOCKED_DATE = "blocked_date";
    
    public static final String CLOSED_DATE = "closed_date";

    public static final String ALLOWANCE_START_DATE = "allowance_start_date";
    
    public static final String ALLOWANCE_END_DATE = "allowance_end_date";
    
    public static final String ALLOWANCE_PRE_START_DATE = "allowance_pre_start_date";
    
    public static final String ALLOWANCE_PRE_END_DATE = "allowance_pre_end_date";
    
    public static final String ALLOWANCE_UNIQUE_IDENTIFIER = "allowance_unique_identifier";
    
    public static final String ALLOWANCE_CREATION_DATE =  "allowance_creation_date";

    /**
     * This is parsed once when the interface is initialized and shared by every reader. Date is
     * mutable, so a caller that changes it changes it for all of them.
     */
    public static final Date DATE_MAX_VALUE = Iso8601Date.parse("9999-01-01T00:00:00");

    /**
     * These are paired two-state text values, where each negative form is the positive one
     * prefixed with "not ".
     */
    public static final String PRORATED = "prorated";
    public static final String NOT_PRORATED = "not prorated";

    public static final String REFUNDED = "refunded";
    public static final String NOT_REFUNDED = "not refunded";

    /**
     * This predicate is used by getAvailablePropertyNames(IPropertyFilter) and
     * getAvailableFullNamedProperties.
     */
    public interface IPropertyFilter {
        public boolean accept(DetailCategory category, PropertyDescriptionModel propertyDescription);
    }
}
