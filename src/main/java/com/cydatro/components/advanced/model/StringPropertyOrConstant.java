package com.cydatro.components.advanced.model;

import com.cydatro.pnr.domain.PropertyGlobalContext;

/**
 * A class that can hold a value that is a String, and which can be either another property name,
 * or a constant string.
 */
public class StringPropertyOrConstant {

    //
    // Creation
    //

    /**
     * Must not be used. Use a static creator instead (constant or property).
     */
    protected StringPropertyOrConstant() {
        // Starts in constant mode with a null string, and no property id is looked up.
        super();
    }

    /**
     * @return an instance of {@link StringPropertyOrConstant}
     * which correctly holds the provided value as a constant.
     */
    public static StringPropertyOrConstant createConstant(final String constantValue) {
        StringPropertyOrConstant res = new StringPropertyOrConstant();
        // The mode must be set before the value, because each setter throws IllegalStateException
        // when the mode does not match.
        res.setProperty(false);
        res.setConstantValue(constantValue);
        return res;
    }

    /**
     * @return an instance of {@link StringPropertyOrConstant}
     * which correctly holds the provided value as a property name of type String.
     */
    public static StringPropertyOrConstant createProperty(final String propertyName) {
        StringPropertyOrConstant res = new StringPropertyOrConstant();
        // Switching to property mode first is required; setPropertyName would throw in the initial
        // constant mode.
        res.setProperty(true);
        res.setPropertyName(propertyName);
        return res;
    }

    ///
    /// Property name
    ///

    public void setPropertyName(final String propertyName) {
        checkIsProperty(true);
        this.stringValue = propertyName;
        // The property id is looked up only here, each time the name is set, and getPropertyNameId
        // returns that stored result.
        this.propertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
    }

    /**
     * @return the value of the stored property name.
     * @throws IllegalStateException if {@link #isProperty} is false.
     */
    public String getPropertyName() {
        checkIsProperty(true);
        return this.stringValue;
    }

    public PropertyGlobalContext.GlobalPropertyDescription getPropertyNameId() {
        checkIsProperty(true);
        return propertyNameId;
    }

    ///
    /// Constant value
    ///

    /**
     * @throws IllegalStateException if {@link #isProperty} is true.
     */
    public void setConstantValue(final String constantValue) {
        checkIsProperty(false);
        this.stringValue = constantValue;
    }

    /**
     * @return the value of the stored constant string.
     * @throws IllegalStateException if {@link #isProperty} is true.
     */
    public String getConstantValue() {
        checkIsProperty(false);
        return this.stringValue;
    }

    ///
    /// among both
    ///

    /**
     * Sets the type of the value that will be stored.
     * @param isProperty true for a property name, false for a constant string.
     */
    public void setProperty(boolean isProperty) {
        // Selecting the mode already in place clears the stored string. Switching to the other
        // mode keeps it, although the getter for the new mode will then return it.
        if (this.isProperty == isProperty) {
            // may be a reinitialisation
            this.stringValue = null;
        }
        this.isProperty = isProperty;
    }

    /**
     * @return true if the currently stored string is a property name, false if it is a constant.
     * Initially false.
     */
    public boolean isProperty() {
        return isProperty;
    }

    ///
    /// PROTECTED / PRIVATE STUFF
    ///

    /**
     * @param checkIsPropertyState the state to be checked.
     * @throws IllegalStateException if {@link #isProperty} has not the state as provided.
     */
    private void checkIsProperty(final boolean checkIsPropertyState) {
        // Guards every getter and setter, so a value is only read or written through the accessor
        // matching the current mode.
        if (this.isProperty != checkIsPropertyState) {
            throw new IllegalStateException("the field named 'isProperty' of class "
                                            + StringPropertyOrConstant.class.getSimpleName()
                                            + " must be "
                                            + checkIsPropertyState
                                            + " but it is "
                                            + this.isProperty);
        }
    }

    /**
     * the stored value
     */
    private String stringValue;

    /**
     * Full Property name id if the value stored is a property.
     * Set together with the property name.
     */
    private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;

    /**
     * true if {@link #stringValue} is a property name, false if it contains a constant string value.
     */
    private boolean isProperty = false;
}
