/*
 * Holds a refill logic tree: counter descriptions split into persistent and transient lists,
 * parameters, and four rate lists (usage, recurring, one-shot and account event refills). The tree
 * is filled either through the add methods or, while XML is read, through addChild, and marshal
 * writes it back in a fixed element order. Each added rate gets this tree as its parent. When a
 * rate asks for its rating context, getContext runs with that rate as child: it takes the context
 * of this tree's own parent and adds prepaid account, parameter, counter and chargeable item
 * properties. checkValidity and retrieveAllProperties walk the same lists to validate the tree and
 * to gather every property its leaf rate components can see.
 */
package com.cydatro.refilllogic.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.AccountEventRefillModel;
import com.cydatro.pnr.hci.AccountState;
import com.cydatro.pnr.hci.AdditionalInfoModel;
import com.cydatro.pnr.hci.ChargeModel;
import com.cydatro.pnr.hci.ChargeableItemDescriptionModel;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.CounterDescriptionModel;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.ParameterModel;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.QualifiedChargeableItemDescription;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RateModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.pnr.hci.UsageRateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RefillLogicTreeModel implements XMLMarshallable, ContextualNode {
   
   /**
    * The rate lists start empty and are never reassigned, so the asserts in their getters only
    * guard that rule. The add methods and addChild append to them and make this tree the parent of
    * each rate.
    */
   private List<RefillUsageRateModel> usageRates = new ArrayList<RefillUsageRateModel>();
   private List<RefillRecurringRateModel> recurringRates = new ArrayList<RefillRecurringRateModel>();
   private List<RefillOneShotRateModel> oneShotRates = new ArrayList<RefillOneShotRateModel>();
   private List<AccountEventRefillModel> accountEventRefills = new ArrayList<AccountEventRefillModel>();
   /**
    * Created in the constructor; unlike the rate lists, setParameters can replace it wholesale.
    */
   private List<ParameterModel> parameters;
   
   /**
    * Counter names must be unique across both lists taken together, as checkValidity enforces;
    * either list can be replaced by its setter.
    */
   private List<CounterDescriptionModel> persistentCounterDescriptions = new ArrayList<CounterDescriptionModel>();
   private List<CounterDescriptionModel> transientCounterDescriptions = new ArrayList<CounterDescriptionModel>();
   
   /**
    * Must be set through setParent before getContext or inheritedContext is called, because
    * inheritedContext calls a method on it directly.
    */
   private ContextualNode parent;

   public static final String TAG_NAME = "refillLogicTree";

   /**
    * Prefix of the prepaid account property names set in getContext, giving names such as
    * "_prepaid_reference_.balance_amount".
    */
   public static final String REFILL_LOGIC_PREPAID_REFERENCE = "_prepaid_reference_";
   
   public RefillLogicTreeModel() {
      parameters = new ArrayList<ParameterModel>();
   }
   
   /**
    * Returns a new list with the persistent descriptions first and then the transient ones. Adding
    * to or removing from the result leaves both fields unchanged, though the description objects
    * themselves are shared.
    */
   public List<CounterDescriptionModel> createCounterDescriptions() {
      List<CounterDescriptionModel> descr = new ArrayList<CounterDescriptionModel>();
      descr.addAll(this.getPersistentCounterDescriptions());
      descr.addAll(this.getTransientCounterDescriptions());
      return descr;
   }
   
   /**
    * Keeps the caller's list itself rather than a copy, so later changes to that list show up here
    * and in getContext, checkValidity and marshal.
    */
   public void setPersistentCounterDescriptions(List<CounterDescriptionModel> counterDescriptions) {
       persistentCounterDescriptions = counterDescriptions;
   }
   
   /**
    * @return the persitentCounterDescriptions
    */
   public List<CounterDescriptionModel> getPersistentCounterDescriptions() {
      return persistentCounterDescriptions;
   }
   
   public void setTransientCounterDescriptions(List<CounterDescriptionModel> counterDescriptions) {
      transientCounterDescriptions = counterDescriptions;
   }

   public List<CounterDescriptionModel> getTransientCounterDescriptions() {
      return transientCounterDescriptions;
   }
   
   // Usage rates.
   
   public List<RefillUsageRateModel> getUsageRates() {
      assert usageRates != null ;
      return usageRates;
   }
   
   /**
    * Adds each rate in order through addUsageRate so that every one gets this tree as parent; the
    * argument must not be null.
    */
   public void addUsageRates(List<RefillUsageRateModel> rates) {
      for (RefillUsageRateModel usageRate:rates) {
         this.addUsageRate(usageRate);
      }
   }
   
   /**
    * Setting the parent is what lets the rate reach this tree's getContext when it builds its
    * rating context.
    */
   public void addUsageRate(RefillUsageRateModel rate) {
      this.usageRates.add(rate);
      rate.setParent(this);
   }
   
   /**
    * The rate's own remove() runs before its list entry is dropped; an index out of range makes
    * List.get throw IndexOutOfBoundsException before anything changes.
    */
   public void removeUsageRate(int index) {
      if(usageRates.get(index)!=null) {
         usageRates.get(index).remove();
      }
      usageRates.remove(index);
   }
   
   public RefillUsageRateModel getUsageRate(int index) {
      return this.usageRates.get(index);
   }
   
   // Recurring rates.
   public List<RefillRecurringRateModel> getRecurringRates() {
      assert recurringRates != null ;
      return recurringRates;
   }
   
   public void addRecurringRates(List<RefillRecurringRateModel> rates) {
      for (RefillRecurringRateModel rec :rates) {
         this.addRecurringRate(rec);
      }
   }
   
   public void addRecurringRate(RefillRecurringRateModel rate) {
      this.recurringRates.add(rate);
      rate.setParent(this);
   }
   
   /**
    * Same order as removeUsageRate: the element's remove() runs first, then the list entry goes.
    */
   public void removeRecurringRate(int index) {
      if(recurringRates.get(index)!=null) {
         recurringRates.get(index).remove();
      }
      recurringRates.remove(index);
   }
   
   public RefillRecurringRateModel getRecurringRate(int index) {
      return this.recurringRates.get(index);
   }
   
   // Oneshot rates.
   public List<RefillOneShotRateModel> getOneShotRates() {
      assert oneShotRates != null ;
      return oneShotRates;
   }
   
   public void addOneShotRates(List<RefillOneShotRateModel> rates) {
      for (RefillOneShotRateModel oneShot:rates) {
         this.addOneShotRate(oneShot);
      }
   }
   
   public void addOneShotRate(RefillOneShotRateModel rate) {
      this.oneShotRates.add(rate);
      rate.setParent(this);
   }
   
   public void removeOneShotRate(int index) {
      if(oneShotRates.get(index)!=null) {
         oneShotRates.get(index).remove();
      }
      oneShotRates.remove(index);
   }
   
   public RefillOneShotRateModel getOneShotRate(int index) {
      return this.oneShotRates.get(index);
   }
   
   // Account event refills.
   public List<AccountEventRefillModel> getAccountEventRefills() {
      assert accountEventRefills != null ;
      return accountEventRefills;
   }
   
   public void addAccountEventRefills(List<AccountEventRefillModel> rates) {
      for (AccountEventRefillModel rate:rates) {
         this.addAccountEventRefill(rate);
      }
   }
   
   public void addAccountEventRefill(AccountEventRefillModel model) {
      this.accountEventRefills.add(model);
      model.setParent(this);
   }
   
   /**
    * Same order as the rate removals: remove() on the element, then the list entry is dropped.
    */
   public void removeAccountEventRefill(int index) {
      if(accountEventRefills.get(index)!=null) {
         accountEventRefills.get(index).remove();
      }
      accountEventRefills.remove(index);
   }
   
   public AccountEventRefillModel getAccountEventRefill(int index) {
      return this.accountEventRefills.get(index);
   }
   
   
   /**
    * Returns the live list, so callers that add to it change what getContext, checkValidity and
    * marshal see.
    */
   public List<ParameterModel> getParameters() {
      return parameters;
   }
   
   public void setParameters(List<ParameterModel> parameters) {
      this.parameters = parameters;
   }
   
   public void setParent(ContextualNode parent) {
      this.parent = parent;
   }
   
   /**
    * For every caller, starts from the context the parent gives for this tree and adds the
    * agreement creation date, the prepaid account properties and all parameters; entries that
    * depend on the type of the asking child come after those.
    */
   public RatingContextDescription getContext(ContextualNode child) {
      // get a context
      RatingContextDescription context = inheritedContext();
      // set some properties
      
      
      // Agreement creation date
      context.setPropertyDescription("agreement_creation_date", 2,
            DetailCategory.DEFAULT);
      
      // prepaid account 
      context.setPropertyDescription(REFILL_LOGIC_PREPAID_REFERENCE+".balance_amount", 0,
            DetailCategory.PREPAID_ACCOUNT);
      context.setPropertyDescription(REFILL_LOGIC_PREPAID_REFERENCE+".empty_limit", 0,
            DetailCategory.PREPAID_ACCOUNT);
      context.setPropertyDescription(REFILL_LOGIC_PREPAID_REFERENCE+".locked_date", 2,
            DetailCategory.PREPAID_ACCOUNT);
      context.setPropertyDescription(REFILL_LOGIC_PREPAID_REFERENCE+".blocked_date", 2,
            DetailCategory.PREPAID_ACCOUNT);
      context.setPropertyDescription(REFILL_LOGIC_PREPAID_REFERENCE+".closed_date", 2,
            DetailCategory.PREPAID_ACCOUNT);
      // The account state is built as a full PropertyDescriptionModel so that additional infos can
      // be attached to it: a restriction of kind enumeration, typed internal, whose class is named
      // by AccountState's fully qualified class name.
      PropertyDescriptionModel statePropertyDescription = new PropertyDescriptionModel(
            REFILL_LOGIC_PREPAID_REFERENCE+".account_state", null, 1);
      statePropertyDescription.getAdditionalInfos().add(
            new AdditionalInfoModel("restriction",
                  1,
                  "enumeration"));
      statePropertyDescription.getAdditionalInfos().add(
            new AdditionalInfoModel("enumerationType",
                  1,
                  "internal"));
      statePropertyDescription.getAdditionalInfos().add(
            new AdditionalInfoModel("enumerationClass",
                  1,
                  AccountState.class.getName()));
      context.setPropertyDescription(statePropertyDescription, DetailCategory.PREPAID_ACCOUNT);
      context.setPropertyDescription(REFILL_LOGIC_PREPAID_REFERENCE+".currency_code", 1,
            DetailCategory.PREPAID_ACCOUNT);
      
      // parameters
      for (ParameterModel param:parameters) {
         // Each parameter becomes a PARAMETER property carrying its own type and additional info
         // list.
         context.setPropertyDescription(param.getName(), param.getType(),
               DetailCategory.PARAMETER, param.getAdditionalInfoList());
      }

      // if the child is a rate then we add all counters
      if(child!=null) {
         // The three type checks are independent, so one child can match several: a RateModel sees
         // both counter kinds, a ChargeModel sees only persistent counters, and a UsageRateModel
         // also gets the chargeable items of this tree's usage rates.
         if(child instanceof RateModel) {
            for (CounterDescriptionModel counterDesc: persistentCounterDescriptions) {
               context.setPropertyDescription(counterDesc.getName(), 0,
                     DetailCategory.COUNTER);           
            }
            for (CounterDescriptionModel counterDesc: transientCounterDescriptions) {
               context.setPropertyDescription(counterDesc.getName(), 0,
                     DetailCategory.COUNTER_TRANSIENT);           
            }            
         }
         if (child instanceof ChargeModel){
            for (CounterDescriptionModel counterDesc: persistentCounterDescriptions) {
               context.setPropertyDescription(counterDesc.getName(), 0,
                     DetailCategory.COUNTER);           
            }            
         }
        if(child instanceof UsageRateModel){
           //Add charge item.
           for (RefillUsageRateModel rate:usageRates){
              // Every usage rate with a refill item name contributes a chargeable item
              // description, not only the asking child; rates whose item name is null add nothing.
              if (rate.getRefillItemName()!=null){
                 ChargeableItemDescriptionModel cid = new ChargeableItemDescriptionModel(rate.getRefillItemName(), null) ;
                 context.addUsedCIDescriptionForRating(new QualifiedChargeableItemDescription(cid));
              }
           }
        }
      }

      
      return context;
   }

   public RatingContextDescription inheritedContext() {
      // Passes this tree as the child, so the parent can choose what to add for it.
      return parent.getContext(this);
   }
   
   /**
    * crude validity check
    */
   public boolean checkValidity() {
      // persitent counter uniqueness
      List<String>set = new ArrayList<String>();
      // Returns false at the first failure. Counter names share one list across both loops, so a
      // persistent and a transient counter both named x fail. The list is cleared before the
      // parameters are checked, so a parameter may reuse a counter's name.
      for (CounterDescriptionModel counterDesc: persistentCounterDescriptions) {
         if (!counterDesc.checkValidity()) return false;
         if (set.contains(counterDesc.getName())) return false;
         set.add(counterDesc.getName());
      }
      // transient counter uniqueness
      for (CounterDescriptionModel counterDesc: transientCounterDescriptions) {
         if (!counterDesc.checkValidity()) return false;
         if (set.contains(counterDesc.getName())) return false;
         set.add(counterDesc.getName());
      }
      // parameter name uniqueness
      set.clear();
      for (ParameterModel param:parameters) {
         if (!param.checkValidity()) return false;
         if (set.contains(param.getName())) return false;
         set.add(param.getName());
      }

      // at least one rate
      if(usageRates.size() ==  0 
            && recurringRates.size() == 0
            && oneShotRates.size() == 0) {
         // Account event refills do not count here, so a tree holding only those is rejected.
         return false;
      }
      
      // usage rates
      boolean usageRatesValid = true;
      // Each usage rate is compared with every later one, about n*(n-1)/2 checks. With items A, B,
      // A, the pair i=0, j=2 matches and the tree is rejected. An invalid rate returns at once, so
      // usageRatesValid is still true when the loop ends.
      int n = usageRates.size();
      for (int i = 0; i < n; i++) {
         RefillUsageRateModel ur = usageRates.get(i);
         boolean urIsValid =  ur.checkValidity(); 
         if(!urIsValid) return false;
         // Check if two UR haven't the same chargeable item.
         for (int j = i+1; j < n; j++) {
            RefillUsageRateModel otherUr = usageRates.get(j);
            if(ur.getRefillItemName().equals(otherUr.getRefillItemName())) {
               return false;
            }
         }
         usageRatesValid = usageRatesValid && urIsValid;
      }
      
      // recurring rates
      boolean recurringRatesValid = true;
      // With &&, once one rate is invalid, checkValidity is no longer called on the rates after
      // it. Unlike the usage loop, these loops do not return early; the result is reported at the
      // end.
      for (RefillRecurringRateModel rec: recurringRates) {
         recurringRatesValid = recurringRatesValid && rec.checkValidity();
      }
      
      // one shot rates
      boolean oneShotRatesValid = true;
      for (RefillOneShotRateModel osr: oneShotRates) {
         oneShotRatesValid = oneShotRatesValid && osr.checkValidity();
      }
      
      return usageRatesValid && recurringRatesValid && oneShotRatesValid;
   }
   
   /**
    * attempts to retrieve every property possibly needed to rate the rate logic
    */
   public List<PropertyDescriptionModel> retrieveAllProperties() {
      // step 1 - find leaves
      List<RateComponentModel> leafComponents = new ArrayList<RateComponentModel>();
      
      // Step one gathers the leaf components under the rate component of every rate in all four
      // lists, account event refills included. Null rates and rates without a component are
      // skipped.
      for(RefillUsageRateModel urm : usageRates) {
         if(urm != null && urm.getRateComponent() != null) {
            findLeaves(urm.getRateComponent(), leafComponents);
         }
      }
      for(RefillRecurringRateModel rrm : recurringRates) {
         if(rrm != null && rrm.getRateComponent() != null) {
            findLeaves(rrm.getRateComponent(), leafComponents);
         }
      }
      for(RefillOneShotRateModel osrm : oneShotRates) {
         if(osrm != null && osrm.getRateComponent() != null) {
            findLeaves(osrm.getRateComponent(), leafComponents);
         }
      }
      for(AccountEventRefillModel aerm : accountEventRefills) {
         if(aerm != null && aerm.getRateComponent() != null) {
            findLeaves(aerm.getRateComponent(), leafComponents);
         }
      }
      // step 2 - asks context for properties
      HashMap<String,PropertyDescriptionModel> propertyMap = new HashMap<String,PropertyDescriptionModel>();
      // Each leaf reports every property it can see. The map is keyed by property name, so a name
      // seen by several leaves is kept once, and the last leaf's description wins.
      for (RateComponentModel rc:leafComponents) {
         RatingContextDescription ctxt = rc.getContext(null);
         List<PropertyDescriptionModel> properties = ctxt.getAllAvailableFullNamedProperties();
         for(PropertyDescriptionModel property:properties) {
            propertyMap.put(property.getName(), property);
         }
      }
      // add default properties
   
      String localName = DetailCategory.DEFAULT + "agreement_cancellation_date";
      // Defaults are keyed by the string form of DetailCategory.DEFAULT followed by the name. They
      // are put after the leaves' properties, so a leaf property with the same key is replaced by
      // the default.
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      
      localName = DetailCategory.DEFAULT + "agreement_suspension_date";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      
      localName = DetailCategory.DEFAULT + "agreement_resumption_date";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      
      localName = DetailCategory.DEFAULT + "agreement_end_commitment_date";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      
      localName = DetailCategory.DEFAULT + "price_plan_name";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",1));

      localName = DetailCategory.DEFAULT + "product_code";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",1));

      localName = DetailCategory.DEFAULT + "ci_name";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",1));

      localName = DetailCategory.DEFAULT + "consumption_date";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));

      localName = DetailCategory.DEFAULT + "access_login";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",1));

      localName = DetailCategory.DEFAULT + "service_identifier";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",1));

      localName = DetailCategory.DEFAULT + "recurring_start";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      
      localName = DetailCategory.DEFAULT + "recurring_stop";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));
      
      localName = DetailCategory.DEFAULT + "recurring_prorata";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",1));
      
      localName = DetailCategory.DEFAULT + "activation_date";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",2));

      localName = DetailCategory.DEFAULT + "unrounded_amount";
      propertyMap.put(localName, new PropertyDescriptionModel(localName,"",0));

      
      // step 3 - return properties
      return new ArrayList<PropertyDescriptionModel>(propertyMap.values());
   }
   
   /**
    * Collects every component with no children, depth first in child order; null children are
    * skipped, and the first argument must not be null. A root with children L1 and N, where N has
    * the child L2, yields [L1, L2]; a root with no children yields the root itself.
    */
   public static final void findLeaves(RateComponentModel component, List<RateComponentModel> leaves) {
      if(component.getChildCount()==0) {
         leaves.add(component);
         return;
      }
      for(RateComponentModel child:component.getChildren()) {
         if(child!=null) {
            findLeaves(child,leaves);
         }
      }
   }
   
   /**
    * Attributes and character data of the tree element are ignored; all of its content arrives
    * through addChild.
    */
   public void setAttributes(XMLAttributes atts) {
   }

   public void addCharacterData(String cData) {
   }

   public void addChild(String childName, XMLMarshallable child) {
      // Called while XML is read, with each child element's name. A counter description goes to
      // the transient or persistent list by its isTransient flag, each rate gets this tree as
      // parent, parameters are appended as they are, and unknown names are ignored.
      if (childName.equals("parameter")) {
         parameters.add((ParameterModel)child);
      }
      else if(childName.equals("counterDescription")) {
         CounterDescriptionModel counterModel = (CounterDescriptionModel) child;
         if(counterModel.isTransient()) {
            transientCounterDescriptions.add(counterModel);
         }
         else {
            persistentCounterDescriptions.add(counterModel);
         }
      }
      else if (childName.equals("refillUsage")) {
         usageRates.add((RefillUsageRateModel)child);
         ((RateModel) child).setParent(this);
      }
      else if (childName.equals(RefillRecurringRateModel.TAG_NAME)) {
         recurringRates.add((RefillRecurringRateModel)child);
         ((RateModel) child).setParent(this);
      }
      else if (childName.equals(RefillOneShotRateModel.TAG_NAME)) {
         oneShotRates.add((RefillOneShotRateModel)child);
         ((RateModel) child).setParent(this);
      }
      else if (childName.equals("accountEventRefill")) {
         accountEventRefills.add((AccountEventRefillModel)child);
         ((RateModel) child).setParent(this);
      }
      
   }

   public void marshal(XMLOutputter output) {
      // Writes children in a fixed order: persistent counters, transient counters, parameters,
      // usage rates, one-shot rates, recurring rates, then account event refills. addChild
      // dispatches by element name, so this order does not decide which list a child lands in when
      // read back.
      output.startTag(TAG_NAME);
      for(int i = 0;i<this.persistentCounterDescriptions.size();i++){
         persistentCounterDescriptions.get(i).marshal(output);
      }
      for(int i = 0;i<this.transientCounterDescriptions.size();i++){
         transientCounterDescriptions.get(i).marshal(output);
      }
      for(int i = 0;i<this.parameters.size();i++){
         parameters.get(i).marshal(output);
      }
      for(int i = 0;i<this.usageRates.size();i++){
         usageRates.get(i).marshal(output);
      }
      for(int i = 0;i<this.oneShotRates.size();i++){
         oneShotRates.get(i).marshal(output);
      }
      for(int i = 0;i<this.recurringRates.size();i++){
         recurringRates.get(i).marshal(output);
      }
      for(AccountEventRefillModel rate : this.accountEventRefills) {
         rate.marshal(output);
      }
      output.endTag(TAG_NAME);
   }

   
   
}
