package com.cydatro.pnr.hci;

/**
 * <code>ICatalogObject</code> defines the interface of catalog objects.
 * 
 */
public interface ICatalogObject {

	/**
	 * Gets the owner of the catalog object
	 * @return the owner identifier of the catalog object.
	 */
	public String getOwner();

}
