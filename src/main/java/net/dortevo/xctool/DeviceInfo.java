/*
 * Holds one device's record: a local and a peer id, a list of address pairs kept unique by id and
 * by address, a text property map, and a list of per-channel settings objects. Every method that
 * touches these collections locks on DeviceInfo.class, so all instances share one lock and a call
 * on one device blocks the same calls on every other. Equality and hashCode both rest on localId
 * alone, so two records with the same local id count as equal whatever their other fields hold.
 */
package net.dortevo.xctool;

import app.channel.SettingsStore;
import app.check.AppUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import logging.Log2;

public final class DeviceInfo implements Serializable {
    public XCXID localId;
    public XCXID peerId;
    /**
     * Raw list of AddressPair objects; addEntry refuses any pair whose id or address is already
     * present.
     */
    public final ArrayList entries;
    /**
     * Raw map; getProperty casts each value to TextValue, so any other value type would throw
     * ClassCastException there.
     */
    public final HashMap properties;
    public DateStamp birthday;
    public GenderOption gender;
    public ByteArrayObject avatar;
    public XCDirection direction;
    public final ArrayList channelStates;
    public boolean enabled;
    public String name;

    public DeviceInfo() {
        this.entries = new ArrayList();
        this.localId = new XCXID();
        this.peerId = new XCXID();
        this.properties = new HashMap();
        this.birthday = new DateStamp("birthday.invalid.value");
        this.gender = new GenderOption("gender.none.value");
        this.avatar = new ByteArrayObject();
        this.direction = new XCDirection();
        this.channelStates = new ArrayList();
        this.enabled = false;
        this.name = "";
    }

    /**
     * The list is cleared even when channelCount differs from the current size. The mismatch
     * only goes to a_2.logError with both counts.
     */
    public final void clearChannels(final int channelCount) {
        Log2.logValue("input channels count ", channelCount, "p0");
        synchronized (DeviceInfo.class) {
            if (channelCount != channelStates.size()) {
                final StringBuilder sb = new StringBuilder();
                sb.append("invalid channels count ").append(channelCount).append(" actual channel count ").append(channelStates.size());
                android.support.v4.media.session.a_2.logError("p0", sb.toString());
            }
            channelStates.clear();
        }
    }

    /**
     * This appends channelCount new SettingsStore objects without clearing first, so a second
     * call doubles the list. Zero or a negative count adds nothing.
     */
    public final void initChannels(final int channelCount) {
        Log2.logValue("input channels count ", channelCount, "p0");
        synchronized (DeviceInfo.class) {
            for (int i = 0; i < channelCount; i++) {
                AppUtils.buildChannelName(1, i);
                channelStates.add(new SettingsStore());
            }
        }
    }

    /**
     * Scans every entry and returns false on the first clash of id or address, leaving the list
     * unchanged; for example, with (id A, address X) stored, adding (id B, address X) is refused.
     * The early return inside synchronized still releases the lock.
     */
    public final boolean addEntry(final AddressPair addressPair) {
        boolean result = false;
        synchronized (DeviceInfo.class) {
            for (final Object next : entries) {
                if (((AddressPair) next).id.equals(addressPair.id) || ((AddressPair) next).address.equals(addressPair.address)) {
                    return false;
                }
            }
            result = true;
            entries.add(addressPair);
        }
        return result;
    }

    /**
     * Removes only the first entry matching on id or address; if the argument's id matches one
     * entry and its address a later one, only the earlier goes. The break also stops the index
     * from running on after the list shrinks.
     */
    public final void removeEntry(final AddressPair addressPair) {
        synchronized (DeviceInfo.class) {
            for (int i = 0; i < entries.size(); i++) {
                if (((AddressPair) entries.get(i)).id.equals(addressPair.id) || ((AddressPair) entries.get(i)).address.equals(addressPair.address)) {
                    entries.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // An exact class match is required.
        if (DeviceInfo.class != other.getClass()) {
            return false;
        }
        final DeviceInfo deviceInfo = (DeviceInfo) other;
        // Only localId is compared.
        return this.localId.compareTo(deviceInfo.localId) == 0;
    }

    public final TextValue getProperty(final String key) {
        synchronized (DeviceInfo.class) {
            // A missing key yields a new TextValue with an empty string that is not put into the
            // map, so each such call returns a different object and changes to it are lost.
            TextValue value = (TextValue) properties.get(key);
            if (value == null) {
                value = new TextValue();
                value.value = "";
            }

            return value;
        }
    }

    @Override
    public final int hashCode() {
        return localId.hashCode();
    }

    public final int entryCount() {
        // Reads the size under the same lock addEntry and removeEntry use.
        synchronized (DeviceInfo.class) {
            return entries.size();
        }
    }
}
