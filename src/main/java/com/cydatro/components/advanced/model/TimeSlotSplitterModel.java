package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.ContextualNode;
import com.cydatro.pnr.hci.DetailCategory;
import com.cydatro.pnr.hci.PropertyDescriptionModel;
import com.cydatro.pnr.hci.RateComponentModel;
import com.cydatro.pnr.hci.RatingContextDescription;

/**
 * A specific model element of components for time slots splitting.
 */
public class TimeSlotSplitterModel extends RateComponentModel {

    /**
     * Constant for inside slot.
     * @see #getChildAt(int position)
     */
    public static final int IN_SLOT = 0;

    /**
     * Constant for outside slot.
     * @see #getChildAt(int position)
     */
    public static final int OUT_SLOT = 1;

    // Model properties
    private RecurringTimeSlotModel slot;
    /**
     * Date property read at rating time. checkValidity requires it to exist upstream with type
     * code 2.
     */
    private String startProperty;
    private String endProperty;
    /**
     * Name of a date property that this component declares for its children. checkValidity only
     * requires it to be non-empty.
     */
    private String startPeriodProperty;
    private String endPeriodProperty;
    /**
     * The two out properties are set together or not at all. When both are null, the outside
     * branch reuses the period property names.
     */
    private String outStartPeriodProperty;
    private String outEndPeriodProperty;

    /**
     * Holds whichever of 'startSlot' or 'endSlot' arrived first, until its partner arrives.
     * Transient, so a half-read pair is not serialized.
     */
    private transient String otherSlotStr;

    /**
     * Keep this unchanged so that instances serialized earlier can still be read.
     */
    private static final long serialVersionUID = 7240486130007367996L;

    /**
     * Creates a new instance of default TimeSlotSplitterModel.
     */
    public TimeSlotSplitterModel() {
        super();
        // Starts with a fresh slot so that slot is non-null. The other constructors store whatever
        // slot they are given, including null.
        this.slot = new RecurringTimeSlotModel();
    }


    /**
     * Full constructor.
     *
     * @param slot The recurring time slot.
     * @param startProperty The start date property.
     * @param endProperty The end date property.
     * @param startPeriodProperty The start date of the period that must
     * be splitted.
     * @param endPeriodProperty The end date of the period to be splitted.
     * @param outStartPeriodProperty The start date of the outside period.
     * @param outEndPeriodProperty The end date of the outside period.
     */
    public TimeSlotSplitterModel (RecurringTimeSlotModel slot,
                                  String startProperty,
                                  String endProperty,
                                  String startPeriodProperty,
                                  String endPeriodProperty,
                                  String outStartPeriodProperty,
                                  String outEndPeriodProperty) {
        super();

        this.slot = slot;
        this.startProperty = startProperty;
        this.endProperty = endProperty;
        this.startPeriodProperty = startPeriodProperty;
        this.endPeriodProperty = endPeriodProperty;
        this.outStartPeriodProperty = outStartPeriodProperty;
        this.outEndPeriodProperty = outEndPeriodProperty;
    }


    /**
     * Extended constructor.
     *
     * @param slot The recurring time slot.
     * @param startProperty The start date property.
     * @param endProperty The end date property.
     * @param startPeriodProperty The start date of the period that must
     * be splitted.
     * @param endPeriodProperty The end date of the period to be splitted.
     */
    public TimeSlotSplitterModel(RecurringTimeSlotModel slot,
                                 String startProperty,
                                 String endProperty,
                                 String startPeriodProperty,
                                 String endPeriodProperty) {
        // Null out properties make the outside branch reuse the period property names in
        // getContext.
        this(slot,startProperty,endProperty,
                startPeriodProperty,endPeriodProperty,null,null);
    }



    /**
     * Gets the recurring time slot
     *
     * @return Returns the recurringTimeSlot.
     * @see #setRecurringTimeSlot(RecurringTimeSlotModel recurringTimeSlot)
     */
    public RecurringTimeSlotModel getRecurringTimeSlot() {
        return slot;
    }


