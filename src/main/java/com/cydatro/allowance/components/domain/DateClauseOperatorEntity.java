/*
 * Wraps one date operator constant and applies it to two dates, with the allowance value as the
 * left side and the reference as the right. The pretty name, id and constant come straight from
 * the wrapped operator.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.DateClauseOperator;
import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.IClauseOperator;

import java.util.Date;

public class DateClauseOperatorEntity implements IClauseOperatorEntity {
    private DateClauseOperator operator;
    
    public DateClauseOperatorEntity(DateClauseOperator operator) {
        this.operator = operator;
    }
    
    @Override
    public String getPrettyName() {
        return operator.getPrettyName();
    }
    
    @Override
    public int getId() {
        return operator.getId();
    }
    
    /**
     * Null on either side is a non-match, which covers a missing allowance value or context
     * property. Example: AFTER with value 10 Mar and reference 1 Mar gives a positive compareTo,
     * so it returns true.
     */
    @Override
    public boolean accept(Object objectValue,Object objectReferenceValue) {
        if (objectValue == null || objectReferenceValue == null)
        	return false;
        
        try {
            Date value = (Date)objectValue;
            Date referenceValue = (Date)objectReferenceValue;
            switch (operator){
            case EQUALS : return value.compareTo(referenceValue) == 0;
            case AFTER : return value.compareTo(referenceValue) > 0;
            case AFTER_OR_EQUALS : return value.compareTo(referenceValue) >= 0;
            case BEFORE : return value.compareTo(referenceValue) < 0;
            case BEFORE_OR_EQUALS : return value.compareTo(referenceValue) <= 0;
            default : return false;
            }
        } catch (ClassCastException cce) {
            // A non-Date argument is reported as an IllegalArgumentException instead of the cast
            // failure.
            throw new IllegalArgumentException("value and referenceValue of a DateClauseOperator must be Date");
        }
    }
    
    @Override
    public IClauseOperator getOperator(){
    	return operator;
    }

}
