package net.dortevo.xctool;

import java.io.Serializable;

public final class ConnectionSettings implements Serializable {
    public boolean enabled;
    public String  title, summary, detail;
    public int width, height;

    /**
     * The strings start empty rather than null; the int constructor leaves them null, enabled
     * false and the sizes 0.
     */
    public ConnectionSettings() {
        this.enabled = false;
        this.title   = "";
        this.summary = "";
        this.detail  = "";
        this.width   = 0;
        this.height  = 0;
    }

    // Leaves the fields at their default values
    public ConnectionSettings(int unused) {}


}
