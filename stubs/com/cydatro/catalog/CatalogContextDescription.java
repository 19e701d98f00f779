// Stand-in for the catalog editor, written from its callers: the rating-context description.
package com.cydatro.catalog;

import com.cydatro.allowance.allowanceeventclass.hci.AllowanceEventClassModel;
import com.cydatro.pnr.hci.AdditionalInfoModel;
import com.cydatro.pnr.hci.ChargeableItemDescriptionModel;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.ProductModel;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.QualifiedChargeableItemDescription;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.pnr.hci.SharedObjectsRetriever;
import com.cydatro.pnr.hci.UsageChargeModel;
import com.cydatro.pnr.hci.UsageRateModel;
import com.cydatro.refillitem.hci.RefillItemClassModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties declared at a catalog node, kept by category, and the catalog the editor works
 * on: its chargeable items, event names and default properties, and, through the retriever, its
 * refill items and allowance event classes. The object code of a chargeable item class is the
 * item's name.
 */
public class CatalogContextDescription implements RatingContextDescription {

  private final SharedObjectsRetriever retriever;
  private final List<ChargeableItemDescriptionModel> catalogItems;
  private final List<String> eventNames;
  private final List<PropertyDescriptionModel> defaults;
  private final List<PropertyDescriptionModel> refillDefaults;
  private String relationType = MASTER_TYPE;

  private final Map<DetailCategory, Map<String, PropertyDescriptionModel>> properties =
      new EnumMap<DetailCategory, Map<String, PropertyDescriptionModel>>(DetailCategory.class);
  private final List<ChargeableItemDescriptionModel> productItems = new ArrayList<ChargeableItemDescriptionModel>();
  private final List<String> ratedItems = new ArrayList<String>();
  private final List<String> chargedItems = new ArrayList<String>();
  private final Map<UsageRateModel, Object> rateCodes = new HashMap<UsageRateModel, Object>();
  private String currencyCode;
  private boolean contract;
  private boolean allowance;

  public CatalogContextDescription(SharedObjectsRetriever retriever, List<ChargeableItemDescriptionModel> catalogItems,
      List<String> eventNames, List<PropertyDescriptionModel> defaults, List<PropertyDescriptionModel> refillDefaults) {
    this.retriever = retriever;
    this.catalogItems = catalogItems;
    this.eventNames = eventNames;
    this.defaults = defaults;
    this.refillDefaults = refillDefaults;
    clean();
  }

  /**
   * Forgets what the last node declared; a plan is taken as a contract's until told otherwise.
   */
  public void clean() {
    properties.clear();
    productItems.clear();
    ratedItems.clear();
    chargedItems.clear();
    rateCodes.clear();
    currencyCode = null;
    contract = true;
    allowance = false;
  }

  public void setCurrencyCode(String aCurrencyCode) {
    currencyCode = aCurrencyCode;
  }

  public boolean getIsContractFlag() {
    return contract;
  }

  public void setIsContractFlag(boolean isContract) {
    contract = isContract;
  }

  public void setIsAllowanceFlag(boolean isAllowance) {
    allowance = isAllowance;
  }

  public void setPropertyDescription(String propertyName, int propertyValueType, DetailCategory category) {
    setPropertyDescription(new PropertyDescriptionModel(propertyName, null, propertyValueType), category);
  }

  public void setPropertyDescription(String propertyName, int propertyValueType, DetailCategory category,
      List<AdditionalInfoModel> additionalInfo) {
    PropertyDescriptionModel description = new PropertyDescriptionModel(propertyName, null, propertyValueType);
    if (additionalInfo != null) {
      description.getAdditionalInfos().addAll(additionalInfo);
    }
    setPropertyDescription(description, category);
  }

  /**
   * A later description of the same name in the same category replaces the earlier one.
   */
  public void setPropertyDescription(PropertyDescriptionModel memberDescription, DetailCategory category) {
    Map<String, PropertyDescriptionModel> declared = properties.get(category);
    if (declared == null) {
      declared = new LinkedHashMap<String, PropertyDescriptionModel>();
      properties.put(category, declared);
    }
    declared.put(memberDescription.getName(), memberDescription);
  }

