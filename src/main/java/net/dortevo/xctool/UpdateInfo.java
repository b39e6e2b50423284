package net.dortevo.xctool;

import java.io.Serializable;

public final class UpdateInfo implements Serializable {
    public boolean enabled;
    public String  method, url, sha256;
    public int major, minor;

    /**
     * The strings start empty rather than null; the int constructor leaves them null, enabled
     * false and the version numbers 0.
     */
    public UpdateInfo() {
        this.enabled = false;
        this.method = "";
        this.url    = "";
        this.sha256 = "";
        this.major  = 0;
        this.minor  = 0;
    }

    // Leaves the fields at their default values
    public UpdateInfo(int unused) {}


}
