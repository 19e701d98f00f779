/*
 * Holds the settings of a refill charge action component: the target and optional source charging
 * references, optional scheduling with blocking, locking and closing dates, optional clipping and
 * an action to take before the refill. The dates and the clipping amount can each be given as a
 * value or by name. addChild reads named property children into the fields, and checkValidity
 * tests that the combination is complete. marshal writes the component back under the same
 * property names, leaving out the parts whose flags are off.
 */
package com.cydatro.refilllogic.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.logging.ILocation;
import com.cydatro.logging.Logger;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * XML parser listener for refill charge action component
 */
public class RefillChargeActionModel extends RateComponentModel {

	/**
	 * Call superclass constructor
	 */
	public RefillChargeActionModel() {
		super();
	}

	public String getToChargingReference() {
		return toChargingReference;
	}
	public void setToChargingReference(String toChargingReference) {
		this.toChargingReference = toChargingReference;
	}
	private String toChargingReference;

	public boolean isTransfer() {
		return isTransfer;
	}
	public void setTransfer(boolean isTransfer) {
		this.isTransfer = isTransfer;
	}
	private boolean isTransfer=false;

	public String getFromChargingReference() {
		return fromChargingReference;
	}
	public void setFromChargingReference(String fromChargingReference) {
		this.fromChargingReference = fromChargingReference;
	}
	private String fromChargingReference;

	public boolean isScheduled() {
		return isScheduled;
	}
	public void setScheduled(boolean isScheduled) {
		this.isScheduled = isScheduled;
	}
	private boolean isScheduled=false;

	public Date getBlockingDate() {
		return blockingDate;
	}
	public void setBlockingDate(Date blockingDate) {
		this.blockingDate = blockingDate;
	}
	private Date blockingDate;

	public String getBlockingDateName() {
		return blockingDateName;
	}
	public void setBlockingDateName(String blockingDateName) {
		this.blockingDateName = blockingDateName;
	}
	private String blockingDateName;

	public Date getLockingDate() {
		return lockingDate;
	}
	public void setLockingDate(Date lockingDate) {
		this.lockingDate = lockingDate;
	}
	private Date lockingDate;

	public String getLockingDateName() {
		return lockingDateName;
	}
	public void setLockingDateName(String lockingDateName) {
		this.lockingDateName = lockingDateName;
	}
	private String lockingDateName;

