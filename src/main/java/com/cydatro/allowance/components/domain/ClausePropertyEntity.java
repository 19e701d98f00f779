/*
 * Evaluates one clause that compares a value taken from an allowance with a reference value. The
 * name picks the allowance value: "a.a" the validity start, "a.e" the end, "a.i" the id as a
 * BigDecimal, a "p." prefix a parameter and a "c." prefix a counter. The reference is the stored
 * literal, or, when isReference is true, the rating context property named by the value. The
 * integer type (0 number, 2 date, anything else string) selects which operator entity does the
 * comparison.
 */
package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.DateClauseOperator;
import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.IClauseOperator;
import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.NumberClauseOperator;
import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel.StringClauseOperator;
import com.cydatro.allowance.domain.AllowanceCounter;
import com.cydatro.allowance.domain.AllowanceParameter;
import com.cydatro.allowance.domain.IAllowance;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.PropertyGlobalContext.GlobalPropertyDescription;
import com.cydatro.pnr.domain.RatingContext;

import java.math.BigDecimal;

public class ClausePropertyEntity {
    
    private String name;
    private int type;
    private IClauseOperatorEntity operator;
    private Boolean isReference;
    private Object value;

    private GlobalPropertyDescription valueId;

    /**
     * A null isReference becomes false. When it is true, the value must be a String holding a full
     * property name; it is resolved once here and read from the context on each accept. The
     * operator is looked up by its id among the operator constants of this clause's type.
     */
    public ClausePropertyEntity(String name, int type, IClauseOperator operator, Boolean isReference, Object value) {
        super();
        this.name = name;
        this.type = type;
        this.operator = getClauseOperator(operator,type);
        this.isReference = isReference == null ? Boolean.FALSE : isReference;
        this.value = value;
        if (this.isReference) {
            this.valueId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName((String)value);
        }
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public IClauseOperatorEntity getOperator() {
        return operator;
    }

    /**
     * The asserts only run when assertions are enabled. A missing parameter or counter leaves val
     * null, which the operator receives unchanged; for example, the date operator treats null as
     * no match. Any other name throws IllegalArgumentException.
     */
    public boolean accept(IAllowance allo,RatingContext rc) {
        assert (rc != null) : "RatingContext must not be null";
        assert (getValue() != null) : "The clause value must not be null";
        Object val = null;
        Object referenceValue = null;
        if ("a.a".equals(name)) {
            val = allo.getValidityPeriod().getStart();
        } else if ("a.e".equals(name)) {
            val = allo.getValidityPeriod().getEnd();
        } else if ("a.i".equals(name)) {
            // The id is wrapped in a BigDecimal so that it can be compared by the number
            // operators.
            val = new BigDecimal(allo.getId());
        } else if (name.startsWith("p.")) {
            AllowanceParameter param = allo.getParameter(name.substring("p.".length()));
            if (param != null) {
                val = param.getValue();
            }
        } else if (name.startsWith("c.")) {
            AllowanceCounter counter = allo.getCounter(name.substring("c.".length()));
            if (counter != null) {
                val = counter.getValue();
            }
        } else {
            throw new IllegalArgumentException("The clause property should be a parameter prefixed by 'p.' or a counter prefixed by 'c.'");
        }
        
        if (!isReference) {
            referenceValue = getValue();
        } else {
            // A reference property is read at every call, so the clause follows the current
            // context rather than the value at construction.
            referenceValue = rc.getProperty(valueId);
        }

        return operator.accept(val,referenceValue);
    }

    @Override
    public String toString() {
        // Example output: ClauseProperty[p.limit:number:<operator pretty name>:false:10].
        StringBuilder sb = new StringBuilder();
        final char COLON = ':';
        sb.append("ClauseProperty[");
        sb.append(getName()).append(COLON);
        sb.append(getTypeValue(getType())).append(COLON);
        sb.append(getOperator().getPrettyName()).append(COLON);
        sb.append(isReferenceValue()).append(COLON);
        sb.append(getValue().toString());
        sb.append(']');
        return sb.toString();
    }
    
    public Boolean isReferenceValue() {
        return isReference;
    }

    public Object getValue() {
        return value;
    }

    private IClauseOperatorEntity getClauseOperator(IClauseOperator op,int type) {
        return getClauseOperatorFromId(op.getId(),type);
    }
    
    
    /**
     * Unknown codes print as "string", matching the string fallback in getClauseOperatorFromId.
     */
    private static String getTypeValue(int type) {
        switch (type) {
        case 0:
            return "number";
        case 1:
            return "string";
        case 2:
            return "date";
        default:
            return "string";
        }
    }
    
   /**
    * Type 0 searches the number operators, type 2 the date operators, and any other type the
    * string operators. Each call returns a new entity wrapping the first constant whose id
    * matches, or null if none matches.
    */
   public static IClauseOperatorEntity getClauseOperatorFromId(int id,int type) {
        switch (type) {
        case 0:
            for (NumberClauseOperator op : NumberClauseOperator.values()){
                if (op.getId() == id) {
                    return new NumberClauseOperatorEntity(op);
                }
            }
            break;
        case 2:
            for (DateClauseOperator op : DateClauseOperator.values()){
                if (op.getId() == id) {
                    return new DateClauseOperatorEntity(op);
                }
            }
            break;
        default:
            //default is string
            for (StringClauseOperator op : StringClauseOperator.values()){
                if (op.getId() == id) {
                    return new StringClauseOperatorEntity(op);
                }
            }
            break;
        }
        return null;
    }
}
