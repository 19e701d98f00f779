package com.cydatro.pnr.hci;

import java.util.ArrayList;

/**
 * Stores a list of properties
 */
public class PropertyList extends ArrayList<Property> 
{
    
  /**
   * Get a property by its name.
   * 
   * @param propertyName The name of the property to get.
   * 
   * @return The property of given name, or null if there is none or the name is null.
   */ 

  public Property getByName(String propertyName)
  {
    // A null name returns null without scanning the list.
    if(propertyName == null) return(null);
      
    int            propertyCount = size();
    Property       currentProperty = null;
    
    for(int i = 0; i < propertyCount; i ++){
      currentProperty = get(i);      
      
      // Null entries are skipped, and the first property with the name is returned.
      if(currentProperty != null && propertyName.equals(currentProperty.getName())){
        return(get(i));
      }
    }
    
    return(null);
  } 
  
    
  /** 
   * Get a property by its name and by its type. 
   * 
   * @param propertyName The name of the property to get.
   * @param propertyType The type of the property to get.
   * 
   * @return The property of given name and type, or null if there is none or the name is null.
   */ 
    
  public Property getByNameAndByType(String propertyName, int propertyType)
  {
    if(propertyName == null) return(null);
      
    int            propertyCount = size();
    Property       currentProperty = null;
    
    for(int i = 0; i < propertyCount; i ++){
      currentProperty = get(i);      
      
      // The same name can appear with several types; this returns the first entry matching both.
      if(currentProperty != null && propertyType == currentProperty.getType() && propertyName.equals(currentProperty.getName())){
        return(get(i));
      }
    }
    
    return(null);
  } 
}
