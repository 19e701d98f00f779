/*
 * An editable, serializable description of an aggregate component: it holds an operation code and
 * a maximum child count, checks them, and reads and writes them as "property" elements of the
 * component XML. During import, addChild takes the childCount and operation properties and passes
 * every other tag to the base class. marshal writes both values as decimal properties, which
 * addChild reads back with getDecimalValue.
 */
package com.cydatro.components.generic.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;

import java.math.BigDecimal;

public class AggregateModel extends RateComponentModel {

	private int operation;
	private int maxChildCount;

	public static final int NO_OP = 0;
	public static final int MIN = 1;
	public static final int MAX = 2;
	public static final int AVG = 3;
	public static final int SUM = 4;

	static final long serialVersionUID = 8350258012966507562L;

	/**
	 * Instantiates a new aggregate model.
	 */
	public AggregateModel() {
		super();
		// Defaults to SUM, while maxChildCount stays 0, so checkValidity fails until a count is
		// set by the other constructor, the setter or import.
		this.operation = SUM;
	}

	/**
	 * Instantiates a new aggregate model with the specified operation and the
	 * specified children count.
	 * 
	 * @param operation
	 *            the operation
	 * @param maxChildCount
	 *            the maximum number of children
	 */
	public AggregateModel(int operation, int maxChildCount) {
		super();
		this.operation = operation;
		this.maxChildCount = maxChildCount;
	}

	/**
	 * Returns the operation code.
	 * 
	 * @return the operation code
	 */
	public int getOperation() {
		return this.operation;
	}

	/**
	 * Sets the operation code.
	 * 
	 * @param op
	 *            the operation code
	 */
	public void setOperation(int op) {
		this.operation = op;
	}

	@Override
	public int getMaxChildCount() {
		return this.maxChildCount;
	}

	public void setMaxChildCount(int count) {
		this.maxChildCount = count;
	}

	/** Same as {@link #getMaxChildCount()}. */
	public int getConnectorsCount() {
		return this.maxChildCount;
	}

	@Override
	public boolean checkValidity() {
		if (this.getName() == null || this.getName().equals(""))
			return false;
		// Of the operation codes, only NO_OP is rejected here.
		if (this.getOperation() == NO_OP)
			return false;
		// Counts of 0 and 1 are rejected, so a valid aggregate declares at least two children.
		if (this.getMaxChildCount() == 0 || this.getMaxChildCount() == 1)
			return false;
		// Every child present must be non-null and valid in turn, and one failure makes the whole
		// aggregate invalid.
		for (int i = 0; i < this.getChildren().size(); i++) {
			if (this.getChildAt(i) == null)
				return false;
			if (!this.getChildAt(i).checkValidity())
				return false;
		}
		return true;
	}

	@Override
	public void addChild(String tagName, XMLMarshallable elem) {
		if ("property".equals(tagName)) {
			ComponentProperty pElem = (ComponentProperty)elem;
			if ("childCount".equals(pElem.getName())) {
				// intValue drops any fraction, so a stored childCount of 3.7 becomes 3.
				this.maxChildCount = pElem.getDecimalValue().intValue();
			} else if ("operation".equals(pElem.getName())) {
				this.operation = pElem.getDecimalValue().intValue();
			}
		} else {
			super.addChild(tagName, elem);
		}
	}

	@Override
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", this.name);
		output.addAttribute("description", this.description);
		output.addAttribute("type", "aggregate");
		// Both integers are written as decimal properties because import reads them through
		// getDecimalValue.
		ComponentProperty.marshal(output, "childCount", BigDecimal.valueOf(this.maxChildCount));
		ComponentProperty.marshal(output, "operation", BigDecimal.valueOf(this.operation));
		marshallChildren(output);
		output.endTag("component");
	}

}
