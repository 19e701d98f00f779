package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.UserAlertModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLUtils;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.UserAlert;
import com.cydatro.util.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The users alert entity.
 *
 */
public class UserAlertEntity extends RateComponentEntity {
	/**
	 * Gets the user alert code.
	 * 
	 * @return The user alert code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the user alert code.
	 * 
	 * @param code The user alert code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Gets the full name of the property that contains the 
	 * user alert code.
	 * 
	 * @return The full name of the property that contains the 
	 * user alert code
	 */
	public String getCodePropertyName() {
		return codePropertyName;
	}

	/**
	 * Sets the full name of the property that contains the 
	 * user alert code.
	 * 
	 * @param codePropertyName The full name of the property that contains the 
	 * user alert code to set
	 */
	public void setCodePropertyName(String codePropertyName) {
		this.codePropertyName = codePropertyName;
		// The descriptor is resolved at set time, so changing the name through this setter is the
		// only way rate() sees it.
		this.codePropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(codePropertyName);
	}

	/**
	 * Gets the user alert message.
	 * 
	 * @return The user alert message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the user alert message.
	 * 
	 * @param message The user alert message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Gets the full name of the property that contains the 
	 * user alert message.
	 * 
	 * @return The full name of the property that contains the 
	 * user alert message
	 */
	public String getMessagePropertyName() {
		return messagePropertyName;
	}

	/**
	 * Sets the full name of the property that contains the 
	 * user alert message.
	 * 
	 * @param messagePropertyName The full name of the property that contains the 
	 * user alert message to set
	 */
	public void setMessagePropertyName(String messagePropertyName) {
		this.messagePropertyName = messagePropertyName;
		this.messagePropertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(messagePropertyName);
	}

	/**
	 * Gets the names of the properties that will be injected in the user alert,
	 * in addition to the code and the message.
	 * 
	 * @return The names of the properties that will be injected in the user alert,
	 * in addition to the code and the message
	 */
	public List<String> getPropertyNames() {
		return propertyNames;
	}

	/**
	 * Add the named properties to the list of names of properties that will be 
	 * injected in the user alert, in addition to the code and the message.
	 * 
	 * @param propertyNames The properties to add
	 */
	public void addPropertyNames(List<String> propertyNames) {
		// A null list throws NullPointerException. Names are appended to the current ones, not
		// replaced.
		for (String propertyName: propertyNames) {
			this.addPropertyName(propertyName);
		}
	}

