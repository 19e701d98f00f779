package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLNode;
import com.cydatro.hci.XMLOutputter;

import java.util.Vector;

/**
 * <code>RateComponentModel</code> is the abstract superclass
 * of all rate component custom views in the GUI. Just like its
 * PNR equivalent, it can contain sub-components that may be
 * contextual or not.
 * <p>
 * <code>RateComponentModel</code> is responsible for managing
 * the different rate components, but leaves other details to its
 * subclasses.
 */

public abstract class RateComponentModel implements ContextualNode, XMLMarshallable {
  
  protected ContextualNode parent;
  /**
   * Slots may hold null; positions are significant and removeChild empties a slot instead of
   * shrinking the vector.
   */
  protected Vector<RateComponentModel> children = new Vector<RateComponentModel>();
  protected String name;
  protected String description;
  
  /**
   * Sets the name of the rate component model.
   * 
   * @param name The name of the component.
   */
  
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Retrieves the name the rate component model.
   * 
   * @return The name of the component model.
   */
  
  public String getName() {
    return this.name;
  }
  
  /**
   * Sets the description of the rate component model.
   * 
   * @param description The description of the component.
   */
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Retrieves the description the rate component model.
   * 
   * @return The description of the component model.
   */
  
  public String getDescription() {
    return this.description;
  }

  
  /** 
   * Retrieves the number of children components that this 
   * component model already has. 
   *
   * @return the number of already defined children
   *
   */
  
  public int getChildCount() {
    return children.size();
  }
  
  /**
   * Retrieves the child component located at the specified position.
   *
   * @param index the position at which the searched child component is located.
   *
   * @return the child component located at specified index, or <i>null</i>.
   *
   * @throws IndexOutOfBoundsException if the index is in wrong bounds.
   */
  
  public RateComponentModel getChildAt(int index)
    throws IndexOutOfBoundsException {
      // A negative maximum means no limit. An index past the current size but within the maximum
      // returns null.
      if ((getMaxChildCount() >= 0)
          && index >= getMaxChildCount())
        throw new ArrayIndexOutOfBoundsException(index);
      if (index >= children.size())
        return null;
      return children.get(index);
  }
  
  /**
   * Gets the maximal number of children for this rate component.
   */
  
  public abstract int getMaxChildCount();
  
  /**
   * Checks if this rate component was correctly built.
   */
  
  public abstract boolean checkValidity();
  
  /**
   * Associates a new child component to this component model, 
   * at a specified position.
   *
   * @param index the position at which the new component is to be located.
   * @param component the new child component to be associated to this component.
   *
   * @throws IndexOutOfBoundsException if the index is in wrong bounds.
   */
  
  public void setChild(int index, RateComponentModel component)
    throws IndexOutOfBoundsException {
      setChild(index,component,true);
  }
  
  /**
   * Removes the specified child from this component model. 
   * 
   * @param index The position of the child, i.e. 0 for the first child, 1 for the second, ...
   */
  
  public void removeChild(int index) 
    throws IndexOutOfBoundsException {
      
      // Setting the slot to null keeps later children at their positions; the removed child then
      // clears its own children recursively.
      RateComponentModel rc = children.set(index,null);
      if (rc != null)
        rc.remove();
  }
  
  /**
   * Removes all children components of this one, recursively.
   */
  
  public void remove() {
    // The size stays fixed here because removeChild only nulls slots.
    int n = children.size();
    for (int i = 0 ; i < n ; i++) {
      removeChild(i);
    }
  }
  
  /**
   * Checks whether a child can be set at the specified position.
   * 
   * @param index The position of the child, i.e. 0 for the first child, 1 for the second, ...
   * 
   * @return <code>true</code> if the position is empty, <code>false</code> otherwise.
   */
  
  public boolean isSetChildAllowed(int index)
    throws IndexOutOfBoundsException {
      // Unlike getChildAt, an index at or past the current size throws instead of returning a
      // result.
      return children.get(index) == null;
  }

