package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel;

/**
 * Interface representing the Clause Operator hierarchy which has two implementations
 * {@link NumberClauseOperatorEntity} and {@link StringClauseOperatorEntity}
 * 
 */
public interface IClauseOperatorEntity extends AllowancePropertyIntroducerComponentModel.IClauseOperator {

    /**
     * Gives the operator of the {@link AllowancePropertyIntroducerComponentModel.IClauseOperator}
     * @return operator
     */
    AllowancePropertyIntroducerComponentModel.IClauseOperator getOperator();
    
    /**
     * Indicates whether the given reference value matches with this operator or not
     * @param objectValue : the value being tested to still fullfil the clause
     * @param objectReferenceValue
     * @return true if the 2 given values are linked by the operator, false otherwise
     * @pre non-null values must be of the type expected by the operator
     */
    public boolean accept(Object objectValue, Object objectReferenceValue);

}
