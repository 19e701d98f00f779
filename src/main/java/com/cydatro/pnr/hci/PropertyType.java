package com.cydatro.pnr.hci;

import com.cydatro.hci.Type;

/**
 * The type codes of parameters and additional informations, those of {@link Type}.
 */
public interface PropertyType {
	public static final int NUMERIC = Type.NUMBER;
	public static final int STRING = Type.STRING;
	public static final int DATE = Type.DATE;
}