  /**
   * Checks whether the child at the specified position can be removed.
   * 
   * @param index The position of the child, i.e. 0 for the first child, 1 for the second, ...
   * 
   * @return <code>true</code> if the child can be removed, <code>false</code> otherwise.
   */
  
  public boolean isRemoveChildAllowed(int index)
    throws IndexOutOfBoundsException {
      return children.get(index) != null;
  }
  
  /**
   * Associates the children components specified in the parameter
   * to this component model.
   *
   * @param children the components to be associated to this component.
   */
  
  public void setChildren(Vector<RateComponentModel> children) {
    if (children != null) {
      int n = children.size();
      // Each child goes to its own index; slots at n and above keep their current children.
      for (int i = 0 ; i < n ; i++)
        setChild(i,children.get(i));
    }
  }
  
  /**
   * Retrieves the children component associated to this component model.
   *
   * @return a Vector containing the children components associated to
   * this component model.
   *
   */
  
  public Vector<RateComponentModel> getChildren() {
    // The live vector, including any null slots.
    return this.children;
  }
  
  public void setParent(ContextualNode parent) {
    this.parent = parent;
  }
  
  public ContextualNode getParent() {
    return this.parent;
  }
  
  public RatingContextDescription getContext(ContextualNode child) {
    // The child argument is not used; the question is passed up, so the parent must be set first.
    return parent.getContext(this);
  }
  
  public RatingContextDescription inheritedContext() {
    return parent.getContext(this);
  }
  
  /**
   * Sets the attributes of this component using attributes provied by the XMLDecoder
   * (Overrides setAttribute in {@link XMLMarshallable})
   * 
   * @param atts The attributes of the component.
   */
  
  public void setAttributes(XMLAttributes atts) {
    name = atts.getValue("name");
    description = atts.getValue("description");
    // Clears the existing children before decoded ones arrive through addChild.
    remove();
    children.clear();
  }
  
  /**
   * Specifies how a child object is added to this component. Components are
   * inserted one at a time, and in their order of apparition in the document.
   * 
   * @param name The name of the child.
   * @param child The component itself that will be a child of this component
   */
  
  public void addChild(String name,XMLMarshallable child) {
    if ("name".equals(name)) {
      setName(((XMLNode)child).getCharacterData());
    }
    else if ("description".equals(name)) {
      setDescription(((XMLNode)child).getCharacterData());
    }
    else if ("component".equals(name)) {
      // Decoded components are appended in document order, and the maximum child count is not
      // enforced for them.
      setChild(children.size(), (RateComponentModel)child,false);
    }
  }
  
  public void addCharacterData(String cData) {
  }
  
  /**
   * Generates the XML tag associated to this component. Each subclass must
   * provide an implementation of this method.
   * 
   * @param output The target output stream.
   */
  
  public void marshal(XMLOutputter output) {
  }
  
  /** 
   * Utility method for subclasses. 
   */
  
  protected void marshallChildren(XMLOutputter output) {
    int n = children.size();
    for (int i = 0 ; i < n ; i++) {
      RateComponentModel child = children.get(i);
      // A null slot is written as a placeholder so the later children keep their positions.
      if (child == null) {
        // Special case for null children
        output.startTag("component");
        output.addAttribute("type","null");
        output.endTag("component");
      }
      else {
        child.marshal(output);
      }
    }
  }
  
  /**
   * Sets a child at a specified index.
   */
  
  protected void setChild(int index, RateComponentModel component, boolean checkMaxChildCount)
    throws IndexOutOfBoundsException {
      if (checkMaxChildCount
          && (getMaxChildCount() >= 0)
          && index >= getMaxChildCount())
        throw new ArrayIndexOutOfBoundsException(index);
      // Pads with null slots: setting index 3 on an empty vector gives size 4 with slots 0 to 2
      // null.
      if (index >= children.size())
        children.setSize(index+1);
      children.set(index, component);
      // Lets the child reach this component when it asks for its context.
      if (component != null)
        component.setParent(this);
  }
}
