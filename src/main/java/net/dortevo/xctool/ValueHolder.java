package net.dortevo.xctool;

import java.io.Serializable;

public final class ValueHolder implements Serializable {
    public int number;
    public int index;
    public String label;

    /**
     * Unlike the int constructor, this one gives label an empty string instead of null.
     */
    public ValueHolder() {
        this.number   = 0;
        this.index    = 0;
        this.label    = "";
    }

    // Leaves the fields at their default values
    public ValueHolder(int unused) {}


}