    /**
     * Records the recurring time slot to use for splitting the time period
     * into two parts.
     *
     * @param slot The recurring time slot use for splitting a period
     * into two parts.
     * @see #getRecurringTimeSlot
     */
    public void setRecurringTimeSlot(RecurringTimeSlotModel slot) {
        this.slot = slot;
    }


    /**
     * Gets the name of the property used by the splitter to get the start
     * date of the portion. It must be valid at rating time.
     *
     * @return Returns the name of the property used by the splitter to
     * get the start date of the portion.
     * @see #setStartPropertyName(String startProperty)
     */
    public String getStartPropertyName() {
        return startProperty;
    }


    /**
     * Records the name of the property used by the splitter to get the start
     * date of the portion. It must be valid at rating time.
     *
     * @param startProperty The date property name used by the splitter
     * to get the start date of the portion.
     * @see #getStartPropertyName
     */
    public void setStartPropertyName(String startProperty) {
        this.startProperty = startProperty;
    }


    /**
     * Gets the name of the property used by the splitter to get the end
     * date of the portion. It must be valid at rating time.
     *
     * @return Returns the name of the property used by the splitter to
     * get the end date of the portion.
     */
    public String getEndPropertyName() {
        return endProperty;
    }


    /**
     * Records the name of the property used by the splitter to get the end
     * date of the portion. It must be valid at rating time.
     *
     * @param endProperty The date property name used by the splitter
     * to get the end date of the portion.
     * @see #getEndPropertyName
     */
    public void setEndPropertyName(String endProperty) {
        this.endProperty = endProperty;
    }


    /**
     * Gets the name of the property used by the splitter to get the start
     * date of the period to split. It must be valid at rating time.
     *
     * @return Returns the name of the property used by the splitter to
     * get the start date of the period to split.
     * @see #setStartPeriodPropertyName(String startPeriodProperty)
     */
    public String getStartPeriodPropertyName() {
        return startPeriodProperty;
    }


    /**
     * Records the name of the property used by the splitter to get the start
     * date of the period to split. It must be valid at rating time.
     *
     * @param startPeriodProperty The date property name used by the splitter
     * to get the start date of the period to split.
     * @see #getStartPeriodPropertyName
     */
    public void setStartPeriodPropertyName(String startPeriodProperty) {
        this.startPeriodProperty = startPeriodProperty;
    }


    /**
     * Gets the name of the property used by the splitter to get the end date
     * of the period to split. It must be valid at rating time.
     *
     * @return Returns the name of the property used by the splitter to
     * get the end date of the period to split.
     * @see #setEndPeriodPropertyName(String endPeriodProperty)
     */
    public String getEndPeriodPropertyName() {
        return endPeriodProperty;
    }


    /**
     * Records the name of the property used by the splitter to get
     * the end date of the period to split. It must be valid at rating time.
     *
     * @param endPeriodProperty The date property name used by the splitter to
     * get the end date of the period to split.
     * @see #getEndPeriodPropertyName
     */
    public void setEndPeriodPropertyName(String endPeriodProperty) {
        this.endPeriodProperty = endPeriodProperty;
    }


    /**
     * Gets the name of the property used by the splitter to get the start
     * date of the outside period.
     * It must be valid at rating time.
     *
     * @return Returns the name of the property used by the splitter to
     * get the start date of the outside period.
     * @see #setOutStartPeriodPropertyName(String outStartPeriodProperty)
     */
    public String getOutStartPeriodPropertyName() {
        return outStartPeriodProperty;
    }


    /**
     * Records the name of the property used by the splitter to get
     * the start date of the outside period.
     * It must be valid at rating time.
     *
     * @param outStartPeriodProperty The date property name used by the splitter
     * to get the start date of the period to split.
     * @see #getOutStartPeriodPropertyName
     */
    public void setOutStartPeriodPropertyName(String outStartPeriodProperty) {
        this.outStartPeriodProperty = outStartPeriodProperty;
    }


    /**
     * Gets the name of the property used by the splitter to get the end date
     * of the outside period. It must be valid at rating time.
     *
     * @return Returns the name of the property used by the splitter to
     * get the end date of the outside period.
     * @see #setOutEndPeriodPropertyName(String outEndPeriodProperty)
     */
    public String getOutEndPeriodPropertyName() {
        return outEndPeriodProperty;
    }


