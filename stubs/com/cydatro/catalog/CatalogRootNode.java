// Stand-in for the catalog editor, written from its callers: the root above a logic tree.
package com.cydatro.catalog;

import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.RatingContextDescription;

/**
 * The outside parent of a refill or allowance logic tree. Each question about a node climbs up to
 * here, so the description is cleaned before the tree and its nodes declare their properties.
 */
public class CatalogRootNode implements ContextualNode {

  private final RatingContextDescription description;

  public CatalogRootNode(RatingContextDescription description) {
    this.description = description;
  }

  public RatingContextDescription getContext(ContextualNode askingNode) {
    description.clean();
    return description;
  }

  public void setParent(ContextualNode newParent) {
    throw new UnsupportedOperationException();
  }

  public RatingContextDescription inheritedContext() {
    throw new UnsupportedOperationException();
  }
}