	/**
	 * Add the named property to the list of names of properties that will be 
	 * injected in the user alert, in addition to the code and the message.
	 * 
	 * @param propertyName The property to add
	 */
	public void addPropertyName(String propertyName) {
		// Empty names are skipped. The name and its descriptor are added together so propertyNames
		// and propertyNameIds stay index-aligned. Duplicates are kept.
		if(!Utilities.isEmpty(propertyName)){
			this.propertyNames.add(propertyName);
			this.propertyNameIds.add(PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName));
		}
	}

	/* (non-Javadoc)
	 * @see com.cydatro.pnr.domain.RateComponentEntity#rate(com.cydatro.pnr.domain.RatingContext, com.cydatro.pnr.domain.ILineItem)
	 */
	public void rate(RatingContext context, ILineItem line) throws InvalidRatingContextException {
		// The configured value and the descriptor are both passed, and getStringPropertyValue
		// decides which one is used.
		String code = this.getStringPropertyValue(context, this.code, codePropertyNameId);
		String message = this.getStringPropertyValue(context, this.message, messagePropertyNameId);
		// get local string buffer
		StringBuilder sb = localStringBuffer.get();
		if (sb == null) {
			sb = new StringBuilder();
			// save for future use
			localStringBuffer.set(sb);
		}
		// The finally block clears the buffer even when building fails, so the next call on this
		// thread starts empty. It runs before the child is rated, so a nested alert component on
		// the same thread also gets an empty buffer.
		try {
			for (int i = 0; i < propertyNameIds.size(); i++) {
				PropertyGlobalContext.GlobalPropertyDescription propertyNameId = propertyNameIds.get(i);
				// Each property adds one line, "name = value", in the order added. A null value
				// appends "null".
				sb.append(propertyNameId.getFullName());
				sb.append(" = ");
				Object propertyValue = context.getProperty(propertyNameId);
				if (propertyValue instanceof BigDecimal) {
					// Trailing zeros after the decimal point are trimmed, and so is a dot left
					// bare. For example "12.500" becomes "12.5", "3.000" becomes "3" and "0.00"
					// becomes "0".
					String stringValue = propertyValue.toString();
					int dotLocation = stringValue.indexOf('.');
					if (dotLocation != -1 && stringValue.indexOf('E') == -1) {
						int lastSignificantLocation = stringValue.length() - 1;
						while ((lastSignificantLocation >= dotLocation)
							&& ((stringValue.charAt(lastSignificantLocation) == '0') || (stringValue.charAt(lastSignificantLocation) == '.'))) {
							lastSignificantLocation--;
						}
						if (lastSignificantLocation == -1) {
							stringValue = "0";
						}
						else {
							stringValue = stringValue.substring(0, lastSignificantLocation + 1);
						}
					}
					sb.append(stringValue);
				}
				else if (propertyValue instanceof Date) {
					// Dates are written with XMLUtils.formatDateTime rather than Date.toString.
					sb.append(XMLUtils.formatDateTime((Date)propertyValue));
				}
				else {
					sb.append(propertyValue);
				}
				sb.append("\n");
			}
			
			// The alert is added before the child is rated, so it stays on the line even if the
			// child throws.
			line.addUserAlert(new UserAlert(code, message, sb.toString()));
		}
		finally {
			// reset contents but preserve allocated space
			sb.setLength(0);
		}
		
		// Only the first child is rated, after the alert is recorded.
		List<?> children = this.getRateComponents();
		((RateComponentEntity)children.get(0)).rate(context, line);
	}

	public void initialize(XMLMarshallable model, IEmptyComponentBuilder builder) throws InvalidInitializationException {
        UserAlertModel ual = (UserAlertModel)model;
        super.initialize(model, builder);
		
        setCode(ual.getCode());
        setCodePropertyName(ual.getCodePropertyName());
        setMessage(ual.getMessage());
        setMessagePropertyName(ual.getMessagePropertyName());
        // This appends to the existing lists, so initializing the same entity twice duplicates
        // every name.
        addPropertyNames(((UserAlertModel)model).getPropertyNames());
	}

	public XMLMarshallable export() {
		UserAlertModel ual = new UserAlertModel(this.getCode(), this.getCodePropertyName(), 
			this.getMessage(), this.getMessagePropertyName());
		// The names are copied into the model's own list, so later additions to this entity do not
		// change the exported model.
		ual.getPropertyNames().addAll(this.getPropertyNames());
		super.export(ual);
		return ual;
	}

	/**
	 * The user alert code.
	 */
	private String code;

	/**
	 * The full-name of the property that contains the user alert code.
	 */
	private String codePropertyName;

	/**
	 * The property descriptor of the property that contains the user alert 
	 * code.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription codePropertyNameId;

	/**
	 * The user alert message.
	 */
	private String message;

	/**
	 * The full-name of the property that contains the user alert message.
	 */
	private String messagePropertyName;

	/**
	 * The property descriptor of the property that contains the user alert 
	 * message.
	 */
	private PropertyGlobalContext.GlobalPropertyDescription messagePropertyNameId;

	/**
	 * The names of the properties that will be injected in the user alert, in
	 * addition to the code and the message.
	 */
	private List<String> propertyNames = new ArrayList<String>();

	/**
	 * The property descriptors of the properties that will be injected in the 
	 * user alert, in addition to the code and the message.
	 */
	private List<PropertyGlobalContext.GlobalPropertyDescription> propertyNameIds = new ArrayList<PropertyGlobalContext.GlobalPropertyDescription>();
	/**
	 * Static, so a single ThreadLocal serves every instance.
	 */
	private final static ThreadLocal<StringBuilder> localStringBuffer = new ThreadLocal<StringBuilder>();
}
