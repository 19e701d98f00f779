package com.cydatro.pnr.domain;

/**
 * Information for the end user, attached to a line item.
 */
public class UserAlert {

	private final String code;
	private final String message;
	private final String details;

	/**
	 * @param details lines of "full property name = value"
	 */
	public UserAlert(String code, String message, String details) {
		this.code = code;
		this.message = message;
		this.details = details;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDetails() {
		return details;
	}
}
