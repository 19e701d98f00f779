package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.CounterDescriptionModel;

import java.math.BigDecimal;

/**
 * This class describes a counter.
 * <p>
 * A counter can also be a <i>transient</i> counter, <i>i.e</i> it is never
 * stored persistently and can only live during a rating session. The
 * <i>non-transient</i> counters values are stored between rating sessions.
 * <p>
 * Note that every {@link LineItem} can be associated with a list of
 * {@link CounterImpact}. To associate a {@link CounterImpact} with a {@link LineItem} you have to
 * {@link LineItem#mergeCounterImpact(CounterImpact)} and pass the desired {@link CounterImpact}.
 */
public class CounterDescriptionEntity {

  /**
	 * The identifiant of this counter description.
	 */
  private String name;

  /**
   * Derived from name by setName and never set on its own, so it stays null until a name is given.
   */
  private Integer nameId;

  /**
	 * Description associated with this counter (for instance, its goal).
	 */
  private String description;

  /**
	 * The initial value of this counter.
	 */
  private BigDecimal initialValue;

  /**
   * Name of the kind of the counter. The kind of a counter gives its unit.
   */
  private String counterName;

  /**
   * Is this counter is a <i>transient</i> counter, <i>i.e</i> it
   * is never stored persistently and can only live during a rating session.
   */
  private boolean isTransient;

  /**
   * Default constructor.
   */
  public CounterDescriptionEntity() {
    super();
  }

  /**
   * Constructor that initializes all the fields.
   * @param name Name of this counter.
   * @param description Description of this counter.
   * @param initialValue Initial value of this counter.
   * @param counterName Counter kind.
   */
  public CounterDescriptionEntity(String name, String description,
      BigDecimal initialValue, String counterName) {
    // Goes through the setters rather than assigning fields, so that nameId is derived along with
    // the name.
    this();
    setName(name);
    setDescription(description);
    setInitialValue(initialValue);
    setCounterName(counterName);
  }

  /**
   * Constructor that initializes all the fields.
   * @param name Name of this counter.
   * @param description Description of this counter.
   * @param initialValue Initial value of this counter.
   * @param counterName Counter kind.
   * @param transient_ Calls {@link #setTransient()} to set the counter as
   *                   <i>transient</i> if this parameter is <i>true</i>.
   */
  public CounterDescriptionEntity(String name, String description,
      BigDecimal initialValue, String counterName, boolean transient_) {
    this(name, description, initialValue, counterName);
    // Only a true flag changes anything; false keeps the default non-transient state.
    if (transient_) setTransient();
  }

  /**
   * Sets the identifiant of this counter description.
   * @param name The identifiant of this counter description.
   */
  public void setName(String name) {
    this.name = name;
    // Recomputed on every call, so name and nameId stay in step when the name changes.
    nameId = PropertyGlobalContext.getGlobalNameIdFromShortName(name);
  }

  public String getName() {
    return name;
  }

  /**
   * Sets the description of this counter. It can be its goal for example.
   * @param description The description of this counter.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setInitialValue(BigDecimal initialValue) {
    this.initialValue = initialValue;
  }

  public BigDecimal getInitialValue() {
    return initialValue;
  }

  /**
   * Sets the kind of this counter.<p>
   * The kind of a counter gives its unit.
   * @param counterName The kind of this counter.
   */
  public void setCounterName(String counterName) {
    this.counterName = counterName;
  }

  public String getCounterName() {
    return counterName;
  }

  public boolean isTransient() {
    return isTransient;
  }

  /**
   * Sets whether this counter is a <i>transient</i> counter.
   * @param isTransient <i>true</i> for a transient counter, <i>false</i> for a
   *                    counter whose value is kept between rating sessions.
   */
  public void setTransient(boolean isTransient) {
    this.isTransient = isTransient;
  }

  /**
   * Sets this counter as a <i>transient</i> counter.<p>
   * <i>i.e</i> its value is reinitialized between rating sessions, it cannot be
   * kept during another rating session.
   */
  public void setTransient() {
    this.isTransient = true;
  }

  /*
	 * Export methods
	 */
  public CounterDescriptionModel export() {
    // Carries the transient flag too, so a model produced here restores that flag through
    // initialize.
    return new CounterDescriptionModel(getName(), getDescription(),
        getInitialValue(), getCounterName(), isTransient());
  }

  /**
   * The model must be a CounterDescriptionModel; any other type fails with a ClassCastException at
   * the cast.
   */
  public void initialize(XMLMarshallable model)
      throws InvalidInitializationException {
    CounterDescriptionModel counterModel = (CounterDescriptionModel) model;
    // A null name in the model keeps the current name and nameId. Description, initial value and
    // counter kind are overwritten even with null.
    if (counterModel.getName() != null)
      setName(counterModel.getName());
    setDescription(counterModel.getDescription());
    setInitialValue(counterModel.getInitialValue());
    setCounterName(counterModel.getCounterName());
    // Assigned directly, so unlike the five-argument constructor this can also turn the transient
    // flag back off.
    isTransient = counterModel.isTransient();
  }

  public Integer getNameId() {
    return nameId;
  }
}
