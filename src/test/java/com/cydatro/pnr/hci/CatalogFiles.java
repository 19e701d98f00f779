/*
 * Loads catalog XML text from the classpath under /catalog and decodes it with the default catalog
 * mappings. read chains text and decode, and decode also serves inline XML.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLDecoder;
import com.cydatro.hci.XMLMarshallable;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the catalog documents of the tests, under src/test/resources/catalog.
 */
public final class CatalogFiles {

  private CatalogFiles() {
  }

  public static String text(String name) throws IOException {
    try (InputStream in = CatalogFiles.class.getResourceAsStream("/catalog/" + name)) {
      // Reads the bytes as UTF-8 and trims surrounding whitespace such as a final newline. A
      // missing resource leaves in null, so readAllBytes throws NullPointerException.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }
  }

  @SuppressWarnings("unchecked")
  public static <T extends XMLMarshallable> T read(String name) throws Exception {
    // The unchecked cast moves the type check to the caller's assignment.
    return (T) decode(text(name));
  }

  public static XMLMarshallable decode(String xml) throws Exception {
    return new XMLDecoder(CatalogXMLMapping.getDefaultMappings()).decode(new StringReader(xml));
  }
}
