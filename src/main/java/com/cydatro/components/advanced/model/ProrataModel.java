package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;
import com.cydatro.pnr.hci.RecurringDateModel;

import java.math.BigDecimal;

/**
 * This class is used to represent the Prorata component. It is independent
 * from the HCI module. It provides an unmarshalling method and a marshalling
 * one.
 * Prorata component description:
 * The source property name, the generated property name and the date property
 * name are mandatory, so the user has to input those fields.
 * Datatype restrictions for the different other properties :
 * - the frequency is mandatory. It is a RecurringDateModel, marshalled in its
 * String format.
 * - roundingMode is stored as an Integer, one of ROUND_UP, ROUND_DOWN, ROUND_NEAREST.
 * - roundingUnit is stored as an Integer, one of SECONDS, MINUTES, HOURS, DAYS.
 * - roundingStep is stored as a BigDecimal. The default value is null.
 *    Forbidden value : a value less than 1
 * - roundingStepName is stored as a String. It is required when roundingStep is null.
 *    Forbidden value : ''
 * - forward is stored as a Boolean. The default value is false.
 * - fractionName is stored as a String. There is no default value.
 *    Forbidden value : ''
 * - fraction is stored as a BigDecimal. The default value is null.
 *    Forbidden value : a value less than 1
 * - fractionDefined is stored as a Boolean. The default value is false.
 *    Forbidden value : true value when fractionName = '' and fraction is null
 * - contextual components : one.
 * - birthday property is mandatory.  It is stored as a String. The default value is
 * "agreement_creation_date" in the default category. Forbidden values : ''.
 */
public class ProrataModel extends RateComponentModel {

	/**
	 * Enumeration constants to be used as the rounding unit.
	 */
    public static final int SECONDS = 0;
    public static final int MINUTES = 1;
    public static final int HOURS = 2;
    public static final int DAYS = 3;

    /**
     * Enumeration constants to be used as the rounding mode.
     */
    public static final int ROUND_UP = 0;
    public static final int ROUND_DOWN = 1;
    public static final int ROUND_NEAREST = 2;

    /**
     * The name of the property that will be given the source value to consider.
     */
    private String sourceName;

    /**
     * The name of the property that gives the referent date for the prorata.
     */
    private String dateName;

    /**
     * The frequency of the recurring used for the prorata.
     */
    private RecurringDateModel frequency;

    /**
     * The direction of the prorata computation.
     */
    private boolean forward;

    /**
     * One of the following enumeration constants: ROUND_UP, ROUND_DOWN, ROUND_NEAREST.
     */
    private int roundingMode;

    /**
     * A unit among: SECONDS, MINUTES, HOURS, DAYS
     */
    private int roundingUnit;

    /**
     * A value not less than 1.
     */
    private BigDecimal roundingStep;

    /**
     * If you do not define a roundingStep, you have to configure this property's name
     * instead.
     */
    private String roundingStepName;

    /**
     * The name of the property that gives the fraction.
     */
    private String fractionName;
    /**
     * A value not less than 1.
     */
    private BigDecimal fraction;

    /**
     * true if a fraction or a fraction property name is defined.
     */
    private boolean fractionDefined;

    /**
     * Property name that will be assigned the value computed by the prorata.
     */
    private String computedPropertyName;
    /**
     * Property name from which to get the birthday date.
     */
    private String birthdayPropertyName;

    /**
     * Only the birthday property name gets a default here. Rounding mode and unit stay at 0, which
     * is ROUND_UP and SECONDS, forward and fractionDefined stay false, and every other field stays
     * null.
     */
    public ProrataModel() {
        // Init default properties, other variables keep their default values
        // see class comment
        birthdayPropertyName = DetailCategory.DEFAULT + "agreement_creation_date";
    }

    /**
     * Values are stored as given, with no checks; checkValidity is the only place the documented
     * restrictions are tested.
     */
    public ProrataModel(String sourceName, String dateName, RecurringDateModel frequency,
    		 boolean forward, int roundingMode, int roundingUnit, BigDecimal roundingStep,
    		 String roundingStepName, String fractionName, BigDecimal fraction,
    		 boolean fractionDefined, String computedPropertyName, String birthdayName) {
    	this.sourceName = sourceName;
    	this.dateName = dateName;
    	this.frequency = frequency;
    	this.forward = forward;
    	this.roundingMode = roundingMode;
    	this.roundingUnit = roundingUnit;
    	this.roundingStep = roundingStep;
    	this.roundingStepName = roundingStepName;
    	this.fractionName = fractionName;
    	this.fraction = fraction;
    	this.fractionDefined = fractionDefined;
    	this.computedPropertyName = computedPropertyName;
    	this.birthdayPropertyName = birthdayName;
    }

