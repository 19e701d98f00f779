package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <code>PropertyDescriptionModel</code> is the GUI-friendly equivalent of
 * today's property definitions: it has a name, a description, a type,
 * and can be serialized/deserialized into XML.
 * <p>
 * Types: 0 = number, 1 = string, 2 = date.
 */

public class PropertyDescriptionModel implements XMLMarshallable {
  private String name;
  private String description;
  private int type;
  /**
   * Stays null until getAdditionalInfos or addChild needs it; readers check for null so reading
   * never allocates.
   */
  private List<AdditionalInfoModel> additionalInfos;
  
  /** 
   * Constructs an empty <code>PropertyDescriptionModel</code>. 
   * The default type is string.
   */
  
  public PropertyDescriptionModel() {
    // Type 1 is string.
    this(null,null,1);
  }
  
  /** 
   * Constructs a new <code>PropertyDescriptionModel</code> with
   * the specified name, description and type.
   * 
   * @param name the logical name of the property definition. 
   * @param description the text describing the property definition.
   * @param type the type of the property definition.
   */
  
  public PropertyDescriptionModel(String name, String description, int type) {
    this.name = name;
    this.description = description;
    this.type = type;
    this.additionalInfos=null;
  }
  
  /**
   * Returns the name of the property definition.
   * 
   * @return the property definition name.
   */
  
  public String getName() {
    return this.name;
  }
  
  /** 
   * Sets the name of the property definition.
   * 
   * @param name the new property definition name.
   */
  public void setName(String name) {
    this.name = name;
  }

  /** 
   * Returns the description of the property definition. 
   *
   * @return the property definition description.
   */
  public String getDescription() {
    return this.description;
  }
  
  /** 
   * Sets the description of the property definition. 
   * 
   * @param description the new property definition description.
   */
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  /** 
   * Returns the type of the property definition. The property type can be 
   * either <code>STRING</code>, <code>NUMBER</code> or <code>DATE</code>.
   *
   * @return the property definition type.
   */
  public int getType() {
    return this.type;
  }
  
  /** 
   * Sets the type of the property definition. 
   * 
   * @param type the new property definition type.
   */
  
  public void setType(int type) {
    this.type=type;
  }

  
  public List<AdditionalInfoModel> getAdditionalInfos() {
      // Created on first use; the returned list is live, so callers add to it directly.
      if (additionalInfos==null)
        additionalInfos = new ArrayList<AdditionalInfoModel>();
    return additionalInfos;
  }

    /**
     * Gets the <code>AdditionalInfoModel</code> instance with the specified
     * name contained in the internal list of additional informations.
     * @param name specified name
     * @return the corresponding <code>AdditionalInfoModel</code>
     */
  public AdditionalInfoModel getAdditionalInfo(String name) {
      if (additionalInfos!=null) {
          // The first entry with a matching name wins when names repeat.
          for (AdditionalInfoModel i : additionalInfos)
              if (i.getName().equals(name)) 
                  return i;
      }
      return null;
  }
    
    
    /**
     * Gets the value of the <code>AdditionalInfoModel</code> instance
     * with the specified name, if it exists and is of the expected type.
     * Returns the default value otherwise.
     * @param <T> expected <code>AdditionalInfoModel</code> value type
     * @param name specified name
     * @param clazz expected value type
     * @param defaultValue default value
     * @return the corresponding value if found, default value otherwise
     */
    public <T> T getAdditionalInfo(String name,Class<T> clazz,T defaultValue) {
        AdditionalInfoModel info = getAdditionalInfo(name);
        // The isInstance test returns the default instead of failing on a value of another type,
        // e.g. a stored Integer requested as String.
        if (info!=null && info.getValue()!=null && clazz.isInstance(info.getValue()))
            return clazz.cast(info.getValue());
        return defaultValue;
    }

  
  /**
   * Creates an exact copy of this instance of <code>PropertyDescriptionModel</code>.
   * 
   * @return A PropertyDescriptionModel instance identical to the current instance. 
   */
  
  public PropertyDescriptionModel duplicate() {
    // The list and its entries are copied but entry values are shared; the copy keeps a null list
    // when the original has none.
    PropertyDescriptionModel dup = new PropertyDescriptionModel(this.name, this.description, this.type);
    if (additionalInfos!=null) {
        List<AdditionalInfoModel> dupAI = dup.getAdditionalInfos();
        for (AdditionalInfoModel info : additionalInfos) {
            dupAI.add(new AdditionalInfoModel(info.getName(), info.getType(), info.getValue()));
        }
    }
    return dup;
  }
  
  /**
   * Performs a set of validation checks to make sure the name property
   * of the property definition model is not <code>null</code>
   * or <code>""</code>. Saving a property definition model with
   * a null name could prevent it from being loaded into a different
   * catalog.
   * 
   * @return <code>true</code> if the model is valid, <code>false</code> otherwise.
   */
  
  public boolean checkValidity() {
    // An empty name is rejected like a null one.
    if (this.name == null || this.name.equals ("")) 
      return(false);
    else return(true);
    }

  /**
   * Checks whether or not the specified property definition model is valid.
   * 
   * @param pdm The property definition model to be checked for validity.
   * 
   * @return <code>true</code> if the property definition model is valid, <code>false</code> otherwise.
   */ 

  public static boolean validatePropertyDescriptionModel(PropertyDescriptionModel pdm){
    // Unlike checkValidity, an empty name is accepted here; only null fails.
    if(pdm == null)return(false);
    if(pdm.getName() == null)return(false);
    return(true);
  }

  /**
   * Checks whether or not the specified property definition type is valid.
   * 
   * @param pdm The property definition model containing the type to be checked for validity.
   * 
   * @return <code>true</code> if the property definition type is valid, <code>false</code> otherwise.
   */ 

  public static boolean validatePropertyDescriptionModelType(PropertyDescriptionModel pdm){
    if(pdm == null)return(false);
    // Only 0 (number), 1 (string) and 2 (date) are valid.
    switch(pdm.getType()){
    case 0:
    case 1:
    case 2:
      return(true);
    default :
      return(false);
    }
  }

  public void setAttributes(XMLAttributes atts) {
    name = atts.getValue("name");
    description = atts.getValue("description");
      // Missing or unknown type names fall back to string
      type= 1;
      String typeStr = atts.getValue("type");
      if (typeStr==null)
        return;
      // "string" and any unrecognised name both keep type 1.
      if(typeStr.equals("number")) {
        type = 0;
      }
      else if (typeStr.equals("date")) {
        type = 2;
      }
  }
  
  public void addCharacterData(String cData) {
  }
  
  public void addChild(String name,XMLMarshallable child) {
    if ("additionalInformation".equals(name)) {
        getAdditionalInfos().add((AdditionalInfoModel)child);
    }
  }

  public void marshal(XMLOutputter output) {
    output.startTag("prop");
    output.addAttribute("name",name);
    output.addAttribute("description",description);
    // A type outside 0 to 2 writes no "type" attribute and reads back as string.
    switch (type) {
      case 0 :
        output.addAttribute("type","number");
        break;
      case 1 :
        output.addAttribute("type","string");
        break;
      case 2 :
        output.addAttribute("type","date");
        break;
    }
    // No children are written for a null or empty list.
    if (additionalInfos!=null) {
        for (AdditionalInfoModel additionalInfo : additionalInfos) {
            additionalInfo.marshal(output);
        }
    }
    output.endTag("prop");
  }
}
