/*
 * Holds one named, typed value of a discount model, reads and writes it as a "p" element with
 * attributes n, t and v, and converts it into a ComponentProperty. The int type code decides what
 * the value object is. Constant types carry the value itself, while the three reference types
 * carry the referenced property's name as a String. setAttributes, marshal and toComponentProperty
 * each branch on the same six codes, so a new type has to be handled in all three.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Stores a property of a discount model, which have name-value pair.
 * A property has a type, and its value can be:
 * - a constant, stored as a {@link BigDecimal} for numbers, a {@link String} for strings, or a {@link Date} for dates
 * - a reference on a property, stored as the {@link String} name of the referenced property
 */
public class Property implements XMLMarshallable {
    
  /**
   * Each reference code is its constant code plus 100, so NUMBER_REF is 100 for NUMBER 0 and
   * DATE_REF is 102 for DATE 2.
   */
  public static final int NUMBER = 0 ;
  public static final int STRING = 1 ;
  public static final int DATE = 2 ;
  public static final int NUMBER_REF = 100 ;
  public static final int STRING_REF = 101 ;
  public static final int DATE_REF = 102 ;
  
  private String name ;
  private int type ;
  /**
   * Expected to be a BigDecimal for NUMBER, a String for STRING, a Date for DATE and a String
   * property name for any *_REF type, because marshal and toComponentProperty cast it on that
   * basis.
   */
  private Object value ;
  
  public Property() {
    
  }
  
  public Property(String name, int type, Object value) {
    this.name = name ;
    this.type = type ;
    this.value = value ;
  }
  
  public String getName() {
    return name ;
  }
  
  public void setName(String name) {
    this.name = name ;
  }
  
  public int getType() {
    return type ;
  }
  
  public void setType(int type) {
    this.type = type ;
  }
  
  public Object getValue() {
    return value ;
  }
  
  public void setValue(Object value) {
    this.value = value ;
  }
  
  /**
   * Creates an exact copy of this instance of <code>Property</code>.
   *
   * @return A Property instance identical to the current instance.
   */
  public Property duplicate() {
    // The copy receives the same value reference, so a mutable value such as a Date is shared
    // between the original and the copy.
    return new Property(this.name, this.type, this.value);
  }

  public void setAttributes(XMLAttributes atts) {
    name = atts.getValue("n");
    String typeStr = atts.getValue("t") ;
    // These defaults make a missing or unrecognised "t" produce a STRING property holding the raw
    // "v" text.
    type = STRING; 
    value = atts.getValue("v");
    if ("string".equals(typeStr)) {
      type = STRING;
      value = atts.getValue("v") ;
    }
    else if ("number".equals(typeStr)) {
      type = NUMBER;
      value = atts.getDecimalValue("v") ;
    }
    else if ("date".equals(typeStr)) {
      type = DATE;
      value = atts.getDateValue("v") ;
    }
    else if ("string-ref".equals(typeStr)) {
      type = STRING_REF;
      // Reference types keep "v" as unparsed text even for number-ref and date-ref, because it
      // names another property rather than holding a value.
      value = atts.getValue("v") ;
    }
    else if ("number-ref".equals(typeStr)) {
      type = NUMBER_REF;
      value = atts.getValue("v") ;
    }
    else if ("date-ref".equals(typeStr)){
      type = DATE_REF;
      value = atts.getValue("v") ;
    }
  }

  public void addCharacterData(String cData) {
  }

  public void addChild(String tagName,XMLMarshallable child) {
  }

  public void marshal(XMLOutputter output) {
    output.startTag("p");
    output.addAttribute("n",name);
    // A type outside the six codes writes only the name, with no "t" or "v", and setAttributes
    // reads such an element back as STRING.
    switch (type) {
      case Property.STRING :
      {
        output.addAttribute("t","string");
        output.addAttribute("v",(String)value);
      }
      break ;
      case Property.NUMBER :
      {
        output.addAttribute("t","number");
        if (value != null) {
           // The value is rebuilt from its toString, so any Number works here, for example an
           // Integer 5 becomes "5" and then BigDecimal 5; a null value omits "v" entirely.
           output.addDecimalAttribute("v",new BigDecimal(value.toString()));
        }
      }
      break ;
      case Property.DATE :
      {
        output.addAttribute("t","date");
        output.addDateTimeAttribute("v",(Date)value);
      }
      break ;
      case Property.STRING_REF :
      {
        output.addAttribute("t","string-ref");
        output.addAttribute("v",(String)value);
      }
      break ;
      case Property.NUMBER_REF :
      {
        output.addAttribute("t","number-ref");
        output.addAttribute("v",(String)value);
      }
      break ;
      case Property.DATE_REF :
      {
        output.addAttribute("t","date-ref");
        output.addAttribute("v",(String)value);
      }
      break ;
    }
    output.endTag("p");
  }
  
  public ComponentProperty toComponentProperty() {
    ComponentProperty modelProperty = new ComponentProperty() ;
    modelProperty.setName(this.getName()) ;
    // ComponentProperty types: 0 = string, 1 = number, 2 = date
    switch (this.getType()) {
          // Property's own codes differ from ComponentProperty's, so STRING (1) becomes 0 and
          // NUMBER (0) becomes 1. A reference type keeps its base type and sets
          // isPropertyNameValue(true), passing the name in place of a value.
          case Property.STRING : 
          	modelProperty.setType(0) ;
          	modelProperty.isPropertyNameValue(false) ;
          	modelProperty.setStringValue((String)this.getValue()) ;
          	break ;
          case Property.NUMBER : 
          	modelProperty.setType(1) ;
          	modelProperty.isPropertyNameValue(false) ;
          	// Unlike marshal, this cast accepts only a BigDecimal, and any other Number throws
          	// ClassCastException.
          	modelProperty.setDecimalValue((BigDecimal)this.getValue()) ;
          	break ;
          case Property.DATE : 
          	modelProperty.setType(2) ;
          	modelProperty.isPropertyNameValue(false) ;
          	modelProperty.setDateValue((Date)this.getValue()) ;
          	break ;          	
          case Property.STRING_REF : 
          	modelProperty.setType(0) ;
          	modelProperty.isPropertyNameValue(true) ;
          	modelProperty.setPropertyNameValue((String)this.getValue()) ;
          	break ;	
          case Property.NUMBER_REF : 
          	modelProperty.setType(1) ;
          	modelProperty.isPropertyNameValue(true) ;
          	modelProperty.setPropertyNameValue((String)this.getValue()) ;
          	break ;
          case Property.DATE_REF : 
          	modelProperty.setType(2) ;
          	modelProperty.isPropertyNameValue(true) ;
          	modelProperty.setPropertyNameValue((String)this.getValue()) ;
          	break ;
    }
    // For an unknown type code, only the name has been set on the result.
    return modelProperty ;
  }

}
