package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.math.BigDecimal;

/**
 * Models the prorata parameters of a rate component.
 */
public class ProrataModel implements XMLMarshallable {
    
    /**
     * One of SECONDS, MINUTES, HOURS or DAYS.
     */
    private int timeUnit;
    private BigDecimal roundingStep;
    /**
     * One of ROUND_UP, ROUND_DOWN or ROUND_NEAREST.
     */
    private int roundingMode;
    private BigDecimal fraction;
    /**
     * Tells whether fraction is to be used; the no-argument constructor leaves fraction null and
     * this false.
     */
    private boolean fractionDefined;
    private boolean splitRefund;
    
    /**
     * Constant to get the seconds.
     */
    public static final int SECONDS = 0;
    /**
     * Constant to get the minutes.
     */
    public static final int MINUTES = 1;
    /**
     * Constant to get the hours.
     */
    public static final int HOURS = 2;
    /**
     * Constant to get the days.
     */
    public static final int DAYS = 3;
  
    /**
     * Constant to get the round up rounding.
     */
    public static final int ROUND_UP = 0;
    /**
     * Constant to get the round down rounding.
     */
    public static final int ROUND_DOWN = 1;
    /**
     * Constant to get the round nearest rounding.
     */
    public static final int ROUND_NEAREST = 2;
    
    
    public ProrataModel() {
        // Defaults: seconds, a rounding step of 1, round to nearest, no fraction and no split
        // refund.
        this(ProrataModel.SECONDS,BigDecimal.valueOf(1),ProrataModel.ROUND_NEAREST,null, false, false);
    }
    
    /**
     * Creates a prorata component.
     * @param timeUnit the tiem unit (<code>ProrataModel.SECONDS</code>,<code>ProrataModel.MINUTES<code>,<code>ProrataModel.HOURS<code>, <code>ProrataModel.DAYS<code>) 
     * @param roundingStep the value of the rounding step.
     * @param roundingMode the rounding mode (<code>ProrataModel.ROUND_UP</code>, <code>ProrataModel.ROUND_DOWN</code>, <code>ProrataModel.ROUND_NEAREST</code>).
     * @param fraction the fraction value to use for prorata call.
     * @param fractionDefined the boolean of the fraction value.
     * @param splitRefund to split the refund. If true, a service continuous during three service period will have: originalPrice occurence 1 (full price) + 
     * originalPrice occurence 2 (full price) + prorated part of the price for the occurence 3 .
     */
    public ProrataModel(int timeUnit, BigDecimal roundingStep, int roundingMode, BigDecimal fraction, boolean fractionDefined, boolean splitRefund) {
        this.timeUnit = timeUnit;
        this.roundingStep = roundingStep;
        this.roundingMode = roundingMode;
        this.fraction = fraction;
        this.fractionDefined = fractionDefined;
        this.splitRefund = splitRefund;
    }
    
    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }
    
    public int getTimeUnit() {
        return this.timeUnit;
    }
    
    public void setRoundingStep(BigDecimal roundingStep) {
        this.roundingStep = roundingStep;
    }
    
    public BigDecimal getRoundingStep() {
        return this.roundingStep;
    }
    
    public void setRoundingMode(int roundingMode) {
        this.roundingMode = roundingMode;
    }
    
    public int getRoundingMode() {
        return this.roundingMode;
    }
    
    public void setFraction(BigDecimal fraction) {
        this.fraction = fraction;
    }
    
    public BigDecimal getFraction() {
        return this.fraction;
    }
    
    public void setFractionDefined(boolean fractionDefined) {
        this.fractionDefined = fractionDefined;
    }
    
    public boolean isFractionDefined() {
        return this.fractionDefined;
    }
    
    public void setSplitRefund (boolean splitRefund) {
        this.splitRefund = splitRefund;
    }
    
    public boolean isSplitRefund () {
        return this.splitRefund;
    }
    
    /**
     * Reads nothing, so every field keeps the value it had before decoding.
     */
    public void setAttributes(XMLAttributes atts) {
        
    }
    
    
    public void addCharacterData(String cData) {
    }
    
    /**
     * Does nothing here.
     */
    public void addChild(String tagName,XMLMarshallable child) {
    }
    
    /**
     * Writes nothing, so none of these parameters appear in this class's XML output.
     */
    public void marshal(XMLOutputter output) {
    }
    
    
}
