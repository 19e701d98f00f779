/*
 * Checks XMLOutputter's text output, its rejection of an end tag that does not match the open one,
 * and the round trip of date text through XMLUtils.
 */
package com.cydatro.hci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class XMLOutputterTest {

  @Test
  void writesAttributesEscapedAndLeavesNullOut() {
    StringWriter text = new StringWriter();
    XMLOutputter out = new XMLOutputter(text);
    out.startTag("a");
    out.addAttribute("absent", null);
    out.addDecimalAttribute("noAmount", null);
    out.addAttribute("empty", "");
    out.addAttribute("text", "x&<>\"\t\ny");
    out.addDecimalAttribute("amount", new BigDecimal("1.50"));
    out.startTag("b");
    out.endTag("b");
    out.endTag("a");
    // Null attributes are omitted, empty ones are kept, and &, <, >, the quote, tab and newline
    // are escaped. An element with no children closes itself, children are indented by two spaces,
    // and no newline follows the last tag.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<a empty=\"\" text=\"x&amp;&lt;&gt;&quot;&#9;&#10;y\" amount=\"1.50\">\n"
        + "  <b/>\n"
        + "</a>", text.toString());
  }

  @Test
  void closesOnlyTheOpenTag() {
    XMLOutputter out = new XMLOutputter(new StringWriter());
    out.startTag("a");
    assertThrows(IllegalStateException.class, () -> out.endTag("b"));
  }

  @Test
  void dateTextIsReadBackToTheMillisecond() {
    Date date = new Date(1700000000123L);
    // The 123 milliseconds survive formatting and parsing; unparsable text gives null.
    assertEquals(date, XMLUtils.parseDate(XMLUtils.formatDateTime(date)));
    assertEquals(null, XMLUtils.parseDate("not a date"));
  }
}
