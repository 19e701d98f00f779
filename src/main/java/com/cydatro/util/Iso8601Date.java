package com.cydatro.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates written yyyy-MM-dd'T'HH:mm:ss, in the default time zone.
 */
public final class Iso8601Date {

  private Iso8601Date() {
  }

  /**
   * @return the date, or null when the text is not of that form.
   */
  public static Date parse(String text) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    format.setLenient(false);
    ParsePosition position = new ParsePosition(0);
    Date date = format.parse(text, position);
    return position.getIndex() == text.length() ? date : null;
  }
}
