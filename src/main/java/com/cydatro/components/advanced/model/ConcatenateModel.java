/*
 * Describes a component, marshalled with type "concatenate", configured by a target property name,
 * a separator and an ordered list of elements that are each a property reference or a constant
 * string, plus one successor. XML loading goes through addChild, which fills these fields from
 * "property" children, and marshal writes them back with position-numbered names. getContext adds
 * the target name as a computed property for the successor. checkValidity checks the names, the
 * referenced properties against the parent's context, and the successor.
 */
package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.util.ArrayList;
import java.util.List;

public class ConcatenateModel extends RateComponentModel {

	private String targetName;
	private String separator;
	/**
	 * Order matters: addChild appends in arrival order and marshal numbers elements by position.
	 * getElements returns this same list, so callers change it in place.
	 */
	private List<StringPropertyOrConstant> elements = new ArrayList<StringPropertyOrConstant>();

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getSeparator() {
		return separator;
	}

	public List<StringPropertyOrConstant> getElements() {
		return elements;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.cydatro.pnr.hci.RateComponentModel#checkValidity()
	 */
	@Override
	public boolean checkValidity() {

		if (getName() == null || "".equals(getName()))
			return false;

		if (getTargetName() == null || "".equals(getTargetName()))
			return false;

		// Properties are checked against the parent's context, not this node's, so the target name
		// added in getContext cannot be referenced by an element here.
		RatingContextDescription context = parent.getContext(this);

		assert (elements != null);

		// Check that all property names given in elements are valid
		for (StringPropertyOrConstant elt : elements) {
			// Only property elements are checked; constants are always accepted.
			if (elt.isProperty()
					&& !context.isPropertyValid(elt.getPropertyName(), 1))
				return false;
		}

		// Check that successor is also valid
		if (getChildAt(0) == null)
			return false;

		// A missing successor makes the model invalid; otherwise the result is the successor's own
		// validity.
		return getChildAt(0).checkValidity();
	}

	@Override
	public int getMaxChildCount() {
		// One successor slot, at index 0, which checkValidity requires.
		return 1;
	}

	@Override
	public RatingContextDescription getContext(ContextualNode child) {

		// Inherit the context of the parent component model
		RatingContextDescription context = parent.getContext(this);

		// With a null target name the child sees the parent's context unchanged; otherwise the
		// name is added in the COMPUTED category.
		if (targetName != null) {

			PropertyDescriptionModel pd = new PropertyDescriptionModel(
					targetName, null, 1);
			context.setPropertyDescription(pd, DetailCategory.COMPUTED);
		}

		return context;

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

			// Property names not matched by any branch are ignored without error.
			if ("targetName".equals(prop.getName())) {
				this.targetName = prop.getStringValue();
			} else if ("separator".equals(prop.getName())) {
				this.separator = prop.getStringValue();
			} else if (prop.getName().startsWith("propertyName")) {
				// Matching is by prefix, and the numeric suffix is never read: position comes from
				// arrival order, e.g. propertyName0 then string1 yields [property, constant].
				this.getElements().add(
						StringPropertyOrConstant.createProperty(prop
								.getStringValue()));
			} else if (prop.getName().startsWith("string")) {
				this.getElements().add(
						StringPropertyOrConstant.createConstant(prop
								.getStringValue()));
			}

		} else {
			// Other tags, such as the successor component, are handled by the superclass.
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
		output.addAttribute("type", "concatenate");

		ComponentProperty.marshal(output, "targetName", this.targetName);
		ComponentProperty.marshal(output, "separator", this.separator);

		assert (elements != null);

		// One counter numbers every element whatever its kind, e.g. [property a, constant "-",
		// property b] is written as propertyName0, string1, propertyName2.
		int indice = 0;
		for (StringPropertyOrConstant elt : elements) {
			// A constant whose value is null is written as an empty string.
			if (elt.isProperty())
				ComponentProperty.marshal(output, "propertyName" + indice,
						elt.getPropertyName());
			else if (elt.getConstantValue() == null)
				ComponentProperty.marshal(output, "string" + indice, "");
			else
				ComponentProperty.marshal(output, "string" + indice,
						elt.getConstantValue());

			indice++;
		}

		// Successors are written after all properties, inside the same component tag.
		marshallChildren(output);

		output.endTag("component");

	}
}
