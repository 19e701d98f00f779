package com.cydatro.hci;

/**
 * Tells the XMLDecoder which class to create for an element.
 */
public interface XMLMapping {

  /**
   * @return the class to instantiate for this element, or null if this mapping does not handle it.
   */
  public Class<?> getClass(String nsUri, String tag, XMLAttributes atts);
}
