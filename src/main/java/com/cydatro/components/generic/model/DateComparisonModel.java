/*
 * Holds the settings of a date comparison component with a true child and a false child. The date
 * property under test is compared through one of the Operator constants. It is compared either
 * with a reference date, given as a property name or as a fixed Date, or, for HAS_SAME, with
 * explicit week day, position, month and year fields. In those fields UNSET means the field is not
 * used and USE_REFERENCE_DATE takes it from the reference date property. checkValidity decides
 * which combinations are allowed, addChild reads the settings from named property elements, and
 * marshal writes them back under the type dateComparison. The operator field is assigned only
 * through setOperator, which replaces null by HAS_SAME, so marshal can call getName on it.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.util.IIdentifiable;
import com.cydatro.util.Identifiables;
import com.cydatro.util.UnknownIdentifiableException;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.Date;

public class DateComparisonModel extends RateComponentModel {

    private String propertyName;

    private Operator operator;

    private String referenceDatePropertyName;

    private Date referenceDate;

    private int weekDay;

    private int position;

    private int month;

    private int year;
    
    public static int TRUE_INDEX = 0;

    public static int FALSE_INDEX = 1;
    
    /**
     * Marker for a date part that is not used. The default constructor sets all four parts to it,
     * and operators other than HAS_SAME require every part to hold it.
     */
    public static int UNSET = -1;
    
    /**
     * Marker for a date part taken from the reference date property. checkValidity accepts it only
     * with HAS_SAME, because the other operators require UNSET.
     */
    public static int USE_REFERENCE_DATE = -2;

    /**
     * Operators with a name, used to read and write XML, and a numerical id. addChild looks them
     * up by name through Identifiables.
     */
    public static enum Operator implements IIdentifiable {
        HAS_SAME("hasTheSame", 0),
        IS_EQUAL("isEqual", 1),
        IS_AFTER("isAfter", 2),
        IS_STRICTLY_AFTER("isStrictlyAfter", 3),
        IS_BEFORE("isBefore", 4),
        IS_STRICTLY_BEFORE("isStrictlyBefore", 5);

        private String name;
        
        private int numericalId;

        private Operator(String name, int numericalId) {
            this.name = name;
            this.numericalId = numericalId;
        }

        /* (non-Javadoc)
         * @see com.cydatro.util.IIdentifiable#getName()
         */
        public String getName() {
            return name;
        }
        
        public int getNumericalId() {
            return numericalId;
        }

    }

    /**
     * Used whenever setOperator receives null, including when the operator name in the XML cannot
     * be resolved.
     */
    public static final Operator DEFAULT_OPERATOR = Operator.HAS_SAME;

    public DateComparisonModel() {
        // Leaves the property name null and every date part UNSET. Through the chained
        // constructors it also leaves the reference date fields null and the operator at
        // DEFAULT_OPERATOR.
        this(null, UNSET, UNSET, UNSET, UNSET);
    }

    public DateComparisonModel(String propertyName, int wd, int pos, int mon, int y) {
        this(propertyName, null, null, null, wd, pos, mon, y);
    }

    public DateComparisonModel(String propertyName, Operator operator,
            String referenceDatePropertyName, Date referenceDate, int wd, int pos, int mon, int y) {
        this.propertyName = propertyName;
        // Goes through setOperator so that a null operator passed here becomes DEFAULT_OPERATOR.
        setOperator(operator);
        this.referenceDatePropertyName = referenceDatePropertyName;
        this.referenceDate = referenceDate;
        this.weekDay = wd;
        this.position = pos;
        this.month = mon;
        this.year = y;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        if (operator == null) {
            this.operator = DEFAULT_OPERATOR;
        } else {
            this.operator = operator;
        }
    }

    public String getReferenceDatePropertyName() {
        return referenceDatePropertyName;
    }

    public void setReferenceDatePropertyName(String referenceDatePropertyName) {
        this.referenceDatePropertyName = referenceDatePropertyName;
    }

    public Date getReferenceDate() {
        return referenceDate;
    }

    public void setReferenceDate(Date referenceDate) {
        this.referenceDate = referenceDate;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int wd) {
        this.weekDay = wd;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int p) {
        this.position = p;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int m) {
        this.month = m;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int y) {
        this.year = y;
    }

    public int getMaxChildCount() {
        return 2;
    }

    public boolean checkValidity() {
        if (getName() == null || getName().equals("")) {
            return false;
        }
        if (parent == null) {
            return false;
        }
        RatingContextDescription context = parent.getContext(this);
        // The compared property and any reference date property are checked with code 2, while the
        // numeric operands in ComparisonModel and CounterUpdateModel use 0.
        if (propertyName == null || propertyName.equals("")
                || !context.isPropertyValid(propertyName, 2)) {
            return false;
        }
        if (operator == null) {
            return false;

        } else if (!Utilities.isEmpty(referenceDatePropertyName, false)
                && !context.isPropertyValid(referenceDatePropertyName, 2)) {
            return false;
        }
        if (!Utilities.isEmpty(referenceDatePropertyName, false)
                && referenceDate != null) {
            // Only one of the two should be set
            return false;
        }
        // Example: IS_AFTER with a fixed referenceDate and all four parts UNSET passes, but the
        // same settings with month 3 fail.
        if (operator != Operator.HAS_SAME) {
            // Reference date property name/reference date must be set
            if (Utilities.isEmpty(referenceDatePropertyName, false)
                    && referenceDate == null) {
                return false;
            }
            // Day/month/year must be left default
            if (weekDay != UNSET || position != UNSET || month != UNSET
                    || year != UNSET) {
                return false;
            }
        } else {
            // Day/month/year must be set
            if (weekDay == UNSET && position == UNSET && month == UNSET
                    && year == UNSET) {
                return false;
            }
            // With a reference date property, at least one part must be USE_REFERENCE_DATE. Month
            // -2 with the other parts UNSET passes, but month 3 alone fails because no part draws
            // on the reference property.
            if (!Utilities.isEmpty(referenceDatePropertyName, false) && ((weekDay != USE_REFERENCE_DATE)
                    && (position != USE_REFERENCE_DATE)
                    && (month != USE_REFERENCE_DATE)
                    && (year != USE_REFERENCE_DATE))) {
                return false;
            }
            // A fixed reference date is never allowed with HAS_SAME, whatever the parts hold.
            if (referenceDate != null) {
                return false;
            }
        }
        // Both branch slots must be filled before either is validated recursively.
        if (getChildAt(FALSE_INDEX) == null || getChildAt(TRUE_INDEX) == null) {
            return false;
        }
        return getChildAt(FALSE_INDEX).checkValidity()
                && getChildAt(TRUE_INDEX).checkValidity();
    }

    public void addChild(String tagName, XMLMarshallable child) {
        if ("property".equals(tagName)) {
            ComponentProperty prop = (ComponentProperty) child;
            if ("propertyName".equals(prop.getName())) {
                propertyName = ComponentProperty.translate(prop
                        .getStringValue());
            } else if ("operator".equals(prop.getName())) {
                // HAS_SAME is also passed to getByName as its third argument. If the lookup throws
                // UnknownIdentifiableException, the result is still HAS_SAME, because setOperator
                // turns null into the default.
                try {
                    setOperator((Operator) Identifiables.getByName(prop.getStringValue(),
                            Operator.values(), Operator.HAS_SAME));
                } catch (UnknownIdentifiableException e) {
                    setOperator(null);
                }
            } else if ("referenceDatePropertyName".equals(prop.getName())) {
                // Unlike the other name properties, this one is stored as read, without
                // ComponentProperty.translate.
                referenceDatePropertyName = prop.getStringValue();
            } else if ("referenceDate".equals(prop.getName())) {
                referenceDate = prop.getDateValue();
            } else if ("weekDay".equals(prop.getName())) {
                weekDay = prop.getDecimalValue().intValue();
            } else if ("position".equals(prop.getName())) {
                position = prop.getDecimalValue().intValue();
            } else if ("month".equals(prop.getName())) {
                month = prop.getDecimalValue().intValue();
            } else if ("year".equals(prop.getName())) {
                year = prop.getDecimalValue().intValue();
            }
        } else {
            super.addChild(tagName, child);
        }
    }

    public void marshal(XMLOutputter output) {
        output.startTag("component");
        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "dateComparison");
        ComponentProperty.marshal(output, "propertyName", propertyName);
        // operator cannot be null here, because every assignment to it goes through setOperator.
        ComponentProperty.marshal(output, "operator", operator.getName());
        ComponentProperty.marshal(output, "referenceDatePropertyName",
                referenceDatePropertyName);
        ComponentProperty.marshal(output, "referenceDate", referenceDate);
        // UNSET and USE_REFERENCE_DATE are written as -1 and -2 and read back unchanged by
        // intValue in addChild.
        ComponentProperty.marshal(output, "weekDay", BigDecimal
                .valueOf(weekDay));
        ComponentProperty.marshal(output, "position", BigDecimal
                .valueOf(position));
        ComponentProperty.marshal(output, "month", BigDecimal.valueOf(month));
        ComponentProperty.marshal(output, "year", BigDecimal.valueOf(year));
        marshallChildren(output);
        output.endTag("component");
    }

    static final long serialVersionUID = -7143491931762948723L;
}
