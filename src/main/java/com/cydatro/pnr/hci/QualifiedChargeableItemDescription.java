/*
 * Wraps a chargeable item description, or only its name, so that entries can be compared by name.
 */
package com.cydatro.pnr.hci;

/**
 * This class is used internaly  to qualify the chargeable item descriptions defined in the product catalog.
 */
 
public class QualifiedChargeableItemDescription {
  
  private String ciName;
  private ChargeableItemDescriptionModel cid;
  
  public QualifiedChargeableItemDescription(ChargeableItemDescriptionModel cid) {
    
    this.cid = cid;
    this.ciName = cid.getName();
  }
  
  /**
   * Here the description stays null, and only the name takes part in comparisons.
   */
  public QualifiedChargeableItemDescription(String ciName) {
    
    this.ciName = ciName ;
  }
  
  public String getCIName() {
    return ciName;
  }
  
  public ChargeableItemDescriptionModel getCIDescription() {
    return cid;
  }
  
  /**
   * These methods overload rather than override equals(Object), so collections compare instances
   * by identity. A null or empty name never matches, not even itself.
   */
  public boolean equals(QualifiedChargeableItemDescription qcid) {
    
    return equals(qcid.getCIName());
  }
  
  public boolean equals(String ciName) {
    String thisCIname = this.ciName;
    if (ciName == null || ciName.equals("")) {
      return false;
    }
    return ciName.equals(thisCIname);
  }
  
}
