/*
 * A recurring rate for a refill logic tree that adds a frequency, a propagated-event flag and the
 * name of the property used as its birthday, all read from and written to XML attributes. A rate
 * is valid only when it has a frequency. The rating context it builds on top of its parent's gains
 * the activation date and, for propagated events, base amount and currency properties.
 */
package com.cydatro.refilllogic.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.RateModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.pnr.hci.RecurringDateModel;

public class RefillRecurringRateModel extends RateModel {
   
   public static final String TAG_NAME = "refillRecurring" ;
   
   private RecurringDateModel frequency ;
   
   private boolean propagatedEvent = false;
   
   /**
    * Defaults to the agreement creation date prefixed with the DEFAULT category; both the setter
    * and setAttributes keep the current value when given null or an empty string.
    */
   private String birthdayPropertyName = DetailCategory.DEFAULT + "agreement_creation_date";
   
   public void setFrequency(RecurringDateModel frequency) {
      this.frequency = frequency ;
   }
   
   public RecurringDateModel getFrequency() { return frequency ; }
   
   
   public void setPropagatedEvent(boolean propagatedEvent) {
      this.propagatedEvent = propagatedEvent ;
   }   
   
   public boolean isPropagatedEvent() { return propagatedEvent ; }
   
   
   public String getBirthdayPropertyName() {
      return this.birthdayPropertyName;
   }
   
   public void setBirthdayPropertyName(String propertyName) {
      if (propertyName != null && !"".equals(propertyName))
         this.birthdayPropertyName = propertyName;
   }
   
   /**
    * overloads {@link RateModel#checkValidity} to add a frequency precence check
    */
   @Override
   public boolean checkValidity() {
      // check RateModel field ok
      if (!super.checkValidity()) return false;
      
      if (frequency==null) return false;
      
      if (this.isPropagatedEvent()) return true;
      
      return true;
   }
   
   /**
    * overloads {@link RateModel#getContext} to add properties to the parent context
    */
   public RatingContextDescription getContext(ContextualNode child) {
      // Needs a parent, whose context is the starting point. This rate passes itself as child, so
      // when the parent is a RefillLogicTreeModel, both counter kinds are added for it.
      RatingContextDescription context = getParent().getContext(this);
      
      context.setPropertyDescription("activation_date", 2, DetailCategory.DEFAULT);
      
      if (propagatedEvent) {
         context.setPropertyDescription("base_amount", 0, DetailCategory.DEFAULT);
         context.setPropertyDescription("base_currency_code", 1, DetailCategory.DEFAULT);
         context.setPropertyDescription("base_iso_currency_code", 1, DetailCategory.DEFAULT);
      }
      return context;
   }
   
   public void setAttributes(XMLAttributes atts) {
      super.setAttributes(atts);
      this.propagatedEvent = atts.getBooleanValue("propagatedEvent");
      // The camel-case attribute wins; the all-lower-case spelling is read only when the
      // camel-case one is absent.
      if(atts.getValue("propagatedEvent") == null) {
         this.propagatedEvent = atts.getBooleanValue("propagatedevent");
      }
      this.frequency = RecurringDateModel.parse(atts.getValue("frequency"));
      final String tmp = atts.getValue("birthdayPropertyName");
      if ((tmp != null) && ! "".equals(tmp)) {
         this.birthdayPropertyName = tmp;
      }
   }
   
   public void marshal(XMLOutputter output) {
       output.startTag(getTagName()) ;
       // Attributes are added after the start tag is opened and before the superclass writes its
       // content, so they go on this element.
       marshallAttributes(output);
       super.marshal(output);
       output.endTag(getTagName()) ;      
   }

   protected void marshallAttributes(XMLOutputter output) {
       output.addBooleanAttribute("propagatedEvent", this.propagatedEvent) ;
       // Needs a frequency, since toString is called on it; checkValidity rejects a rate without
       // one.
       output.addAttribute("frequency", this.frequency.toString()) ;
       output.addAttribute("birthdayPropertyName", this.birthdayPropertyName);
   }
   
   protected String getTagName() {
       return TAG_NAME;
   }

}
