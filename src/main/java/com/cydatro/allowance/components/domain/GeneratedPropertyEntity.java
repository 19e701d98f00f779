package com.cydatro.allowance.components.domain;

import com.cydatro.allowance.components.hci.AllowancePropertyIntroducerComponentModel;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Describes one generated property: its name, a type code (0 number, 2 date; any other code is
 * rejected when computing), the operator that folds the per-allowance values, and the origin
 * property.
 */
public class GeneratedPropertyEntity {

    private final String name;
	private final PropertyGlobalContext.GlobalPropertyDescription generatedPropDesc;
	private final int type;
    private final AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator operator;
    private final String origin;

    public GeneratedPropertyEntity(String name, int type, AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator operator, String origin) {
        this.name = name;
        this.type = type;
        this.operator = operator;
        this.origin = origin;
        // The description is looked up once here, by short name in the COMPUTED category, and is
        // not looked up again later.
        this.generatedPropDesc = PropertyGlobalContext.getGlobalPropertyDescriptionFromShortName(name, DetailCategory.COMPUTED);
    }    
    
    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator getOperator() {
        return operator;
    }

    public String getOrigin() {
        return origin;
    }

	/**
	 * Compute the final value of the generated property
	 * 
	 * @param values : list of the values of the origin property that have been computed for each allowance. The list
	 *               can be empty, in which case the defaultValue is returned (zero for a number sum).
	 *               Values are expected to be of a type corresponding to the generated property type
	 * @param defaultValue : the value to be returned in case there was nothing to be computed
	 *                       Value are expected to be of a type corresponding to the generated property type
	 */
	@SuppressWarnings("null")
    public Object getGeneratedPropertyValue(List<Object> values, Object defaultValue) {
		// With no values, only a number SUM yields zero; GREATEST, LOWEST and every date operator
		// return defaultValue unchanged.
		if (Utilities.isEmpty(values)) {
		    // There is no values to compute
		    if (this.getType() == 0 && this.operator == AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator.SUM) {
		        // Sum is the only operator returning 0 if there is nothing to sum
		        return BigDecimal.ZERO;
		    } else {
		        return defaultValue;
		    }
		}
		
		// There are values to compute
		switch (this.getType()) {
		case 0:
		    try {
		        switch (this.operator) {
		        case SUM :
		            BigDecimal sum = BigDecimal.ZERO;
		            for (Object o : values) {
		                // The result keeps the scale BigDecimal.add gives, so 1.5 + 2 + 0.25
		                // returns 3.75.
		                sum = sum.add((BigDecimal) o);
		            }
		            return sum;

		        case GREATEST :
		            // After the ascending sort the last index holds the maximum; for 3 values,
		            // index 2.
		            return sortThenGet(values, values.size() - 1);
		            
		        case LOWEST :
		            return sortThenGet(values, 0);
		        
		        default :
		            // Unknown generated property operator
		            throw new IllegalArgumentException("Generated type can only be of type Number or Date");
		        }
		    } catch (ArrayStoreException ase) {
		        // toArray in sortThenGet raises ArrayStoreException when an element is not a
		        // BigDecimal; it is reported here as an argument error.
		        throw new IllegalArgumentException("Values are not all of type BigDecimal as expected");
		    }
		    
		case 2:
		    try {
		        // toArray raises ArrayStoreException for a non-Date element. The list view sorts
		        // dateArray in place. Any operator other than GREATEST, SUM included, yields the
		        // earliest date.
		        Date[] dateArray = values.toArray(new Date[0]);
	            Collections.sort(Arrays.asList(dateArray));
		        return this.operator == AllowancePropertyIntroducerComponentModel.GeneratedPropertyOperator.GREATEST  
		                ? dateArray[values.size() - 1]
		                : dateArray[0];
		    } catch (ArrayStoreException ase) {
		        throw new IllegalArgumentException("Values are not all of type Date as expected");
		    }
		 
		// Type 1 (string) and any other code cannot be aggregated.
		default :
		    // Unknown generated property type
            throw new IllegalArgumentException("Generated type can only be of type Number or Date");
		}
		
	}

    /**
     * Sort the list and return the object in the sorted list at the given position
     * @pre : the value of type are assumed to be all number (BigDecimal)
     * @param values : the values list to be sorted
     * @param position : the position to get in the list after the values were sorted
     * @return : the object at the position in the list
     */
    private Object sortThenGet(List<Object> values, int position) {
        BigDecimal[] numberArray = values.toArray(new BigDecimal[0]);
        // Ordering uses compareTo, so 2.0 and 2.00 tie; the sort is stable, so the one that comes
        // first in the input stays first, and it keeps its own scale. Example: [3, 1, 2] becomes
        // [1, 2, 3].
        Arrays.sort(numberArray);
        return numberArray[position];
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("GeneratedProperty[");
        final char COLON = ':';
        result.append(this.getName());
        result.append(COLON);
        result.append(getTypeValue(this.getType()));
        result.append(COLON);
        result.append(this.getOperator().getPrettyName());
        result.append(COLON);
        result.append(this.getOrigin());
        result.append(']');
        return result.toString();
    }
    
    public PropertyGlobalContext.GlobalPropertyDescription getGeneratedPropertyDescription() {
        return generatedPropDesc;
    }

    
    
    /**
     * Gives the textual name of a property type (0 number, 1 string, 2 date)
     */
    private static String getTypeValue(int type) {
        // Codes other than 0, 1 and 2 print as "string".
        switch (type) {
        case 0:
            return "number";
        case 1:
            return "string";
        case 2:
            return "date";
        }
        return "string";
    }
}