    public void setSourceName(String name) {
    	this.sourceName = name;
    }

    public String getSourceName() {
    	return sourceName;
    }

    public void setDateName(String name) {
    	this.dateName = name;
    }

    public String getDateName() {
    	return dateName;
    }

    public void setFrequency(RecurringDateModel frequency) {
    	this.frequency = frequency;
    }

    public RecurringDateModel getFrequency() {
    	return frequency;
    }

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	public boolean isForward() {
		return forward;
	}

	public void setRoundingMode(int mode) {
		roundingMode = mode;
	}

	public int getRoundingMode() {
		return roundingMode;
	}

	public void setRoundingUnit(int unit) {
		roundingUnit = unit;
	}

	public int getRoundingUnit() {
		return roundingUnit;
	}

	public void setRoundingStep(BigDecimal step) {
		roundingStep = step;
	}

	public BigDecimal getRoundingStep() {
		return roundingStep;
	}

	public void setRoundingStepName(String name) {
		roundingStepName = name;
	}

	public String getRoundingStepName() {
		return roundingStepName;
	}

	public void setFractionName(String name) {
		fractionName = name;
	}

	public String getFractionName() {
		return fractionName;
	}

	public void setFraction(BigDecimal fraction) {
		this.fraction = fraction;
	}

	public BigDecimal getFraction() {
		return fraction;
	}

	public void setFractionDefined(boolean fractionDefined) {
		this.fractionDefined = fractionDefined;
	}

	public boolean isFractionDefined() {
		return fractionDefined;
	}

	public void setComputedPropertyName(String name) {
		computedPropertyName = name;
	}

	public String getBirthdayPropertyName() {
		return birthdayPropertyName;
	}

	public void setBirthdayPropertyName(String propertyName) {
		this.birthdayPropertyName = propertyName;
	}


	public String getComputedPropertyName() {
		return computedPropertyName;
	}

	/** {@inheritDoc} */
    @Override
    public int getMaxChildCount() {
        return 1;
    }

    /**
     * Checks the validity of the internal datas and of the child node.
     *
     * @return true if the internal data of this node are valid.
     */
    @Override
    public boolean checkValidity() {
        // Requires this node to be attached to a parent, because the context used for the property
        // checks comes from it.
        RatingContextDescription context = parent.getContext(this);

        // Check the source name
        if ((sourceName == null) || sourceName.equals(""))
            return false;
        // The source must be a valid property in the parent context for code 0, the same code
        // getContext declares for the generated property.
        if (!context.isPropertyValid(sourceName, 0)) {
            return false;
        }
        if ((computedPropertyName == null) || computedPropertyName.equals("")) {
            return false;
        }
        if (this.getFrequency() == null) {
        	return false;
        }

        // Check the date
        if ((dateName == null) || dateName.equals("")) {
            return false;
        }
        // The date property is checked with code 2 rather than the code 0 used for the source.
        if (!context.isPropertyValid(dateName, 2)) {
        	return false;
        }
        if ((computedPropertyName == null) || computedPropertyName.equals("")) {
            return false;
        }
        if ((birthdayPropertyName == null) || birthdayPropertyName.equals("")) {
        	return false;
        }
        // Either a constant step or a step property name is required. A constant below 1, such as
        // 0.5, fails, while 1 or 1.00 passes because compareTo ignores scale. When a constant is
        // set, roundingStepName is not looked at.
        if (this.getRoundingStep() == null) {
        	if (this.getRoundingStepName() == null || this.getRoundingStepName().equals("")) {
        		return false;
        	}
        } else if (this.getRoundingStep().compareTo(BigDecimal.valueOf(1)) < 0) {
        	return false;
        }
        // Fraction values are only checked when fractionDefined is true. Otherwise fraction and
        // fractionName are ignored even if set, so a fraction of 0 passes.
        if (this.isFractionDefined()) {
	        if (this.getFraction() == null) {
	        	if (this.getFractionName() == null || this.getFractionName().equals("")) {
	        		return false;
	        	}
	        } else if (this.getFraction().compareTo(BigDecimal.valueOf(1)) < 0) {
	        	return false;
	        }
        }

        // Checks the child node's validity
        if (this.getChildAt(0) != null) {
            if (!this.getChildAt(0).checkValidity()) {
                return false;
            }
        } else {
            // The single child allowed by getMaxChildCount is also mandatory, so a prorata with no
            // child is invalid.
            return false;
        }
        return true;
    }