    /**
     * Records the name of the property used by the splitter to get
     * the end date of the outside period. It must be valid at rating time.
     *
     * @param outEndPeriodProperty The date property name used by the
     * splitter to get the end date of the outside period.
     * @see #getOutEndPeriodPropertyName
     */
    public void setOutEndPeriodPropertyName(String outEndPeriodProperty) {
        this.outEndPeriodProperty = outEndPeriodProperty;
    }


    /**
     * This model holds 2 children so returns 2 always.
     *
     * @return Returns 2.
     */
    @Override
    public int getMaxChildCount() {
        // One child per branch, at index IN_SLOT and at index OUT_SLOT.
        return 2;
    }


    /**
     * Checks the validity of this component: all required data
     * must be not null and valid.
     *
     * @return Returns <code>true</code> if valid else <code>false</code>
     */
    @Override
    public boolean checkValidity() {
        // A non-empty component name is required here.
        if (getName() == null || getName().equals("")) {
            return false;
        }
        // The parent's context for this node is used, so start and end must exist upstream. They
        // must have type code 2, the code used for the declared period properties.
        RatingContextDescription context = parent.getContext(this);
        if (startProperty == null || startProperty.equals("") ||
                !context.isPropertyValid(startProperty, 2)) {
            return false;
        }
        if (endProperty == null || endProperty.equals("") ||
                !context.isPropertyValid(endProperty, 2)) {
            return false;
        }
        if (slot == null) {
            return false;
        }
        // The period names only need to be non-empty. This component declares them itself, so the
        // context is not consulted.
        if (startPeriodProperty == null || startPeriodProperty.equals("")) {
            return false;
        }

        if (endPeriodProperty == null || endPeriodProperty.equals("")) {
            return false;
        }

        // The out pair is all or nothing: both null, or both non-null and non-empty. Example:
        // outStart "a" with outEnd null fails, and outStart "" with outEnd "b" fails too.
        if (outStartPeriodProperty != null) {
            if (outEndPeriodProperty == null) {
                return false;
            } else {
                if (outStartPeriodProperty.equals("") ||
                        outEndPeriodProperty.equals("")) {
                    return false;
                }
            }
        } else {
            if (outEndPeriodProperty != null) {
                return false;
            }
        }
        // Both branches must exist. The final && skips validating OUT_SLOT once IN_SLOT is
        // invalid.
        if (getChildAt(IN_SLOT) == null) {
            return false;
        }
        if (getChildAt(OUT_SLOT) == null) {
            return false;
        }
        return getChildAt(IN_SLOT).checkValidity() &&
                getChildAt(OUT_SLOT).checkValidity();
    }


