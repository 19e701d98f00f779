package com.cydatro.pnr.hci;

import com.cydatro.hci.IXMLMarshallable;
import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

/**
 *
 * Rate model, marshallable to XML.
 */
public abstract class RateModel implements ContextualNode, IXMLMarshallable {
	private String name;

	private String description;

	// root rate component
	private RateComponentModel rateComponent;

	/** Parent node */
	private ContextualNode parent;

	/**
	 * Get rate name.
	 *
	 * @return The name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set rate name.
	 *
	 * @param name The name to set.
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Get rate description.
	 *
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set rate description.
	 *
	 * @param description The description to set.
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Gets root rate component.
	 *
	 * @return root rate component.
	 */
	public RateComponentModel getRateComponent() {
		return rateComponent;
	}

	/**
	 * Sets the root rate component.
	 *
	 * @param rateComponent the new root rate component
	 */
	public void setRateComponent(final RateComponentModel rateComponent) {
		// ignore series of same call
		if (this.rateComponent == rateComponent) {
			// A repeated call with the same component returns here and does not set the parent
			// again.
			return;
		}

		// Null clears the root. The component being replaced is not detached and keeps this rate
		// as its parent.
		if (rateComponent != null) {
			rateComponent.setParent(this);
		}

		this.rateComponent = rateComponent;
	}

	/**
	 * Removes the root rate component from the rate.
	 */
	public void remove() {
		// Does nothing when there is already no root component.
		setRateComponent(null);
	}

	@Override
	public void setParent(ContextualNode node) {
		parent = node;
	}

	public ContextualNode getParent() {
		return this.parent;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.pnr.hci.ContextualNode#inheritedContext()
	 */
	@Override
	public RatingContextDescription inheritedContext() {
		// Needs a parent. Calling this before setParent throws NullPointerException.
		return parent.getContext(this);
	}

	/**
	 * Checks rate for invalid fields.
	 *
	 * @return true if rate is valid, false otherwise.
	 */
	public boolean checkValidity() {
		// A null or empty name makes the rate invalid before the component tree is checked.
		if (name == null || name.equals("")) { //$NON-NLS-1$
			return false;
		}

		if (rateComponent == null) {
			return false;
		}

		return rateComponent.checkValidity();
	}

	public void setAttributes(final XMLAttributes atts) {
		// Both fields are overwritten from the attributes on every call, including when an
		// attribute is absent.
		name = atts.getValue("name"); //$NON-NLS-1$
		description = atts.getValue("description"); //$NON-NLS-1$
	}

	public void addCharacterData(final String cData) {
		// Not managed yet
	}

	public void addChild(final String tagName, final XMLMarshallable child) {
		// Unlike setRateComponent, this assigns directly without the identity check. A child that
		// is not a RateComponentModel throws ClassCastException. Children under any other tag are
		// dropped without notice.
		if (tagName.equals("component")) { //$NON-NLS-1$
			rateComponent = (RateComponentModel) child;

			if (child != null) {
				((RateComponentModel) child).setParent(this);
			}
		}
		// A rate model does not support other children
	}

	/**
	 * @deprecated use marshalAttributes and marshalChildren
	 */
	@Override
	@Deprecated
	public void marshal(final XMLOutputter output) {
		// Attributes are written first because they belong to the element's start tag, ahead of
		// any child element.
		marshalAttributes(output);
		marshalChildren(output);
	}

	public void marshalAttributes(final XMLOutputter output) {
		output.addAttribute("name", name); //$NON-NLS-1$
		output.addAttribute("description", description); //$NON-NLS-1$
	}

	public void marshalChildren(final XMLOutputter output) {

		// Write component(s)
		if (rateComponent != null) {
			rateComponent.marshal(output);
		}

	}
}
