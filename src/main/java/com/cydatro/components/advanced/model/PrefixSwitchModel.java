package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.util.Vector;

/**
 * component that selects a sub component depending on the prefix of the value
 * of a property; the last sub component is the default case.
 * 
 */
public class PrefixSwitchModel extends RateComponentModel {
  /**
   * the property on which the prefix is computed
   */

  private String propertyName;

  /**
   * the prefixes
   */
  private Vector<String> prefixes;

  /**
   * Class Serial Version
   */
  private static final long serialVersionUID = -3965770166343554062L;

  /**
   * initialize the prefixes vector.
   */
  public PrefixSwitchModel() {
    // Starts with no prefixes and so no child slots: getMaxChildCount returns 1, the default case
    // only.
    prefixes = new Vector<>();
  }

  /**
   * initialize the new instance of prefixSwitch
   * @param propertyName the property to test on
   * @param prefixes the prefixes
   */
  public PrefixSwitchModel(String propertyName, Vector<String> prefixes) {
    this.propertyName = propertyName;
    // The given vector is kept as is, not copied.
    if(prefixes != null)
      this.prefixes = prefixes;
    else {
      // Without prefixes, a single empty-string prefix is used; checkValidity rejects it until a
      // real prefix replaces it.
      prefixes = new Vector<>();
      prefixes.addElement("");
      this.prefixes = prefixes;
    }
    // Pads children with nulls up to one slot per prefix plus the default slot. For example, 3
    // prefixes give children 0 to 3. Slots already present are kept.
    for(int i = getChildren().size(); i <= prefixes.size(); i++)
      getChildren().addElement(null);
  }

  /**
   * @return the propertyName
   */
  public String getPropertyName() {
    return propertyName;
  }

  /**
   * @param propertyName the propertyName to set
   */
  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }

  /**
   * @return the prefixes
   */
  public Vector<String> getPrefixes() {
    return prefixes;
  }

  /**
   * @param prefixes the prefixes to set
   */
  public void setPrefixes(Vector<String> prefixes) {
    this.prefixes = prefixes;
  }

  /**
   * @return number of prefixes + 1 (for the default case) 
   */
  public int getMaxChildCount() {
    // A null vector means no child slots at all, not even the default one.
    if(prefixes == null)
      return 0;
    else
      return prefixes.size() + 1;
  }

  /**
   * checks that the name is defined and not empty,
   * that the propertyName is defined, not empty and valid in the context.
   * Checks that prefixes is not null nor empty, that each prefix
   * is not equal to the empty string and has a valid child, and that
   * the default case has a valid child.
   * @return true if the component is valid.
   */
  public boolean checkValidity() {

    if ((getName() == null) || (getName().equals(""))) {
      return false;
    }
    // Requires the parent to be set; the property is checked in the context the parent gives this
    // component.
    RatingContextDescription context = parent.getContext(this);
  
    if ((propertyName == null) || (propertyName.equals("")) ||
        !(context.isPropertyValid(propertyName, 1))) {
      return false;
    }
    if(prefixes == null || prefixes.size() == 0)
      return false;
    for(int i = 0; i < prefixes.size(); i++) {
      if(prefixes.elementAt(i) == null || prefixes.elementAt(i).equals(""))
        return false;
      // The child at index i handles prefix i.
      if(getChildAt(i) == null || !getChildAt(i).checkValidity())
        return false;
    }
    // The child after the last prefix is the default case and must also be present and valid.
    if(getChildAt(prefixes.size()) == null || !getChildAt(prefixes.size()).checkValidity())
      return false;
    return true;

  }

  /**
   * add a child to the prefixes or do like all others components for subcomponents
   * @param tagName name of the child if it is a property or the id of the child
   * @param child the child.
   */
  public void addChild(String tagName, XMLMarshallable child) {
    if ("property".equals(tagName)) {
      ComponentProperty prop = (ComponentProperty) child;
      if ("propertyName".equals(prop.getName())) {
        // The stored name is the translated value, not the raw string.
        propertyName = ComponentProperty.translate(prop.getStringValue());
      } else if ("prefix".equals(prop.getName())) {
        // Prefixes are appended in the order they are read, so that order decides which child each
        // prefix is paired with.
        prefixes.addElement(prop.getStringValue());
      }
    } else {
      super.addChild(tagName, child);
    }
  }

  /**
   * marshal the component and its subcomponents
   * @param output writer actually writing marshaling output.
   */
  public void marshal(XMLOutputter output) {
    output.startTag("component");
    output.addAttribute("name", name);
    output.addAttribute("description", description);
    output.addAttribute("type", "prefixSwitch");

    ComponentProperty.marshal(output, "propertyName", propertyName);
    // A prefix is written only when a child slot exists at its index, so at most children.size()
    // prefixes are output.
    for(int i = 0; i < children.size(); i++) {
      if(i < prefixes.size()) {
        ComponentProperty.marshal(output, "prefix", prefixes.elementAt(i));
      }
    }
    // Prefixes are written before the children, so that reading the output back restores the
    // pairing by position.
    marshallChildren(output);
    output.endTag("component");

  }
}
