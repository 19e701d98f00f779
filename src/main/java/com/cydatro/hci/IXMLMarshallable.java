package com.cydatro.hci;

/**
 * An object whose container chooses its tag, through XMLOutputter.marshal(tag, object).
 */
public interface IXMLMarshallable extends XMLMarshallable {

  /**
   * Writes only the attributes of the element the caller has just opened.
   */
  public void marshalAttributes(XMLOutputter output);

  /**
   * Writes only the child elements, after marshalAttributes.
   */
  public void marshalChildren(XMLOutputter output);

  /**
   * @deprecated the container writes the tag: use XMLOutputter.marshal(tag, object).
   */
  @Deprecated
  public void marshal(XMLOutputter output);
}
