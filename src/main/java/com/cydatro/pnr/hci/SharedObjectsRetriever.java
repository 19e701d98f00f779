/*
 * Lists the codes of shared objects by class and fetches one by class and code, optionally for a
 * named owner, with caching chosen per call.
 */
package com.cydatro.pnr.hci;

import java.util.List;

public interface SharedObjectsRetriever {
    public String getOwner();
    
    public <T> List<String> getAllCodes(Class<T> objectClass);
    
    public <T> List<?> getAllObjectCodes(Class<T> objectClass);

    public <T> T getSpecifiedObject(Class<T> objectClass, String code, boolean useCache);

    public <T> T getSpecifiedObject(Class<T> objectClass, String code, String owner, boolean useCache);
}
