// Stand-in for the catalog editor, written from its callers: the shared catalog objects.
package com.cydatro.catalog;

import com.cydatro.pnr.hci.SharedObjectsRetriever;
import com.cydatro.util.map.InputItemClass;

import java.util.Arrays;
import java.util.List;

/**
 * Finds the catalog item classes it was given (refill item classes, allowance event classes) by
 * class and id.
 */
public class CatalogObjectsRetriever implements SharedObjectsRetriever {

  private final List<InputItemClass> objects;

  public CatalogObjectsRetriever(InputItemClass... objects) {
    this.objects = Arrays.asList(objects);
  }

  /**
   * @return the first object of that class whose id is the code, or null; everything is in
   *         memory, so the cache flag changes nothing.
   */
  public <T> T getSpecifiedObject(Class<T> objectClass, String code, boolean useCache) {
    for (InputItemClass object : objects) {
      if (objectClass.isInstance(object) && object.getId().equals(code)) {
        return objectClass.cast(object);
      }
    }
    return null;
  }

  public <T> T getSpecifiedObject(Class<T> objectClass, String code, String owner, boolean useCache) {
    throw new UnsupportedOperationException();
  }

  public String getOwner() {
    throw new UnsupportedOperationException();
  }

  public <T> List<String> getAllCodes(Class<T> objectClass) {
    throw new UnsupportedOperationException();
  }

  public <T> List<?> getAllObjectCodes(Class<T> objectClass) {
    throw new UnsupportedOperationException();
  }
}
