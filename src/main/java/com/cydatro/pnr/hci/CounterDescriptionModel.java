package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * {@link CounterDescriptionModel} describes a counter which is recorded in the
 * Balance of Model and which value can be modified by applicable actions.
 *
 *
 */
public class CounterDescriptionModel implements XMLMarshallable {

	// ----------------------------------------------------- Private attributes

	private String name;

	private String description;

	/**
	 * May be null when the value comes from the shared counter named by counterName.
	 */
	private BigDecimal initialValue;

	private String counterName;

	private boolean isTransient = false;

	// ---------------------------------------------------------- Constructors

	/**
	 * Default constructor.
	 * <p/>
	 * Properties should be set later, not passed in parameter values.
	 */
	public CounterDescriptionModel() {
		isTransient = false;
	}

	/**
	 * Constructor to use out of an activation context: activation should work
	 * with an instance created as:
	 * <p/>
	 * <code>
	 * new CounterDescriptionModel("name", "description", new BigDecimal("1000.00"));
	 * </code>
	 *
	 * @param name
	 *        Name of the counter
	 * @param description
	 *        counter description, ie: "tortilla number"
	 * @param initialValue
	 *        Initial value of the counter. This variable may be inherited from
	 *        parent models: in this case, initialValue should be null, the name
	 *          of the counter to check the value from should be provide by
	 *        counterName.
	 */
	public CounterDescriptionModel(String name, String description, BigDecimal initialValue) {
		this.name = name;
		this.description = description;
		this.initialValue = initialValue;
		this.isTransient = false;
	}

	/**
	 * Constructor to use out of an activation context.
	 *
	 * @param name
	 * @param description
	 * @param initialValue
	 *        Initial value of the counter. This variable may be inherited from
	 *        parent models: in this case, initialValue should be null, the name
	 *          of the counter to check the value from should be provide by
	 *        counterName.
	 * @param isTransient
	 */
	public CounterDescriptionModel(String name, String description, BigDecimal initialValue, boolean isTransient) {
		this.name = name;
		this.description = description;
		this.initialValue = initialValue;
		this.isTransient = isTransient;
	}

	/**
	 * Constructor to use out of an activation context.
	 *
	 * @param name
	 * @param description
	 * @param initialValue
	 *        Initial value of the counter. This variable may be inherited from
	 *        parent models: in this case, initialValue should be null, the name
	 *          of the counter to check the value from should be provide by
	 *        counterName.
	 * @param counterName
	 */
	public CounterDescriptionModel(String name, String description, BigDecimal initialValue, String counterName) {
		this.name = name;
		this.initialValue = initialValue;
		this.description = description;
		this.counterName = counterName;
		this.isTransient = false;
	}

	/**
	 * Constructor to use out of an activation context.
	 *
	 * @param name
	 * @param description
	 * @param initialValue
	 *        Initial value of the counter. This variable may be inherited from
	 *        parent models: in this case, initialValue should be null, the name
	 *          of the counter to check the value from should be provide by
	 *        counterName.
	 * @param counterName
	 * @param isTransient
	 */
	public CounterDescriptionModel(String name, String description, BigDecimal initialValue, String counterName,
			boolean isTransient) {
		this.name = name;
		this.initialValue = initialValue;
		this.description = description;
		this.counterName = counterName;
		this.isTransient = isTransient;
	}

	// ------------------------------------------------------- Property methods

	/** Return the name of this counter. */
	public String getName() {
		return name;
	}

	/** Set a name for this counter. */
	public void setName(String name) {
		this.name = name;
	}

	/** Set the description of this counter. */
	public void setDescription(String description) {
		this.description = description;
	}

	/** Return the description of this counter. */
	public String getDescription() {
		return description;
	}

	/** Return the initial value configured for this counter. */
	public BigDecimal getInitialValue() {
		return initialValue;
	}