    /**
     * Returns the deep rating context for a child. Overriden implementations of this method should always return a new
     * object (for example a copy of a deep cloned object). The returned object must provide the proper contextual
     * datas.
     *
     * @param child
     *            A children of the calling node.
     * @return the rating context description for this child.
     */
    @Override
    public RatingContextDescription getContext(ContextualNode child) {
        // The child sees the parent's context plus the generated property, registered under
        // COMPUTED with code 0. While the generated name is null or empty, nothing is added.
        RatingContextDescription context = parent.getContext(this);
        if ((computedPropertyName != null) && !computedPropertyName.equals("")) {
            PropertyDescriptionModel pd = new PropertyDescriptionModel(computedPropertyName, null,
                    0);
                context.setPropertyDescription(pd, DetailCategory.COMPUTED);
        }
        return context;
    }

    /** {@inheritDoc} */
    @Override
    public void addChild(String tagName, XMLMarshallable child) {
        // Unmarshalling: each property is matched by name, and unknown names are silently ignored.
        // Tags other than "property" go to the superclass.
        if ("property".equals(tagName)) {
            ComponentProperty prop = (ComponentProperty) child;
            if ("sourceProperty".equals(prop.getName())) {
                this.sourceName = prop.getStringValue();
            } else if ("generatedProperty".equals(prop.getName())) {
                this.computedPropertyName = ComponentProperty.translate(prop.getStringValue());
            } else if ("dateProperty".equals(prop.getName())) {
            	this.dateName = ComponentProperty.translate(prop.getStringValue());
            } else if ("unit".equals(prop.getName())) {
            	// Unit and rounding mode arrive as decimals. intValue truncates, so 2.7 becomes 2
            	// (HOURS), and out-of-range codes are not rejected here or in checkValidity.
            	this.roundingUnit = prop.getDecimalValue().intValue();
            } else if ("rounding".equals(prop.getName())) {
            	this.roundingMode = prop.getDecimalValue().intValue();
            } else if ("forward".equals(prop.getName())) {
            	this.forward = prop.getBooleanValue();
            } else if ("roundingStep".equals(prop.getName())) {
            	this.roundingStep= prop.getDecimalValue();
            } else if ("roundingStepName".equals(prop.getName())) {
            	this.roundingStepName = ComponentProperty.translate(prop.getStringValue());
            } else if ("fraction".equals(prop.getName())) {
            	// fractionDefined is never marshalled. It is rebuilt here from the presence of
            	// either fraction property, in whichever order they arrive.
            	this.fractionDefined = true;
            	this.fraction = prop.getDecimalValue();
            } else if ("fractionName".equals(prop.getName())) {
            	this.fractionDefined = true;
            	this.fractionName = ComponentProperty.translate(prop.getStringValue());
            } else if ("frequency".equals(prop.getName())) {
            		// Parse
            	this.frequency = RecurringDateModel.parse(prop.getStringValue());
            } else if ("birthdayPropertyName".equals(prop.getName())) {
            	// A null or empty value keeps the current name, so the constructor default
            	// survives an empty birthdayPropertyName.
            	String tmp = prop.getStringValue();
            	if (tmp != null && !"".equals(tmp)) {
            		this.birthdayPropertyName = tmp;
            	}
            }
        } else {
            super.addChild(tagName, child);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void marshal(XMLOutputter output) {
        // Open the component tag
        output.startTag("component");
        // Attributes
        output.addAttribute("name", this.name);
        output.addAttribute("description", this.description);
        output.addAttribute("type", "prorata");
        // Properties
        ComponentProperty.marshal(output, "sourceProperty", sourceName);
        ComponentProperty.marshal(output, "generatedProperty", computedPropertyName);
        ComponentProperty.marshal(output, "dateProperty", dateName);
        // Unit and mode are written as decimals so that addChild can read them back with
        // getDecimalValue.
        ComponentProperty.marshal(output, "unit", BigDecimal.valueOf(this.roundingUnit));
        ComponentProperty.marshal(output, "rounding", BigDecimal.valueOf(this.roundingMode));
        ComponentProperty.marshal(output, "forward", this.forward);
        ComponentProperty.marshal(output, "roundingStep", roundingStep);
        ComponentProperty.marshal(output, "roundingStepName", roundingStepName);
        ComponentProperty.marshal(output, "fraction", fraction);
        ComponentProperty.marshal(output, "fractionName", fractionName);
        // frequency must be non-null here, otherwise toString throws NullPointerException.
        // checkValidity rejects a null frequency, so a valid model can always be marshalled.
        ComponentProperty.marshal(output, "frequency", frequency.toString());
        ComponentProperty.marshal(output, "birthdayPropertyName", birthdayPropertyName);
        // Children
        marshallChildren(output);
        // Close the rating component tag
        output.endTag("component");
    }

}
