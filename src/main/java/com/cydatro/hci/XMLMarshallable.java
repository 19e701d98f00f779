package com.cydatro.hci;

/**
 * An object that is read from and written to XML.
 * The reader calls setAttributes at the start tag, addCharacterData once with the element's text,
 * and addChild for each child element once that child has ended.
 */
public interface XMLMarshallable {

  /**
   * Receives the attributes of the start tag, before any child.
   */
  public void setAttributes(XMLAttributes atts);

  /**
   * Receives a finished child element: a mapped object, an XMLNode, or null for an empty slot.
   */
  public void addChild(String tagName, XMLMarshallable child);

  /**
   * Receives the text of the element.
   */
  public void addCharacterData(String cData);

  /**
   * Writes the complete element.
   */
  public void marshal(XMLOutputter output);
}
