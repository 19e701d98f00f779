package com.cydatro.pnr.hci;

/**
 * This interface is defined to provide a static functionality to the validation
 * step of components that are placed in a tree structure.
 *
 */
public interface ContextualNode {

	/**
	 * Set the parent of this node to newParent.
	 *
	 * @param newParent
	 *        The new parent of this node.
	 */
	public void setParent(ContextualNode newParent);

	/**
	 * Let a node ask inheritedContext of the object that will ask this node for
	 * its context.
	 * <p/>
	 * Check that askingNode is a direct child of this and ask for this
	 * inheritedContext.
	 *
	 * @param askingNode
	 *        The node that asks for context
	 */
	public RatingContextDescription getContext(ContextualNode askingNode);

	/**
	 * Return the context of this node.
	 * <p/>
	 * If the context of this cannot be defined returns null. For example, if
	 * the parent is null and this does not have any context.
	 *
	 * @return the context of this node.
	 */
	public RatingContextDescription inheritedContext();

}
