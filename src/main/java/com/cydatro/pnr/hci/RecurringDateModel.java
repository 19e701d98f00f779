/*
 * Holds a recurrence rule as seven plain ints: kind, period, week day, position, month, hour and
 * minute. It converts the rule to and from a slash-separated string. toString and parse use the
 * same field order with the period last, so parse(toString()) reproduces every field. The XML
 * hooks are empty, so this text form is the only serialization the class provides.
 */
package com.cydatro.pnr.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.StringTokenizer;

public class RecurringDateModel implements XMLMarshallable {

    public RecurringDateModel() {
        // The default is a daily rule with period, week day and position 1 and the time at 00:00.
        // Its toString gives "0/1/1/0/0/0/1".
        this(DAILY, 1, 1, 1, 0, 0, 0);
    }

    public RecurringDateModel(int t, int tPeriod, int wd, int pos, int mon, int hr, int min) {
        setType(t);
        setTypePeriod(tPeriod);
        setWeekDay(wd);
        setPosition(pos);
        setMonth(mon);
        setHours(hr);
        setMinutes(min);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(32);
        buf.append(type);
        buf.append('/');
        buf.append(weekDay);
        buf.append('/');
        buf.append(position);
        buf.append('/');
        buf.append(month);
        buf.append('/');
        buf.append(hours);
        buf.append('/');
        buf.append(minutes);
        buf.append('/');
        buf.append(typePeriod);
        return buf.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }

    public int getTypePeriod() {
      return typePeriod;
    }

    public void setTypePeriod(int period) {
      typePeriod = period;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int wd) {
        weekDay = wd;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int p) {
        position = p;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int m) {
        month = m;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int h) {
        hours = h;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int m) {
        minutes = m;
    }

    public void setAttributes(XMLAttributes attributes) {}

    public void addCharacterData(String data) {}

    public void addChild(String tagName, XMLMarshallable child) {}

    public void marshal(XMLOutputter outputter) {}

    /**
     * Returns null when any token is not an integer or when there are fewer than six tokens.
     * StringTokenizer skips empty tokens, so "0//1" counts as two tokens. A seventh token sets the
     * period. With six tokens, or with eight or more, the period falls back to 1 and tokens past
     * the seventh are ignored. For example, "2/0/-1/0/8/30" gives MONTHLY, position -1, 08:30 and
     * period 1.
     */
    public static RecurringDateModel parse(String s) {
        RecurringDateModel rdm = new RecurringDateModel();
        StringTokenizer st = new StringTokenizer(s, "/");
        int tokenNumber = st.countTokens();
        int[] values = new int[tokenNumber];
        int cpteur = 0;
        while(st.hasMoreTokens() && cpteur < tokenNumber) {
            try {
                values[cpteur] = (new Integer(st.nextToken())).intValue();
                cpteur++;
            }
            catch(java.lang.NumberFormatException e) {
                return null;
            }
        }
        if(values.length < 6) {
            return null;
        }
        rdm.setType(values[0]);
        rdm.setWeekDay(values[1]);
        rdm.setPosition(values[2]);
        rdm.setMonth(values[3]);
        rdm.setHours(values[4]);
        rdm.setMinutes(values[5]);
        if(tokenNumber == 7) {
          rdm.setTypePeriod(values[6]);
        }
        else {
          rdm.setTypePeriod(1);
        }
        return rdm;
    }

    /**
     * These are the values for the type field. UNSET is not referenced by this class's own code.
     */
    public static final int DAILY = 0;
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;
    public static final int YEARLY = 3;
    public static final int UNSET = -5;

    /**
     * Indicates that a recurring charge shall be applied on the last day of the month.
     */
    public static final int LAST_DAY= -1;

    /**
     * Indicates that a recurring charge shall be applied on the day of the customer's birthday,
     * or on the next day.
     **/
    public static final int BIRTHDAY_DAY_OR_NEXT = -2;

    /**
     * The setters store these values without any range check.
     */
    private int type;
    private int typePeriod;
    private int weekDay;
    private int position;
    private int month;
    private int hours;
    private int minutes;
}
