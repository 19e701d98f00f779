package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

import java.util.Vector;

/**
 * A specific model element for user alert warnings or errors in a rating
 * process component.
 */
public class UserAlertModel extends RateComponentModel {

    private String code;
    private String codePropertyName;
    private String message;
    private String messagePropertyName;
    /**
     * Never null, because both constructors create it. Entries are written in order by marshal.
     */
    private Vector<String> propertyNames;


    /**
     * Default constructor.
     */
    public UserAlertModel() {
        propertyNames = new Vector<String>();
    }


    /**
     * Full constructor.
     *
     * @param code The alert code arg.
     * @param codePropertyName The name of the property that must be set
     * with the alert code value.
     * @param message The alert message.
     * @param messagePropertyName The name of the property that must be set
     * with the alert message value.
     */
    public UserAlertModel(String code, String codePropertyName,
                          String message, String messagePropertyName) {
        this.code = code;
        this.codePropertyName = codePropertyName;
        this.message = message;
        this.messagePropertyName = messagePropertyName;
        propertyNames = new Vector<String>();
    }


    /**
     * Gets the alert code.
     *
     * @return Returns alertCode
     * @see #setCode(String alertCode)
     */
    public String getCode() {
        return code;
    }


    /**
     * Records an alert code to invoke the user alert function.
     *
     * @param code The alert code to invoke the user alert function.
     * @see #getCode
     */
    public void setCode(String code) {
        this.code = code;
    }


    /**
     * Gets the name of the property 'code'.
     * @return codePropertyName
     * @see #setCodePropertyName(String codePropertyName)
     */
    public String getCodePropertyName() {
        return codePropertyName;
    }


    /**
     * Sets the name of the property 'code'.
     * @param codePropertyName The name of the property 'code'.
     * @see #getCodePropertyName
     */
    public void setCodePropertyName(String codePropertyName) {
        this.codePropertyName = codePropertyName;
    }


    /**
     * Gets the alert message.
     * @return message
     * @see #setMessage(String message)
     */
    public String getMessage() {
        return message;
    }


    /**
     * Sets the alert message.
     * @param message The alert message.
     * @see #getMessage()
     */
    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * Gets the name of the property 'message'.
     * @return messagePropertyName
     * @see #setMessagePropertyName(String messagePropertyName)
     */
    public String getMessagePropertyName() {
        return messagePropertyName;
    }


    /**
     * Sets the name of the property 'message'.
     *
     * @param messagePropertyName The name of the property 'message'.
     * @see #getMessagePropertyName
     */
    public void setMessagePropertyName(String messagePropertyName) {
        this.messagePropertyName = messagePropertyName;
    }


    /**
     * Gets names of the properties to add in exceptions.
     *
     * @return Returns propertyNames
     * @see #addPropertyName(String name)
     * @see #removePropertyName(String name)
     * @see #getMessagePropertyName()
     */
    public Vector<String> getPropertyNames() {
        // Returns the model's own vector, so changes made through it change the model.
        return propertyNames;
    }


    /**
     * Add a property name to the vector.
     *
     * @param name The property name to add to vector.
     * @see #removePropertyName(String name)
     * @see #getMessagePropertyName()
     * @see #getPropertyNames()
     */
    public void addPropertyName(String name) {
        // A name already present, compared with equals, is not added twice.
        if (!propertyNames.contains(name)) {
            propertyNames.addElement(name);
        }
    }


    /**
     * Removes a property name from the vector.
     *
     * @param name The property name to remove from vector.
     * @see #addPropertyName(String name)
     * @see #getMessagePropertyName()
     * @see #getPropertyNames()
     */
    public void removePropertyName(String name) {
        // Removes only the first matching entry. addChild may have added the same name more than
        // once.
        propertyNames.removeElement(name);
    }


    /**
     * Gets the maximum children of this model.
     *
     * @return Returns 1
     */
    @Override
    public int getMaxChildCount() {
        return 1;
    }


    /**
     * Checks the validity of this component: all required informations and properties must be not null and valid.
     *
     * @return Returns <code>true</code> if valid else <code>false</code>
     */
    @Override
    public boolean checkValidity() {
        // The parent's context for this node is where code and message properties must exist, with
        // type code 1.
        RatingContextDescription context = parent.getContext(this);

        // A constant code is enough, otherwise a valid code property is required
        if ((code == null || code.equals(""))
                && (codePropertyName == null || codePropertyName.equals("")
                || !context.isPropertyValid(codePropertyName, 1))) {
            return false;
        }
        // A constant message is enough, otherwise a valid message property is required
        if ((message == null || message.equals(""))
                && (messagePropertyName == null || messagePropertyName.equals("")
                || !context.isPropertyValid(messagePropertyName, 1))) {
            return false;
        }

        // The single child must exist. Its own validity then decides the result.
        if (getChildAt(0) == null) {
            return false;
        }
        return getChildAt(0).checkValidity();
    }


    /**
     * Gets the context described by this model.
     *
     * @param child The child to describe the context.
     * @return Returns context
     */
    @Override
    public RatingContextDescription getContext(ContextualNode child) {
        // The child argument is ignored. This component adds no property to its children's
        // context.
        return parent.getContext(this);
    }


    /**
     * Adds a new object in the children member field.
     *
     * @param elementName The name of attribute to add to.
     * @param subElement The object to add to child.
     */
    @Override
    public void addChild(String elementName, XMLMarshallable subElement) {
        if ("property".equals(elementName)) {
            ComponentProperty prop = (ComponentProperty) subElement;
            if ("code".equals(prop.getName())) {
                // Values are stored exactly as read, without ComponentProperty.translate.
                code = prop.getStringValue();
            } else if ("codePropertyName".equals(prop.getName())) {
                codePropertyName = prop.getStringValue();
            } else if ("message".equals(prop.getName())) {
                message = prop.getStringValue();
            } else if ("messagePropertyName".equals(prop.getName())) {
                messagePropertyName = prop.getStringValue();
            } else if ("propertyName".equals(prop.getName())) {
                // Appended without the duplicate check made by addPropertyName, and in document
                // order.
                propertyNames.addElement(prop.getStringValue());
            }
        } else {
            super.addChild(elementName, subElement);
        }
    }


    /**
     * Dumps the model as XML in described Writer.
     *
     * @param output The writer where to send the XML output.
     */
    @Override
    public void marshal(XMLOutputter output) {
        output.startTag("component");

        output.addAttribute("name", name);
        output.addAttribute("description", description);
        output.addAttribute("type", "userAlert");

        ComponentProperty.marshal(output, "code", code);
        ComponentProperty.marshal(output, "codePropertyName", codePropertyName);
        ComponentProperty.marshal(output, "message", message);
        ComponentProperty.marshal(output, "messagePropertyName", messagePropertyName);

        // One 'propertyName' element is written per entry, in vector order. addChild appends them
        // back in the same order.
        for (int i = 0; i < propertyNames.size(); i++) {
            ComponentProperty.marshal(output, "propertyName", propertyNames.elementAt(i));
        }
        marshallChildren(output);

        output.endTag("component");
    }
}
