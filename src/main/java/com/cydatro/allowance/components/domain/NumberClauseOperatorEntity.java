/*
 * Wraps one number clause operator so it can be used through the shared clause operator interface,
 * forwarding its display name and id to the wrapped operator and evaluating it in accept. The
 * accept method compares a tested value with a reference value as BigDecimal numbers. It returns
 * false when either side is null and turns a value of the wrong type into an
 * IllegalArgumentException.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel;

import java.math.BigDecimal;

/**
 * Entity for number clause operators of allowance property introducer
 * 
 */
public class NumberClauseOperatorEntity implements IClauseOperatorEntity {

    private AllowancePropertyIntroducerComponentModel.NumberClauseOperator operator;

    public NumberClauseOperatorEntity(AllowancePropertyIntroducerComponentModel.NumberClauseOperator operator) {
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
        // A null on either side means the clause cannot be met, so the method answers false
        // instead of trying the comparison.
        if (objectValue == null || objectReferenceValue == null) {
            return false;
        }
        try {
            // A failed cast here is caught below and rethrown as IllegalArgumentException, so
            // callers see one exception type for wrongly typed values.
            BigDecimal value = (BigDecimal) objectValue;
            BigDecimal referenceValue = (BigDecimal) objectReferenceValue;
            switch (operator) {
            case GREATER_THAN:
                // For example, value 5 and reference 3 give compareTo 1, so GREATER_THAN is true
                // and LOWER_THAN is false.
                return value.compareTo(referenceValue) > 0;

            case GREATER_THAN_OR_EQUAL_TO:
                return value.compareTo(referenceValue) >= 0;

            // compareTo is used instead of equals because BigDecimal.equals treats 2.0 and 2.00 as
            // different, while compareTo returns 0 for them.
            case EQUALS:
                return value.compareTo(referenceValue) == 0;

            case LOWER_THAN_OR_EQUAL_TO:
                return value.compareTo(referenceValue) <= 0;

            case LOWER_THAN:
                return value.compareTo(referenceValue) < 0;

            // Any operator constant not listed above never accepts a value.
            default:
                // Unknown number allowance clause type
                return false;
            }
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("value and referenceValue of a NumberClauseOperator must be BigDecimal");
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