	/** Set the initial value of this counter. */
	public void setInitialValue(BigDecimal initialValue) {
		this.initialValue = initialValue;
	}

	/**
	 * The name of the shared counter from which this counter inherits its
	 * initial value.
	 *
	 * @return the name of the counter to check the value from
	 */
	public String getCounterName() {
		return counterName;
	}

	/** Set the name of the shared counter for this counter. */
	public void setCounterName(String counterName) {
		this.counterName = counterName;
	}

	/** Tell if this counter is transient or not. */
	public boolean isTransient() {
		return isTransient;
	}

	/** Configure this counter to be transient */
	public void setTransient() {
		// There is no setter back to false. Only a constructor or setAttributes can clear it.
		isTransient = true;
	}

	// ----------------------------------------------------------- Check methods

	/**
	 * Check that this counter has a name and either an initial value or a
	 * counter name.
	 */
	public boolean checkValidity() {
		// Name check
		if (name == null || name.equals("")) {
			// Unlike validate, this does not check that counterName resolves to a shared counter.
			return false;
		}

		// Initial value or counter name check
		if (initialValue == null && counterName == null) {
			// Either field is enough, and both may be set.
			return false;
		}

		return true;

	}

	/**
	 * Return an error message as a String if this counter is not correctly
	 * defined, or null otherwise.
	 * <p/>
	 * When link is true, the counter must refer through its counter name to
	 * one of the specified shared counters; otherwise it must have an initial
	 * value.
	 */
	public String validate(Vector<CounterDescriptionModel> sharedCounters, boolean link) {
		if (name == null || name.equals("")) {
			return "counter has no counterName";
		}

		// Without link, only initialValue is required and counterName is ignored. With link,
		// initialValue is not checked.
		if (initialValue == null && link == false) {
			return "counter " + name + " has no initialValue";
		} else if (counterName == null && link == true) {
			return "counter " + name + " has no counterName";
		} else if (sharedCounters == null && link == true) {
			// A null list is reported with the same message as a name that is not found.
			return "counter " + name + " declares using unknown shared counter " + counterName;
		} else if (link == true) {
			boolean found = false;
			// Linear search by exact name. counterName is non-null here because of the earlier
			// branch, and a shared counter with a null name never matches.
			for (int i = 0; i < sharedCounters.size(); ++i) {
				CounterDescriptionModel counter = sharedCounters.elementAt(i);
				if (counterName.equals(counter.getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return "counter " + name + " declares using unknown shared counter " + counterName;
			}
		}
		return null;
	}

	// --------------------------------------------------- XMLMarshallable stuff

	/** {@inheritDoc} */
	public void setAttributes(XMLAttributes atts) {
		name = atts.getValue("name");
		description = atts.getValue("description");
		initialValue = atts.getDecimalValue("initialValue");
		// Also accept the lowercased attribute name "initialvalue"
		if (initialValue == null) {
			// The camelCase attribute wins. The lowercase one is read only when the first yields
			// null.
			initialValue = atts.getDecimalValue("initialvalue");
		}
		counterName = atts.getValue("counterName");
		isTransient = atts.getBooleanValue("isTransient");
	}

	/** {@inheritDoc} */
	public void addChild(String name, XMLMarshallable child) {
		// Nothing to do
	}

	/** {@inheritDoc} */
	public void addCharacterData(String cData) {
		// Nothing to do
	}

	/** {@inheritDoc} */
	public void marshal(XMLOutputter output) {
		output.startTag(TAG_NAME);
		output.addAttribute("name", name);
		output.addAttribute("description", description);
		// The camelCase name is always written, so input read as "initialvalue" is written back as
		// "initialValue".
		output.addDecimalAttribute("initialValue", initialValue);
		output.addAttribute("counterName", counterName);
		output.addBooleanAttribute("isTransient", isTransient);
		output.endTag(TAG_NAME);
	}

	/** XML tag for this class. */
	public static final String TAG_NAME = "counterDescription";
}
