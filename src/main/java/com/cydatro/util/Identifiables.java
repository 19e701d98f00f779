package com.cydatro.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Lookups in sets of identifiables.
 */
public final class Identifiables {

  private Identifiables() {
  }

  /**
   * @return the candidate named name, or defaultValue when name is null.
   * @throws UnknownIdentifiableException when no candidate bears that name
   */
  public static IIdentifiable getByName(String name, IIdentifiable[] candidates,
      IIdentifiable defaultValue) throws UnknownIdentifiableException {
    if (name == null) {
      return defaultValue;
    }
    for (IIdentifiable candidate : candidates) {
      if (name.equals(candidate.getName())) {
        return candidate;
      }
    }
    throw new UnknownIdentifiableException("Unknown identifiable: " + name);
  }

  /**
   * @return true when no element is null and names, all set, and numerical ids are unique.
   */
  public static boolean isValid(IIdentifiable[] set) {
    Set<String> names = new HashSet<>();
    Set<Integer> ids = new HashSet<>();
    for (IIdentifiable element : set) {
      if (element == null || element.getName() == null || !names.add(element.getName())
          || !ids.add(element.getNumericalId())) {
        return false;
      }
    }
    return true;
  }
}