  /**
   * @return copies of the declared descriptions, named with their category prefix.
   */
  public List<PropertyDescriptionModel> getAllAvailableFullNamedProperties() {
    List<PropertyDescriptionModel> all = new ArrayList<PropertyDescriptionModel>();
    for (Map.Entry<DetailCategory, Map<String, PropertyDescriptionModel>> declared : properties.entrySet()) {
      for (PropertyDescriptionModel description : declared.getValue().values()) {
        PropertyDescriptionModel fullNamed = description.duplicate();
        fullNamed.setName(DetailCategory.getPrefixedName(description.getName(), declared.getKey()));
        all.add(fullNamed);
      }
    }
    return all;
  }

  /**
   * @return whether a property of that full name (long or short prefix) and type is declared.
   */
  public boolean isPropertyValid(String fullName, int propertyValueType) {
    DetailCategory category = DetailCategory.getCategory(fullName);
    Map<String, PropertyDescriptionModel> declared = category == null ? null : properties.get(category);
    PropertyDescriptionModel description = declared == null ? null
        : declared.get(DetailCategory.getUnprefixedName(fullName));
    return description != null && description.getType() == propertyValueType;
  }

  public List<PropertyDescriptionModel> getDefaultPropertyDescriptions() {
    return new ArrayList<PropertyDescriptionModel>(defaults);
  }

  public List<PropertyDescriptionModel> getDefaultPropertyDescriptionsForRefill() {
    return new ArrayList<PropertyDescriptionModel>(refillDefaults);
  }

  public List<String> getAvailableEventNames() {
    return new ArrayList<String>(eventNames);
  }

  public boolean isEventValid(String eventName) {
    return eventNames.contains(eventName);
  }

  public boolean isCIValid(String ciName) {
    return item(ciName) != null;
  }

  public boolean isRefillItemValid(String refillItemName) {
    return retriever.getSpecifiedObject(RefillItemClassModel.class, refillItemName, true) != null;
  }

  public boolean isAllowanceEventClassValid(String allowanceEventClassName) {
    return getAllowanceEventClass(allowanceEventClassName) != null;
  }

  public AllowanceEventClassModel getAllowanceEventClass(String allowanceEventClassName) {
    return retriever.getSpecifiedObject(AllowanceEventClassModel.class, allowanceEventClassName, true);
  }

  public SharedObjectsRetriever getSharedObjectsRetriever() {
    return retriever;
  }

  public void addProductCIDescription(QualifiedChargeableItemDescription qcid) {
    productItems.add(qcid.getCIDescription());
  }

  public void addUsedCIDescriptionForRating(QualifiedChargeableItemDescription qcid) {
    ratedItems.add(qcid.getCIName());
  }

  public void addUsedCIDescriptionForCharging(QualifiedChargeableItemDescription qcid) {
    chargedItems.add(qcid.getCIName());
  }

  /**
   * @return the known items that no other rate uses yet, and the selected one.
   */
  public List<QualifiedChargeableItemDescription> availableCINamesForRating(String ciName) {
    return available(ciName, ratedItems);
  }

  /**
   * @return the known items that no other charge uses yet, and the selected one.
   */
  public List<QualifiedChargeableItemDescription> availableCINamesForCharging(String ciName) {
    return available(ciName, chargedItems);
  }

  /**
   * @return the item's name when one of the products, or else the catalog, describes it; null
   *         otherwise.
   */
  public Object getObjectCodeForCI(String chargeableItemName, List<ProductModel> products) {
    for (ProductModel product : products) {
      for (ChargeableItemDescriptionModel cid : product.getChargeableItemDescriptions()) {
        if (cid.getName().equals(chargeableItemName)) {
          return chargeableItemName;
        }
      }
    }
    return codeOf(chargeableItemName);
  }

