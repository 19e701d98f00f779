package com.cydatro.error.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message patterns of one error module, keyed by the five-digit code (00001). It is loaded on
 * first use, and a missing bundle or key gives no pattern rather than an exception.
 */
public class ErrorResourceBundle {

  private final String baseName;
  private ResourceBundle bundle;

  public ErrorResourceBundle(String baseName) {
    this.baseName = baseName;
  }

  /**
   * @return the pattern of that code, or null when there is none.
   */
  public synchronized String getPattern(int code) {
    try {
      if (bundle == null) {
        bundle = ResourceBundle.getBundle(baseName);
      }
      return bundle.getString(String.format("%05d", code));
    } catch (MissingResourceException e) {
      return null;
    }
  }
}
