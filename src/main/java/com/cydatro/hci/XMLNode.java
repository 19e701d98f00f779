/*
 * Keeps an unmapped element so it can be written back. Children and their tags go into parallel
 * lists in arrival order, and marshal re-emits the attributes, then the children, then the text,
 * so any text ends up after the child elements.
 */
package com.cydatro.hci;

import java.util.ArrayList;
import java.util.List;

/**
 * An element that no mapping names a class for: its tag, attributes, text and children, kept as read.
 */
public class XMLNode implements XMLMarshallable {

  private final String tag;
  /**
   * Starts empty, so marshal works even if setAttributes is never called.
   */
  private XMLAttributes attributes = new XMLAttributes(null);
  private String characterData;
  /**
   * Kept beside children because a null child has no tag of its own to write.
   */
  private final List<String> childTags = new ArrayList<>();
  private final List<XMLMarshallable> children = new ArrayList<>();

  public XMLNode(String tag) {
    this.tag = tag;
  }

  public XMLAttributes getAttributes() {
    return attributes;
  }

  /**
   * @return the trimmed text, or null when there is none.
   */
  public String getCharacterData() {
    return characterData;
  }

  public void setAttributes(XMLAttributes atts) {
    attributes = atts;
  }

  public void addChild(String tagName, XMLMarshallable child) {
    childTags.add(tagName);
    children.add(child);
  }

  public void addCharacterData(String cData) {
    String trimmed = cData.trim();
    // Whitespace-only text becomes null, so marshal writes no text.
    characterData = trimmed.isEmpty() ? null : trimmed;
  }

  public void marshal(XMLOutputter output) {
    output.startTag(tag);
    for (int i = 0; i < attributes.getLength(); i++) {
      output.addAttribute(attributes.getName(i), attributes.getValue(attributes.getName(i)));
    }
    for (int i = 0; i < children.size(); i++) {
      // A null child is written as a type="null" element, the form that XMLDecoder reads back as a
      // null child.
      if (children.get(i) == null) {
        output.startTag(childTags.get(i));
        output.addAttribute("type", "null");
        output.endTag(childTags.get(i));
      } else {
        children.get(i).marshal(output);
      }
    }
    output.addCharacterData(characterData);
    output.endTag(tag);
  }
}
