/*
 * Holds a type and value pair that is written as a uid XML element and as the text "type/value".
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

public class UniqueIdentifier implements XMLMarshallable {

    public UniqueIdentifier() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void addCharacterData(String data) {
    }

    public void setAttributes(XMLAttributes attributes) {
        type = attributes.getValue("type");
        value = attributes.getValue("value");
    }

    public void addChild(String tagName, XMLMarshallable child) {
    }

    public void marshal(XMLOutputter outputter) {
        outputter.startTag(TAG_NAME);
        outputter.addAttribute("type", type);
        outputter.addAttribute("value", value);
        outputter.endTag(TAG_NAME);
    }

    /**
     * This is the inverse of valueOf only when the value contains no "/".
     */
    public String toString() {
        return type + SEPARATOR + value;
    }

    /**
     * Splits on "/". "card/42" gives type card and value 42. With "a/b/c" the value is b and the
     * rest is dropped. Input with no "/" throws ArrayIndexOutOfBoundsException at split[1].
     */
    public static UniqueIdentifier valueOf(String s) {
        String[] split = s.split(SEPARATOR);
        UniqueIdentifier uid = new UniqueIdentifier();
        uid.setType(split[0]);
        uid.setValue(split[1]);
        return uid;
    }

    private String type;
    private String value;

    private static final String SEPARATOR = "/";

    public static final String TAG_NAME = "uid";
}
