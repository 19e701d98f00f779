/*
 * Copies SAX attributes into parallel name and value lists at construction, so lookups stay valid
 * after the parser's callback returns; every typed getter reads through getValue.
 */
package com.cydatro.hci;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * An immutable, ordered copy of the attributes of one start tag.
 * Every getter returns null (or false) for an absent attribute.
 */
public final class XMLAttributes {

  private final List<String> names = new ArrayList<>();
  private final List<String> values = new ArrayList<>();

  public XMLAttributes(Attributes atts) {
    for (int i = 0; atts != null && i < atts.getLength(); i++) {
      String name = atts.getLocalName(i);
      // The local name when namespace processing supplies one, else the qualified name, so lookups
      // work with either parser setting.
      names.add(name == null || name.isEmpty() ? atts.getQName(i) : name);
      values.add(atts.getValue(i));
    }
  }

  public String getValue(String name) {
    // Linear search; with repeated names the first one wins.
    int i = names.indexOf(name);
    return i < 0 ? null : values.get(i);
  }

  public BigDecimal getDecimalValue(String name) {
    String text = getValue(name);
    try {
      return text == null ? null : new BigDecimal(text.trim());
    } catch (NumberFormatException e) {
      // Malformed text gives null, not an exception.
      return null;
    }
  }

  public boolean getBooleanValue(String name) {
    return "true".equalsIgnoreCase(getValue(name));
  }

  public Date getDateValue(String name) {
    String text = getValue(name);
    return text == null ? null : XMLUtils.parseDate(text);
  }

  public Integer getIntegerValue(String name) {
    String text = getValue(name);
    // Here malformed text throws NumberFormatException instead of giving null.
    return text == null ? null : Integer.valueOf(text.trim());
  }

  public int getLength() {
    return names.size();
  }

  public String getName(int index) {
    return names.get(index);
  }
}
