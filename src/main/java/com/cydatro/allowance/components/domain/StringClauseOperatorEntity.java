/*
 * Wraps one string clause operator behind the shared clause operator interface, forwarding its
 * display name and id to the wrapped operator and evaluating it in accept. A tested value is
 * matched against a reference value with case-sensitive String methods. Null on either side gives
 * false, and a value that is not a String gives IllegalArgumentException.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel;

/**
 * Entity for string clause operators of allowance property introducer
 * 
 */
public class StringClauseOperatorEntity implements IClauseOperatorEntity {

    private AllowancePropertyIntroducerComponentModel.StringClauseOperator operator;

    public StringClauseOperatorEntity(AllowancePropertyIntroducerComponentModel.StringClauseOperator operator) {
        super();
        this.operator = operator;
    }

    /* (non-Javadoc)
     * @see com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.IClauseOperator#getPrettyName()
     */
    @Override
    public String getPrettyName() {
        return operator.getPrettyName();
    }

    /* (non-Javadoc)
     * @see com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.IClauseOperator#getId()
     */
    @Override
    public int getId() {
        return operator.getId();
    }

    /* (non-Javadoc)
     * @see com.cydatro.allowance.components.domain.IClauseOperatorEntity#accept(java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean accept(Object objectValue, Object objectReferenceValue) {
        // Nulls are rejected before the casts, so the String methods below are never called on
        // null.
        if (objectValue == null || objectReferenceValue == null) {
            return false;
        }
        try {
            String value = (String) objectValue;
            String referenceValue = (String) objectReferenceValue;
            switch (operator) {
                
            case CONTAINS:
                // For example, value "ABC" with reference "BC" is true for CONTAINS and ENDS_WITH
                // but false for STARTS_WITH.
                return value.contains(referenceValue);
    
            case STARTS_WITH:
                return value.startsWith(referenceValue);
    
            case ENDS_WITH:
                return value.endsWith(referenceValue);
    
            // The match is case-sensitive, so "abc" does not equal "ABC".
            case EQUALS:
                return value.equals(referenceValue);

            // Any operator constant not listed above never accepts a value.
            default:
                // Unknown string allowance clause type
                return false;
            }
        } catch (ClassCastException cce) {
            // A value of the wrong type on either side ends here, so the caller gets an
            // IllegalArgumentException instead of a ClassCastException.
            throw new IllegalArgumentException("value and referenceValue of a StringClauseOperator must be String");
        }
    }

    /* (non-Javadoc)
     * @see com.cydatro.allowance.components.domain.IClauseOperatorEntity#getOperator()
     */
    @Override
    public AllowancePropertyIntroducerComponentModel.IClauseOperator getOperator() {
        return this.operator;
    }

}