  public Object getObjectCodeFor(UsageRateModel rateModel) {
    return rateCodes.get(rateModel);
  }

  public void setObjectCodeFor(UsageRateModel qualifier, Object objectCode) {
    rateCodes.put(qualifier, objectCode);
  }

  /**
   * Nothing sets a charge's code, so it is looked up from its item name.
   */
  public Object getObjectCodeFor(UsageChargeModel qualifier) {
    return codeOf(qualifier.getChargeableItemName());
  }

  public boolean isChargeableItemClassValid(Object objectCode) {
    return getCIDescriptionFor(objectCode) != null;
  }

  public ChargeableItemDescriptionModel getCIDescriptionFor(Object objectCode) {
    return objectCode instanceof String ? item((String) objectCode) : null;
  }

  public List<? extends Object> getAllChargeableItemClassCodes() {
    List<String> codes = new ArrayList<String>();
    for (ChargeableItemDescriptionModel cid : knownItems()) {
      codes.add(cid.getName());
    }
    return codes;
  }

  public boolean isPropagationSensitive() {
    return DEPENDENT_TYPE.equals(relationType);
  }

  public String getRelationType() {
    return relationType;
  }

  public void setRelationType(String aType) {
    relationType = aType;
  }

  /** The products' items come before the catalog's. */
  private List<ChargeableItemDescriptionModel> knownItems() {
    List<ChargeableItemDescriptionModel> known = new ArrayList<ChargeableItemDescriptionModel>(productItems);
    known.addAll(catalogItems);
    return known;
  }

  private ChargeableItemDescriptionModel item(String name) {
    for (ChargeableItemDescriptionModel cid : knownItems()) {
      if (cid.getName().equals(name)) {
        return cid;
      }
    }
    return null;
  }

  private Object codeOf(String chargeableItemName) {
    return item(chargeableItemName) == null ? null : chargeableItemName;
  }

  private List<QualifiedChargeableItemDescription> available(String selected, List<String> used) {
    List<QualifiedChargeableItemDescription> names = new ArrayList<QualifiedChargeableItemDescription>();
    for (ChargeableItemDescriptionModel cid : knownItems()) {
      if (cid.getName().equals(selected) || !used.contains(cid.getName())) {
        names.add(new QualifiedChargeableItemDescription(cid));
      }
    }
    return names;
  }

  public String getCurrencyCode() {
    throw new UnsupportedOperationException();
  }

  public boolean getIsAllowanceFlag() {
    throw new UnsupportedOperationException();
  }

  public List<String> getAvailablePropertyNames(IPropertyFilter filter) {
    throw new UnsupportedOperationException();
  }

  public List<PropertyDescriptionModel> getAvailableFullNamedProperties(IPropertyFilter filter) {
    throw new UnsupportedOperationException();
  }

  public List<String> getAvailablePropertyNames(int propertyValueType) {
    throw new UnsupportedOperationException();
  }

  public List<String> getAvailablePropertyNames(int propertyValueType, List<AdditionalInfoModel> additionalInfo) {
    throw new UnsupportedOperationException();
  }

  public List<String> getAvailablePropertyNames(int propertyValueType, boolean onlyReadable) {
    throw new UnsupportedOperationException();
  }

  public List<String> getAvailablePropertyNames(String resName) {
    throw new UnsupportedOperationException();
  }

  public List<String> getAvailablePropertyNames(int propertyValueType, String resName) {
    throw new UnsupportedOperationException();
  }

  public List<String> getAvailablePropertyNames(int propertyValueType, String resName, List<AdditionalInfoModel> ai) {
    throw new UnsupportedOperationException();
  }

  public boolean isPropertyValid(String fullName, DetailCategory category) {
    throw new UnsupportedOperationException();
  }

  public void setSharedObjectsRetriever(SharedObjectsRetriever sor) {
    throw new UnsupportedOperationException();
  }

  public void setObjectCodeFor(UsageChargeModel qualifier, Object objectCode) {
    throw new UnsupportedOperationException();
  }
}
