/*
 * Turns a string of whole seconds since the epoch into a Calendar and a yyyy/MM/dd text. It keeps
 * the raw string for getBytes, equality and hashing. The value birthday.invalid.value gives the
 * text "-" and a null calendar, so callers must check calendar before use.
 */
package net.dortevo.xctool;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateStamp implements Serializable, XCObject
{
    public final String rawValue;
    public final Calendar calendar;
    public final String formatted;

    public DateStamp(String val)
    {
        super();

        this.rawValue = val;

        // A null val throws NullPointerException here, and a non-numeric string other than the
        // marker throws NumberFormatException from parseLong.
        if (val.compareTo("birthday.invalid.value") == 0) {
            this.formatted = "-";
            this.calendar = null;

        } else {
            this.calendar = Calendar.getInstance();

            Format format = new SimpleDateFormat("yyyy/MM/dd");

            // value is given in seconds
            final long seconds = Long.parseLong(val, 10);
            final long millis = seconds * 1000;

            this.calendar.setTimeInMillis(millis);
            // Example: "86400" gives 86400000 ms, one day after the epoch, which formats as
            // 1970/01/02 in UTC; SimpleDateFormat uses the device's default time zone.
            this.formatted = format.format(millis);
        }
    }

    @Override public final String getString()
    {
        return this.formatted;
    }

    @Override public final String getHexString()
    {
        return this.formatted;
    }

    @Override public final byte[] getBytes()
    {
        // Uses the platform default charset.
        return this.rawValue.getBytes();
    }

    @Override public final boolean equals(Object object)
    {
        if (this == object) {
            return true;
        }

        if (object == null) {
            return false;
        }

        if (DateStamp.class != object.getClass()) {
            return false;
        }

        final DateStamp other = (DateStamp)object;
        // Equality compares raw text, not dates, so "0" and "00" are unequal even though both
        // format as the same day.
        if (other.rawValue.compareTo(this.rawValue) == 0) {
            return true;
        }

        return false;
    }

    @Override public final int hashCode()
    {
        return this.rawValue.hashCode();
    }
}
