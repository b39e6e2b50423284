package net.dortevo.xctool;

import java.io.Serializable;

public final class ErrorMessage implements Serializable {
    public int major;
    public int minor;
    public String details;

    /**
     * Unlike the int constructor, this one gives details an empty string instead of null.
     */
    public ErrorMessage() {
        this.major    = 0;
        this.minor    = 0;
        this.details  = "";
    }

    // Leaves the fields at their default values
    public ErrorMessage(int unused) {}


}