	public Date getClosingDate() {
		return closingDate;
	}
	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}
	private Date closingDate;

	public String getClosingDateName() {
		return closingDateName;
	}
	public void setClosingDateName(String closingDateName) {
		this.closingDateName = closingDateName;
	}
	private String closingDateName;

	public boolean isClipped() {
		return isClipped;
	}
	public void setClipped(boolean isClipped) {
		this.isClipped = isClipped;
	}
	private boolean isClipped=false;

	public BigDecimal getClippingAmount() {
		return clippingAmount;
	}
	public void setClippingAmount(BigDecimal clippingAmount) {
		this.clippingAmount = clippingAmount;
	}
	private BigDecimal clippingAmount;

	public String getClippingAmountName() {
		return clippingAmountName;
	}
	public void setClippingAmountName(String clippingAmountName) {
		this.clippingAmountName = clippingAmountName;
	}
	private String clippingAmountName;

	public BeforeRefill getBeforeRefill() {
		return beforeRefill;
	}
	public void setBeforeRefill(BeforeRefill beforeRefill) {
		// A null argument falls back to doNothingBeforeRefill, which keeps beforeRefill non-null
		// for marshal. addChild relies on this when getBeforeRefill returns null for an unknown
		// name.
		this.beforeRefill = beforeRefill!=null ? beforeRefill:BeforeRefill.doNothingBeforeRefill;
	}
	private BeforeRefill beforeRefill = BeforeRefill.doNothingBeforeRefill;

	public boolean isStrict() {
		return strict;
	}
	public void setStrict(boolean strict) {
		this.strict = strict;
	}
	/**
	 * Defaults to true; addChild and marshal neither read nor write it, so only setStrict changes
	 * it.
	 */
	private boolean strict=true;
	
	/**
	 * Return the maximum number of subelement to allow for a refill charge action component
	 */
	public int getMaxChildCount() {
		return 0;
	}

	public boolean checkValidity() {
		// A target reference is always required, a source reference only when isTransfer is set,
		// and, when isScheduled is set, each of the three dates needs either a fixed date or a
		// name. For example, with isScheduled true, blockingDate set, lockingDateName set but both
		// closingDate and closingDateName null, the result is false. Clipping settings are not
		// checked.
		return (toChargingReference != null && (!isTransfer || fromChargingReference !=null) &&
			(!isScheduled || ((blockingDateName != null || blockingDate!=null) &&
							  (lockingDateName != null || lockingDate!=null) &&
							  (closingDateName != null || closingDate!=null))));
	}

	public void addChild(String childLocalName,XMLMarshallable child) {
		// Only children with the local name property are read, and they are cast to
		// ComponentProperty without a check, so any such child must be of that type. Other local
		// names are ignored.
		if ("property".equals(childLocalName)) {
			ComponentProperty childProperty = (ComponentProperty)child;
			// Each test puts the constant first, so a property with a null name matches nothing
			// and is skipped. The before-refill action is read from the property named beforeFill.
			if ("toChargingReference".equals(childProperty.getName()))
				toChargingReference = childProperty.getStringValue();
			else if("isTransfer".equals(childProperty.getName()))
				isTransfer = childProperty.getBooleanValue();
			else if("fromChargingReference".equals(childProperty.getName()))
				fromChargingReference = childProperty.getStringValue();
			else if ("isScheduled".equals(childProperty.getName()))
				isScheduled = childProperty.getBooleanValue();
			else if("blockingDateName".equals(childProperty.getName()))
				blockingDateName = childProperty.getStringValue();
			else if("blockingDate".equals(childProperty.getName()))
				blockingDate = childProperty.getDateValue();
			else if("lockingDateName".equals(childProperty.getName()))
				lockingDateName = childProperty.getStringValue();
			else if("lockingDate".equals(childProperty.getName()))
				lockingDate = childProperty.getDateValue();
			else if("closingDateName".equals(childProperty.getName()))
				closingDateName = childProperty.getStringValue();
			else if("closingDate".equals(childProperty.getName()))
				closingDate = childProperty.getDateValue();
			else if("isClipped".equals(childProperty.getName()))
				isClipped = childProperty.getBooleanValue();
			else if("clippingAmount".equals(childProperty.getName()))
				clippingAmount = childProperty.getDecimalValue();
			else if("clippingAmountName".equals(childProperty.getName()))
				clippingAmountName = childProperty.getStringValue();
			else if("beforeFill".equals(childProperty.getName()))
				setBeforeRefill(BeforeRefill.getBeforeRefill(childProperty.getStringValue()));
		}
	}

	/**
	 * To xml
	 */
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name",name);
		output.addAttribute("description",description);
		output.addAttribute("type","refillChargeAction");
		ComponentProperty.marshal(output,"toChargingReference",toChargingReference);
		// isTransfer is always written but the source reference only when it is true, so a source
		// reference set while isTransfer is false is lost on a round trip.
		ComponentProperty.marshal(output,"isTransfer",isTransfer);
		if(isTransfer)
			ComponentProperty.marshal(output,"fromChargingReference",fromChargingReference);
		ComponentProperty.marshal(output,"isScheduled",isScheduled);
		// For each date, a fixed value takes precedence over its name: the name is written only
		// when the date is null, so if both are set the name is dropped.
		if(isScheduled) {
			if(blockingDate==null)
				ComponentProperty.marshal(output,"blockingDateName",blockingDateName);
			else
				ComponentProperty.marshal(output,"blockingDate",blockingDate);
			if(lockingDate==null)
				ComponentProperty.marshal(output,"lockingDateName",lockingDateName);
			else
				ComponentProperty.marshal(output,"lockingDate",lockingDate);
			if(closingDate==null)
				ComponentProperty.marshal(output,"closingDateName",closingDateName);
			else
				ComponentProperty.marshal(output,"closingDate",closingDate);
		}
		// isClipped is written only when true, and a reader that finds it missing keeps the
		// default false, so the round trip still matches. The clipping amount follows the same
		// value-over-name rule as the dates.
		if(isClipped) {
			ComponentProperty.marshal(output,"isClipped",isClipped);
			if(clippingAmount==null)
				ComponentProperty.marshal(output,"clippingAmountName",clippingAmountName);
			else
				ComponentProperty.marshal(output,"clippingAmount",clippingAmount);
		}
		// beforeRefill cannot be null, given its initialiser and the setter's fallback, so name()
		// always has a constant to return.
		ComponentProperty.marshal(output,"beforeFill",beforeRefill.name());
		output.endTag("component");
	}

	public enum BeforeRefill {
		doNothingBeforeRefill, emptyBeforeRefill, emptyBeforeRefillOnlyIfBlockedOrLocked;
		/**
		 * Exact, case-sensitive lookup. An unknown name makes valueOf throw
		 * IllegalArgumentException and a null name makes it throw NullPointerException. Both are
		 * caught here, logged when the PATH severity is writable, and turned into a null result.
		 */
		public static final BeforeRefill getBeforeRefill(String name) {
			try { return valueOf(name); }
			catch(RuntimeException e) {
				if(location.isWritable(ILocation.LocationSeverity.PATH)) location.catching("getBeforeRefill()",e);
				return null;
			}
		}
	}
	
	/**
	 * Static logger location used by the enum's lookup to record caught lookup failures.
	 */
	private static final ILocation location = Logger.getLogger().getLocation(RefillChargeActionModel.class);
}
