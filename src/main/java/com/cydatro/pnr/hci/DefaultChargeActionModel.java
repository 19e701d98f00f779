package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

/**
 * The model of a default charge action: holds the charging mode and the
 * highest account states up to which credits are added to the backed up
 * accounts.
 */
public class DefaultChargeActionModel extends RateComponentModel {

	// ----------------------------------------------------- Property accessors

	/**
	 * Get the charging mode that was used to enforce this charge in case no
	 * enough founds were prepaid.
	 * <p/>
	 * Default : ChargingMode.forceNothing.
	 */
	public ChargingMode getChargingMode() {
		// Never null: the field starts as forceNothing and the setter replaces null with it.
		return chargingMode;
	}

	/**
	 * Set the charging mode to use when this charge cannot be prepaid.
	 * <p/>
	 * When set to null, the default is ChargingMode.forceNothing. To avoid
	 * setting incorrect values, use method
	 * {@link ChargingMode#getChargingMode(String)} to get an enumerated value
	 * from a String.
	 */
	public void setChargingMode(ChargingMode chargingMode) {
		this.chargingMode = (chargingMode == null ? ChargingMode.forceNothing : chargingMode);
	}

	/**
	 * Get the highest state toward which credits are added to the backed up free
	 * account
	 */
	public AccountState getAllowFreeChargeUpTo() {
		return allowFreeChargeUpTo;
	}

	/**
	 * Set the highest state toward which credits are added to the backed up free
	 * account If the parameter is null, allowFreeChargeUpTo is set to
	 * {@link #DEFAULT_FREE_CHARGE_UP_TO}
	 *
	 * @param allowFreeChargeUpTo
	 *        the highest state toward which credits are added to the backed up
	 *          free account
	 */
	public void setAllowFreeChargeUpTo(AccountState allowFreeChargeUpTo) {
		// Null is replaced by the default, so marshal can always call getPrettyName on this field.
		if (allowFreeChargeUpTo == null) {
			this.allowFreeChargeUpTo = DEFAULT_FREE_CHARGE_UP_TO;
		} else {
			this.allowFreeChargeUpTo = allowFreeChargeUpTo;
		}
	}

	/**
	 * Get the highest state toward which credits are added to the backed up not
	 * free account
	 */
	public AccountState getAllowNotFreeChargeUpTo() {
		return allowNotFreeChargeUpTo;
	}

	/**
	 * Set the highest state toward which credits are added to the backed up not
	 * free account If the parameter is null, allowNotFreeChargeUpTo is set to
	 * {@link #DEFAULT_NOT_FREE_CHARGE_UP_TO}
	 *
	 * @param allowNotFreeChargeUpTo
	 *        the highest state toward which credits are added to the backed up
	 *          not free account
	 */
	public void setAllowNotFreeChargeUpTo(AccountState allowNotFreeChargeUpTo) {
		if (allowNotFreeChargeUpTo == null) {
			this.allowNotFreeChargeUpTo = DEFAULT_NOT_FREE_CHARGE_UP_TO;
		} else {
			this.allowNotFreeChargeUpTo = allowNotFreeChargeUpTo;
		}
	}

	// ---------------------------------------------------- Public features
	// methods

	/** {@inheritDoc} Always return 0 (no children to add) */
	public int getMaxChildCount() {
		return 0;
	}

	/**
	 * {@inheritDoc} Default implementation always returns true.
	 */
	public boolean checkValidity() {
		return true;
	}

	/** {@inheritDoc} */
	public void addChild(String name, XMLMarshallable child) {
		// Children not named "property" are ignored. Property children other than the three known
		// names are passed to internalAddChild for subclasses.
		if ("property".equals(name)) {
			ComponentProperty prop = (ComponentProperty) child;
			if ("chargingMode".equals(prop.getName())) {
				// The value is read as a string. If the lookup yields null, setChargingMode falls
				// back to forceNothing.
				setChargingMode(ChargingMode.getChargingMode(prop.getStringValue()));
			} else if ("allowFreeChargeUpTo".equals(prop.getName())) {
				// A null parse result resets the field to its default through the setter.
				setAllowFreeChargeUpTo(AccountState.parse(prop.getStringValue()));
			} else if ("allowNotFreeChargeUpTo".equals(prop.getName())) {
				setAllowNotFreeChargeUpTo(AccountState.parse(prop.getStringValue()));
			} else {
				internalAddChild(name, child);
			}
		}
	}

	/** Handle the other properties: nothing to do by default. */
	public void internalAddChild(String name, XMLMarshallable child) {
		// Nothing to do by default
	}

	// ---------------------------------------- Public marshallable interface
	// methods

	/** {@inheritDoc} */
	public void marshal(XMLOutputter output) {
		output.startTag("component");
		output.addAttribute("name", name);
		output.addAttribute("description", description);

		// Runs after the name and description attributes and before any child property, so
		// subclasses can still add attributes here.
		internalMarshal(output);

		// The fields are never null, so these calls cannot fail on them. The static helper skips a
		// null string.
		ComponentProperty.marshal(output, "chargingMode", chargingMode.name());
		ComponentProperty.marshal(output, "allowFreeChargeUpTo", allowFreeChargeUpTo.getPrettyName());
		ComponentProperty.marshal(output, "allowNotFreeChargeUpTo", allowNotFreeChargeUpTo.getPrettyName());

		output.endTag("component");
	}

	/**
	 * To be overridden by sub classes
	 */
	public void internalMarshal(XMLOutputter output) {
		output.addAttribute("type", "defaultChargeAction");
	}

	// ------------------------------------------------------ Private variables

	private ChargingMode chargingMode = ChargingMode.forceNothing;

	/**
	 * Highest state toward which credits are added to the backed up free
	 * account.
	 */
	private AccountState allowFreeChargeUpTo = DEFAULT_FREE_CHARGE_UP_TO;

	/**
	 * Highest state toward which credits are added to the backed up not free
	 * account.
	 */
	private AccountState allowNotFreeChargeUpTo = DEFAULT_NOT_FREE_CHARGE_UP_TO;

	// Constants

	/**
	 * The highest state the rating engine stops at when adding credits to the
	 * backed up free account: defaults to {@link AccountState#CLOSED}
	 */
	public static final AccountState DEFAULT_FREE_CHARGE_UP_TO = AccountState.CLOSED;

	/**
	 * The highest state the rating engine stops at when adding credits to the
	 * backed up not free account: defaults to {@link AccountState#ACTIVE}
	 */
	public static final AccountState DEFAULT_NOT_FREE_CHARGE_UP_TO = AccountState.ACTIVE;
}
