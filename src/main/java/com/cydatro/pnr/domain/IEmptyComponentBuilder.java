package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.RateComponentModel;

/**
 * Builds empty but normally handcrafted {@link RateComponentEntity rate components}
 * to be filled (typically constructed during composition / compilation)
 *
 */
public interface IEmptyComponentBuilder {

  public RateComponentEntity buildEmptyComponent(RateComponentModel componentModel);
}
