package com.cydatro.hci;

import java.io.StringWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The XML text of objects, and the date-time text of the XML files and of the rating messages.
 */
public final class XMLUtils {

  /**
   * The form written; the reader also takes it without milliseconds, without offset, or date only.
   */
  private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

  private static final String[] READ_PATTERNS = {
    DATE_TIME_PATTERN, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
    "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

  private XMLUtils() {
  }

  /**
   * @return the XML text of an object, as its marshal method writes it.
   */
  public static String toXML(XMLMarshallable object) {
    StringWriter text = new StringWriter();
    object.marshal(new XMLOutputter(text));
    return text.toString();
  }

  /**
   * @return the date in UTC, so that the text of a catalog does not depend on the local zone.
   */
  public static String formatDateTime(Date date) {
    SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  /**
   * @return the date, in the default time zone when the text has no offset; null for bad text.
   */
  public static Date parseDate(String text) {
    String trimmed = text.trim();
    for (String pattern : READ_PATTERNS) {
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      format.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(trimmed, position);
      if (date != null && position.getIndex() == trimmed.length()) {
        return date;
      }
    }
    return null;
  }
}
