package com.cydatro.pnr.domain;

/**
 * This class is the same as a {@link UsageRateEntity}.
 */
public class EventRateEntity extends UsageRateEntity {

}
