/*
 * Describes a branching component, marshalled with type "dateinslot", that pairs one property name
 * with a recurring time slot and has a true successor at index 0 and a false one at index 1.
 * addChild reads the slot either as one "slot" string or as separate "startSlot" and "endSlot"
 * strings, combining the two once both have arrived. Between those two calls the first string is
 * held in otherSlotStr. marshal always writes the single "slot" form. checkValidity requires a
 * name, a property valid in the parent's context, a slot and two valid successors.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

public class DateInSlotModel extends RateComponentModel {

	/**
	 * Child positions: index 0 holds the branch for true, index 1 the branch for false.
	 */
	public final static int TRUE_INDEX = 0;
	public final static int FALSE_INDEX = 1;

	private String propertyName;
	private RecurringTimeSlotModel slot;

	/**
	 * Holds whichever of startSlot or endSlot arrived first until its partner arrives. Being
	 * transient, it is not serialized.
	 */
	private transient String otherSlotStr;

	private static final long serialVersionUID = -5010428866093390674L;

	public DateInSlotModel() {
		super();
		// The no-argument constructor starts with a default slot object, so the slot is non-null
		// until replaced.
		slot = new RecurringTimeSlotModel();
	}

	/**
	 * No default slot is created here; a null slot argument leaves the model without a slot, which
	 * checkValidity rejects.
	 */
	public DateInSlotModel(String name, RecurringTimeSlotModel slot) {
		this.propertyName = name;
		this.slot = slot;
	}

	public String getPropertyName() {
		return this.propertyName;
	}

	public void setPropertyName(String name) {
		this.propertyName = name;
	}

	public RecurringTimeSlotModel getRecurringTimeSlot() {
		return this.slot;
	}

	public void setRecurringTimeSlot(RecurringTimeSlotModel slot) {
		this.slot = slot;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cydatro.pnr.hci.RateComponentModel#getMaxChildCount()
	 */
	@Override
	public int getMaxChildCount() {
		return 2;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cydatro.pnr.hci.RateComponentModel#checkValidity()
	 */
	@Override
	public boolean checkValidity() {

		if (getName() == null || getName().equals(""))
			return false;

		RatingContextDescription context = parent.getContext(this);

		// The property must be non-empty and valid in the parent's context.
		if (propertyName == null || propertyName.equals("")
				|| !context.isPropertyValid(propertyName, 2))
			return false;

		// check recurrent slot
		if (slot == null)
			return false;
		if (getChildAt(FALSE_INDEX) == null
				|| getChildAt(TRUE_INDEX) == null)
			return false;
		// Both successors must exist and be valid. The && stops early, so the true branch is
		// checked only when the false branch passes.
		return getChildAt(FALSE_INDEX).checkValidity()
				&& getChildAt(TRUE_INDEX).checkValidity();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.cydatro.pnr.hci.ContainerModel#addChild(java.lang.String,
	 * com.cydatro.hci.XMLMarshallable)
	 */
	@Override
	public void addChild(String tagName, XMLMarshallable child) {
		if ("property".equals(tagName)) {

			ComponentProperty prop = (ComponentProperty) child;

			if ("propertyName".equals(prop.getName())) {
				// Only the property name goes through translate; the slot strings are parsed as
				// given.
				this.propertyName = ComponentProperty.translate(prop
						.getStringValue());
			} else if ("slot".equals(prop.getName())) {

				this.slot = RecurringTimeSlotModel
						.parse(prop.getStringValue());

			} else if ("startSlot".equals(prop.getName())) {
				// Pairing does not depend on order. For example, endSlot "E" then startSlot "S":
				// the first call stores "E", the second calls parse("S", "E"), always with start
				// first. The held string is then cleared so the next pair starts fresh.
				if (otherSlotStr == null) {
					otherSlotStr = prop.getStringValue();
				} else {
					this.slot = RecurringTimeSlotModel.parse(prop
							.getStringValue(), otherSlotStr);
					otherSlotStr = null;
				}
			} else if ("endSlot".equals(prop.getName())) {
				if (otherSlotStr == null) {
					otherSlotStr = prop.getStringValue();
				} else {
					this.slot = RecurringTimeSlotModel.parse(otherSlotStr,
							prop.getStringValue());
					otherSlotStr = null;
				}
			}
		} else {
			super.addChild(tagName, child);
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.cydatro.pnr.hci.ComponentModel#marshal(com.cydatro.hci.XMLOutputter
	 * )
	 */
	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", this.name);
		output.addAttribute("description", this.description);
		output.addAttribute("type", "dateinslot");
		ComponentProperty
				.marshal(output, "propertyName", this.propertyName);
		// The slot is always written as one "slot" value from toString, so input given as
		// startSlot and endSlot is saved in the single form.
		ComponentProperty.marshal(output, "slot", this.slot.toString());

		marshallChildren(output);

		output.endTag("component");
	}

}
