package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.Vector;

/**
 * <code>ProductModel</code> is the GUI representation of AMD's
 * product definition, as an item in a catalog.
 * <p>
 * Besides the usual utility functions to set and retrieve information
 * of <code>ProductModel</code> instances, this class defines
 * {@link #checkValidity} to make sure an instance is valid
 * before it is saved into a catalog.
 */

public class ProductModel implements XMLMarshallable, ICatalogObject {
  private String reference;
  private String code;
  private String description;
  /**
   * Order matters: removeChargeableItemDescription works by position and marshal writes the items
   * in this order.
   */
  private Vector<ChargeableItemDescriptionModel> chargeableItemDescriptions;
  private String vendor;
  
  /**
   * Constructs an emtpy 
   * <code>ProductModel</code> instance.
   */
  public ProductModel() {
    // Every constructor runs this, so add, remove, checkValidity and marshal can use the vector
    // without a null check.
    chargeableItemDescriptions = new  Vector<ChargeableItemDescriptionModel>();
  }
  
  /**
   * Constructs a new <code>ProductModel</code> with a vendor
   * specific code, a human-readable description.
   * 
   * @param code The name this <code>ProductModel</code> has in the catalog, e.g. "StreamingServer".
   * @param description A human-readable description of the product, e.g. "PNR Standard StreamingServer".
   */
  public ProductModel(String code, String description) {
    // Must run first so the vector exists before the fields are filled.
    this();
    this.code = code;
    this.description = description;
  }
  
  
  /**
   * Constructs a new <code>ProductModel</code> with a vendor
   * specific code, a human-readable description and an vendor
   * name.
   * 
   * @param code The name this <code>ProductModel</code> has in the catalog, e.g. "StreamingServer".
   * @param description A human-readable description of the product, e.g. "PNR Standard StreamingServer".
   * @param vendor The name of the product vendor that this product is defined for.
   */
  public ProductModel(String code, String description, String vendor) {
    // Must run first so the vector exists before the fields are filled.
    this();
    this.code = code;
    this.description = description;
    this.vendor = vendor;
  }
  
  /**
   * Returns the reference the catalog associates with this <code>ProductModel</code>.
   * The reference is set by the <code>Catalog</code> instance when attached, so that
   * this <code>ProductModel</code> can be matched to a catalog record later on.
   * 
   * @return The reference
   */
  public String getReference() {
    return reference;
  }
  
  
  /**
   * Sets the reference the catalog associates with this <code>ProductModel</code>.
   * The reference is usally set by the <code>Catalog</code> instance when attached, so that
   * this <code>ProductModel</code> can be matched to a catalog record later on.
   * 
   * @param x The reference
   */
  public void setReference(String x) {
    reference = x;
  }
  
  
  /**
   * Returns the product code, used as the product's name in the catalog.
   * 
   * @return The product code
   */
  public String getCode() {
    return code;
  }
  
  /**
   * Sets the product code (its name in the catalog).
   * 
   * @param code The product code
   */
  public void setCode(String code) {
    this.code = code;
  }
  
  
  /**
   * Returns the human-readable description of the product.
   * 
   * @return The description
   */
  public String getDescription() {
    return description;
  }
  
  
  /**
   * Sets the human-readable description of the product.
   * 
   * @param description of the product
   */
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Returns the chargeable item descriptions that are part of this product,
   * in the form of a <code>Vector</code> of {@link ChargeableItemDescriptionModel}
   * instances.
   * 
   * @return a vector of chargeable item description models
   */
  public Vector<ChargeableItemDescriptionModel> getChargeableItemDescriptions() {
    // Returns the live vector, so changes made through it change this product.
    return chargeableItemDescriptions;
  }
  
  
  /**
   * Sets the chargeable item descriptions that are part of this product.
   * 
   * @param descriptions a vector of chargeable item description models
   */
  public void setChargeableItemDescriptions(Vector<ChargeableItemDescriptionModel> descriptions) {
    // Keeps the given vector itself; later changes to the caller's vector show up in this product.
    this.chargeableItemDescriptions = descriptions;
  }
    
  
  /**
   * The owner of a product is its vendor; this always returns the same value as getVendor.
   */
  public String getOwner()
  {
      return getVendor();
  }
 
    
  /**
   *
   * Returns the vendor this product belongs to.
   *
   * @return the vendor name.
   */
  public String getVendor() {
      return this.vendor; 
  }
    
 /**
  *
  * Sets the vendor this product belongs to.
  *
  * @param vendor the product's vendor name.
  */
  public void setVendor(String vendor) {
      this.vendor = vendor; 
  }  

  
  /**
   * Adds the specified chargeable item description to this product.
   * 
   * @param cid a chargeable item description model to be added to the product
   */
  public void addChargeableItemDescription(ChargeableItemDescriptionModel cid) {
    chargeableItemDescriptions.addElement(cid);
  }
  
  /**
   * Removes the chargeable item description at the specified position.
   * 
   * @param index the position at which the chargeable item description is to be removed from the product
   */
  public void removeChargeableItemDescription(int index) {
    chargeableItemDescriptions.removeElementAt(index);
  }
  
  /**
   * Checks if this product model is valid, i.e. that it can be
   * saved into a catalog.
   */
  public boolean checkValidity() {
    // Check basic constraints
    if (code == null || code.equals ("")) 
    return(false);
    
    
    /*
     * All the chargeable item descriptions must be valid and can't have the same name.
     */
    
    for (int i = 0; i < getChargeableItemDescriptions().size(); i++) {   
      // Each item must pass its own check before its name is compared with the others.
      ChargeableItemDescriptionModel ci1 = getChargeableItemDescriptions().elementAt(i); 
      if(!ci1.checkValidity()) return(false);
      
      String name1 = ci1.getName();
      
      // Starting at i+1 compares each pair once: 4 items give 3+2+1 = 6 comparisons. Names compare
      // case-sensitively.
      for (int j = i+1; j < getChargeableItemDescriptions().size(); j++) { 
        String name2 = getChargeableItemDescriptions().elementAt(j).getName();
        if(name1.equals(name2)) return(false);       
      }  
    }	
    // Also reached when there are no items; only a non-empty code is required.
    return(true);	
  } 
  
  public void setAttributes(XMLAttributes atts) {
    reference = atts.getValue("reference");
    code = atts.getValue("code");
    // The "name" attribute is used only when "code" is absent, so "code" wins when both are
    // present.
    if (code == null) code = atts.getValue("name");
    vendor = atts.getValue("vendor");
    description = atts.getValue("description");
  }

  public void addCharacterData(String cData) {
  }
    
  public void addChild(String tagName,XMLMarshallable child) {
    // Children with any other tag are ignored.
    if ("item".equals(tagName)) {
      addChargeableItemDescription((ChargeableItemDescriptionModel)child);
    }
  }

  public void marshal(XMLOutputter output) {
    output.startTag("product");
    output.addAttribute("reference",reference);
    // Always written as "code", so a product read from a "name" attribute is written back with
    // "code".
    output.addAttribute("code",code);
    output.addAttribute("description",description);
    output.addAttribute("vendor",vendor);
    // Items are written after the attributes, in list order, so decoding rebuilds the same order.
    for (int i = 0 ; i < chargeableItemDescriptions.size() ; i++) {
      chargeableItemDescriptions.elementAt(i).marshal(output);
    }
    output.endTag("product");
  }
}
