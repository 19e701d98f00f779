package com.cydatro.components.advanced.model;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.StringTokenizer;

/**
 * a class that models a recurring time slot, like the 3rd Tuesday of the month
 * between 13:00 and 20:00
 */
public class RecurringTimeSlotModel implements XMLMarshallable {

    /**
     * recurrence types
     */
    public static final int DAILY = 0;
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;
    public static final int YEARLY = 3;


    /**
     * the frequency of the time slot
     */
    private int freq;

    /**
     * start day of week
     */
    private int startWeekDay;

    /**
     * end day of week
     */
    private int endWeekDay;

    /**
     * position of the start day of the week within the month
     */
    private int startPosition;

    /**
     * position of the end day of the week within the month
     */
    private int endPosition;

    /**
     * start month
     */
    private int startMonth;

    /**
     * end month
     */
    private int endMonth;

    /**
     * start hour
     */
    private int startHour;

    /**
     * end hour
     */
    private int endHour;

    /**
     * start minute
     */
    private int startMinute;

    /**
     * end minute
     */
    private int endMinute;

    private static final long serialVersionUID = -1614423509087201575L;

    /**default constructor*/
    public RecurringTimeSlotModel() {
        super();
    }

    public RecurringTimeSlotModel(int frequency,
            int startWeekDay, int endWeekDay,
            int startPosition, int endPosition,
            int startMonth, int endMonth,
            int startHour, int endHour,
            int startMinute, int endMinute) {
        super();
        this.freq = frequency;
        this.startWeekDay = startWeekDay;
        this.endWeekDay = endWeekDay;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.startHour = startHour;
        this.endHour = endHour;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

    /**
     * Used to save this instantiation as a string.
     * {@link #parse(String)} rebuilds an instance from this string.
     */
    @Override
    public String toString() {
    	// The field order here must match parse(String): frequency, start and end week day, start
    	// and end position, start and end month, start and end hour, start and end minute. For
    	// example, a WEEKLY slot from hour 13 to 20 with every other field 0 gives
    	// "1/0/0/0/0/0/0/13/20/0/0".
    	StringBuffer buf = new StringBuffer(50);
    	buf.append(this.freq);        buf.append('/');
    	buf.append(startWeekDay);     buf.append('/');
    	buf.append(endWeekDay);       buf.append('/');
    	buf.append(startPosition);    buf.append('/');
    	buf.append(endPosition);      buf.append('/');
    	buf.append(startMonth);       buf.append('/');
    	buf.append(endMonth);         buf.append('/');
    	buf.append(startHour);        buf.append('/');
    	buf.append(endHour);          buf.append('/');
    	buf.append(startMinute);      buf.append('/');
    	buf.append(endMinute);
    	return buf.toString();
    }

    public int getFrequency() { return freq; }
    public void setFrequency(int frequency) { this.freq = frequency; }

    public int getStartWeekDay() { return startWeekDay; }
    public void setStartWeekDay(int weekday) { this.startWeekDay = weekday; }

    public int getEndWeekDay() { return endWeekDay; }
    public void setEndWeekDay(int weekday) { this.endWeekDay = weekday; }

    public int getStartPosition() { return startPosition; }
    public void setStartPosition(int pos) { this.startPosition = pos; }

    public int getEndPosition() { return endPosition; }
    public void setEndPosition(int pos) { this.endPosition = pos; }

    public int getStartMonth() { return startMonth; }
    public void setStartMonth(int month) { this.startMonth= month; }

    public int getEndMonth() { return endMonth; }
    public void setEndMonth(int month) { this.endMonth = month; }

    public int getStartHour() { return startHour; }
    public void setStartHour(int hr) { this.startHour = hr; }

    public int getEndHour() { return endHour; }
    public void setEndHour(int hr) { this.endHour = hr; }

    public int getStartMinute() { return startMinute; }
    public void setStartMinute(int min) { this.startMinute = min; }

    public int getEndMinute() { return endMinute; }
    public void setEndMinute(int min) { this.endMinute = min; }

    @Override
    public void setAttributes(XMLAttributes atts) {
        // Nothing to do
    }

    @Override
    public void addCharacterData(String cData) {
        // Nothing to do
    }

    @Override
    public void addChild(String tagName, XMLMarshallable child) {
        // Nothing to do
    }

    /**
     * Writes nothing, so the XML form of a slot carries none of its values; only toString and
     * parse round-trip them.
     */
    @Override
    public void marshal(XMLOutputter output) {
        // Nothing to do
    }

    /**
     * Parses a String in the format produced by {@link #toString()} and
     * rebuilds its RecurringTimeSlotModel instance.
     * @param s eleven integer values separated by '/'.
     */
    public static RecurringTimeSlotModel parse(String s) {
    	RecurringTimeSlotModel slot = new RecurringTimeSlotModel();

    	// StringTokenizer skips empty tokens, so "1//2" yields two values. Tokens after the
    	// eleventh are ignored, missing trailing fields stay 0, and a non-integer token throws
    	// NumberFormatException.
    	StringTokenizer st = new StringTokenizer(s, "/");
    	int[] values = new int[11];
    	int cpteur = 0;
        while (st.hasMoreTokens()) {
        	if (cpteur < 11) {
        		values[cpteur] = new Integer(st.nextToken()).intValue();
        		cpteur++;
        	} else {
        		break;
        	}
        }
        slot.setFrequency(values[0]);
        slot.setStartWeekDay(values[1]);
        slot.setEndWeekDay(values[2]);
        slot.setStartPosition(values[3]);
        slot.setEndPosition(values[4]);

        slot.setStartMonth(values[5]);
        slot.setEndMonth(values[6]);
        slot.setStartHour(values[7]);
        slot.setEndHour(values[8]);
        slot.setStartMinute(values[9]);
        slot.setEndMinute(values[10]);

        return slot;
    }

    /**
     * Parses a start String and an end String and rebuilds a RecurringTimeSlotModel instance.
     * Note that the String end is expected to have the same number of
     * tokens as start.
     * @param start frequency and start values, separated by '/'.
     * @param end end values in the same format; its first token is ignored.
     */
    public static RecurringTimeSlotModel parse(String start, String end) {
    	// Each string holds six values: frequency, week day, position, month, hour, minute. For
    	// example, start "1/2/0/0/13/0" and end "1/2/0/0/20/0" give a weekly slot from 13:00 to
    	// 20:00.
    	RecurringTimeSlotModel slot = new RecurringTimeSlotModel();
    	StringTokenizer st = new StringTokenizer(start, "/");
    	// tokens: frequency, day of week, position, month, hour, minute

    	int[] values = new int[6];
    	int cpteur = 0;
        while (st.hasMoreTokens()) {
        	if (cpteur < 6) {
        		values[cpteur] = new Integer(st.nextToken()).intValue();
        		cpteur++;
        	} else {
        		break;
        	}
        }

        slot.setFrequency(values[0]);
        slot.setStartWeekDay(values[1]);
        slot.setStartPosition(values[2]);
        slot.setStartMonth(values[3]);
        slot.setStartHour(values[4]);
        slot.setStartMinute(values[5]);

        // values is reused for the end string. With fewer than six end tokens, the unfilled
        // entries keep the start values that were parsed first.
        st = new StringTokenizer(end, "/");
        cpteur = 0;
        while (st.hasMoreTokens()) {
        	if (cpteur < 6) {
        		values[cpteur] = new Integer(st.nextToken()).intValue();
        		cpteur++;
        	} else {
        		break;
        	}
        }
        // values[0] from the end string is not used; the frequency always comes from the start
        // string.
        slot.setEndWeekDay(values[1]);
        slot.setEndPosition(values[2]);
        slot.setEndMonth(values[3]);
        slot.setEndHour(values[4]);
        slot.setEndMinute(values[5]);

        return slot;
    }

}
