/*
 * Tracks open elements on a stack, both to indent and to check that endTag matches. While the
 * current start tag still takes attributes, it keeps that tag's attribute names. Any content
 * closes the start tag first, and an element with no content is written self-closed. Writer
 * failures surface as UncheckedIOException. The caller must keep the order: an attribute after
 * content, or a mismatched end tag, throws IllegalStateException.
 */
package com.cydatro.hci;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes well-formed, indented XML to a Writer: startTag, its attributes, its children, endTag.
 * A start tag stays open for attributes until its first child or its end tag.
 * A null attribute value leaves the attribute out.
 */
public class XMLOutputter {

  private final Writer out;
  private final Deque<String> openTags = new ArrayDeque<>();
  /** Names of the attributes of the open start tag, or null once it is closed. */
  private Set<String> openAttributes;
  private boolean hasChildElements;

  public XMLOutputter(Writer out) {
    this.out = out;
    // The declaration is written at construction, so each outputter begins exactly one document.
    write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  }

  public void startTag(String tag) {
    closeStartTag();
    // Indents two spaces per enclosing element; a tag opened inside two others starts a new line
    // with four spaces.
    write("\n" + "  ".repeat(openTags.size()) + "<" + tag);
    openTags.push(tag);
    openAttributes = new HashSet<>();
    // Reset so this element's endTag can tell whether child elements followed.
    hasChildElements = false;
  }

  public void endTag(String tag) {
    if (!tag.equals(openTags.peek())) {
      throw new IllegalStateException("endTag " + tag + " while " + openTags.peek() + " is open");
    }
    openTags.pop();
    if (openAttributes != null) {
      // The start tag is still open only when no content came, so the element closes as <a
      // x="1"/>.
      write("/>");
      openAttributes = null;
    } else {
      // The end tag goes on its own indented line only after child elements; after text alone it
      // follows directly, as in <a>text</a>.
      write((hasChildElements ? "\n" + "  ".repeat(openTags.size()) : "") + "</" + tag + ">");
    }
    // Tells the parent it now has a child element, since the one shared flag was reset by this
    // child's startTag.
    hasChildElements = true;
  }

  public void addAttribute(String name, String value) {
    if (value == null) {
      return;
    }
    // Set.add returns false for a repeated name, so a duplicate is rejected just like an attribute
    // written after the start tag has closed.
    if (openAttributes == null || !openAttributes.add(name)) {
      throw new IllegalStateException("attribute " + name + " after a child or twice");
    }
    write(" " + name + "=\"" + escape(value) + "\"");
  }

  public void addBooleanAttribute(String name, boolean value) {
    addAttribute(name, String.valueOf(value));
  }

  public void addDecimalAttribute(String name, BigDecimal value) {
    addAttribute(name, value == null ? null : value.toString());
  }

  public void addIntegerAttribute(String name, int value) {
    addAttribute(name, Integer.toString(value));
  }

  public void addDateTimeAttribute(String name, Date value) {
    addAttribute(name, value == null ? null : XMLUtils.formatDateTime(value));
  }

  /**
   * Writes text inside the open element; null writes nothing.
   */
  public void addCharacterData(String text) {
    if (text != null) {
      // Closes the start tag so the text lands in the content, not among the attributes.
      closeStartTag();
      write(escape(text));
    }
  }

  /**
   * Writes obj as an element whose tag the container chooses.
   */
  public void marshal(String tag, IXMLMarshallable obj) {
    // Attributes come before children because the children's first startTag or text closes the
    // start tag.
    startTag(tag);
    obj.marshalAttributes(this);
    obj.marshalChildren(this);
    endTag(tag);
  }

  public void flush() {
    try {
      out.flush();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void close() {
    try {
      out.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private void closeStartTag() {
    if (openAttributes != null) {
      write(">");
      openAttributes = null;
    }
  }

  private static String escape(String text) {
    // Tab, newline and carriage return become character references, because XML attribute
    // normalization would turn them into spaces when the value is read back.
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\t': sb.append("&#9;"); break;
        case '\n': sb.append("&#10;"); break;
        case '\r': sb.append("&#13;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private void write(String text) {
    try {
      out.write(text);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