    /**
     * Gets the context described by this model. Depends on the child
     * passed as argument:
     * <ul>
     * <li>The inside branch must get the in slot dates.</li>
     * <li>The outside branch must get the out slot dates if they exist
     * otherwise the in slot dates.</li>
     * </ul>
     *
     * @param child The child to describe the context.
     * @return Returns The context for the component.
     */
    @Override
    public RatingContextDescription getContext(ContextualNode child) {
        // The child is matched by identity against index 0 (IN_SLOT) and index 1 (OUT_SLOT). Any
        // other node gets the parent's context unchanged.
        RatingContextDescription context = parent.getContext(this);
        if (getChildAt(0) == child) {
            if (startPeriodProperty != null) {
                PropertyDescriptionModel pd = new PropertyDescriptionModel(
                        startPeriodProperty, null, 2);
                context.setPropertyDescription(pd, DetailCategory.COMPUTED);
            }
            if (endPeriodProperty != null) {
                PropertyDescriptionModel pd = new PropertyDescriptionModel(
                        endPeriodProperty, null, 2);
                context.setPropertyDescription(pd, DetailCategory.COMPUTED);
            }
        } else if (getChildAt(1) == child) {
            // With no out properties, the outside branch sees the same period names as the inside
            // branch.
            if (outStartPeriodProperty == null &&
                    outEndPeriodProperty == null) {
                if (startPeriodProperty != null) {
                    PropertyDescriptionModel pd = new PropertyDescriptionModel(
                            startPeriodProperty, null, 2);
                    context.setPropertyDescription(pd, DetailCategory.COMPUTED);
                }
                if (endPeriodProperty != null) {
                    PropertyDescriptionModel pd = new PropertyDescriptionModel(
                            endPeriodProperty, null, 2);
                    context.setPropertyDescription(pd, DetailCategory.COMPUTED);
                }
            } else {
                // If only one out property is set, only that one is declared. checkValidity
                // rejects that state.
                if (outStartPeriodProperty != null) {
                    PropertyDescriptionModel pd = new PropertyDescriptionModel(
                            outStartPeriodProperty, null, 2);
                    context.setPropertyDescription(pd, DetailCategory.COMPUTED);
                }
                if (outEndPeriodProperty != null) {
                    PropertyDescriptionModel pd = new PropertyDescriptionModel(
                            outEndPeriodProperty, null, 2);
                    context.setPropertyDescription(pd, DetailCategory.COMPUTED);
                }
            }
        }
        return context;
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
            if ("startProperty".equals(prop.getName())) {
                startProperty = ComponentProperty.translate(prop.getStringValue());
            } else if ("endProperty".equals(prop.getName())) {
                endProperty = ComponentProperty.translate(prop.getStringValue());
            } else if ("startPeriodProperty".equals(prop.getName())) {
                startPeriodProperty =
                        ComponentProperty.translate(prop.getStringValue());
            } else if ("endPeriodProperty".equals(prop.getName())) {
                endPeriodProperty =
                        ComponentProperty.translate(prop.getStringValue());
            } else if ("outStartPeriodProperty".equals(prop.getName())) {
                outStartPeriodProperty =
                        ComponentProperty.translate(prop.getStringValue());
            } else if ("outEndPeriodProperty".equals(prop.getName())) {
                outEndPeriodProperty =
                        ComponentProperty.translate(prop.getStringValue());
            } else if ("slot".equals(prop.getName())) {
                // A single 'slot' string gives the whole slot. The 'startSlot' and 'endSlot' pair
                // is an alternative form.
                slot = RecurringTimeSlotModel.parse(prop.getStringValue());
            } else if ("startSlot".equals(prop.getName())) {
                // The pair may arrive in either order. The first value waits in otherSlotStr, and
                // the second builds the slot and clears it. A second 'startSlot' arriving before
                // any 'endSlot' is taken as the partner.
                if (otherSlotStr == null) {
                    otherSlotStr = prop.getStringValue();
                } else {
                    // Arguments are passed as (start, end): the stored value came from 'endSlot'
                    // here.
                    slot = RecurringTimeSlotModel.parse(prop.getStringValue(),
                            otherSlotStr);
                    otherSlotStr = null;
                }
            } else if ("endSlot".equals(prop.getName())) {
                if (otherSlotStr == null) {
                    otherSlotStr = prop.getStringValue();
                } else {
                    // Arguments are passed as (start, end): the stored value came from 'startSlot'
                    // here.
                    slot = RecurringTimeSlotModel.parse(otherSlotStr,
                            prop.getStringValue());
                    otherSlotStr = null;
                }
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
        output.addAttribute("type", "timeslotSplitter");

        ComponentProperty.marshal(output, "startProperty", startProperty);
        ComponentProperty.marshal(output, "endProperty", endProperty);
        ComponentProperty.marshal(output, "startPeriodProperty", startPeriodProperty);
        ComponentProperty.marshal(output, "endPeriodProperty", endPeriodProperty);
        // The out pair is written only when outStartPeriodProperty is set. When they are absent,
        // reading back leaves both fields at their previous values.
        if (outStartPeriodProperty != null) {
            ComponentProperty.marshal(output,
                    "outStartPeriodProperty", outStartPeriodProperty);
            ComponentProperty.marshal(output, "outEndPeriodProperty", outEndPeriodProperty);
        }
        // Always written in the single 'slot' form, which addChild reads back through
        // RecurringTimeSlotModel.parse. slot must be non-null here.
        ComponentProperty.marshal(output, "slot", slot.toString());

        marshallChildren(output);

        output.endTag("component");
    }
}
