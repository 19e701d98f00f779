package com.cydatro.pnr.hci;

import com.cydatro.logging.ILocation;
import com.cydatro.logging.Logger;

/**
 * Enumeration containing possible parameters for determining which balance types are eligible for
 * charging.
 */
public enum ChargingMode {

    /**
     * No forced charging at all.
     */
    forceNothing,

    /**
     * Forced charging only on credit limits.
     */
    forceCreditLimitBalancesOnly,

    /**
     * Forced charging on all balance types.
     */
    forceAll;

    private static final ILocation location = Logger.getLogger().getLocation(ChargingMode.class);
    
    public static final ChargingMode getChargingMode(String name){
        // The name must match a constant exactly, case included. A null or unknown name returns
        // null instead of throwing, and the exception is logged only at PATH severity.
        try {
            return ChargingMode.valueOf(name);
        } catch (RuntimeException re){
            if (ChargingMode.location.isWritable(ILocation.LocationSeverity.PATH)) {
                ChargingMode.location.catching("getChargingMode()", re);
            }
            return null;
        }
    }

}
