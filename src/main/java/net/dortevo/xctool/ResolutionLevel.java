/*
 * Wraps a resolution keyword, "low" by default, and toString maps seven known keywords to display
 * labels, returning "Unknown" for anything else. Matching is exact and case-sensitive, so "Low"
 * gives "Unknown".
 */
package net.dortevo.xctool;

import java.io.Serializable;

public final class ResolutionLevel implements Serializable {
    public final String value;

    public ResolutionLevel() {
        this.value = "low";
    }

    /**
     * A null value makes toString throw NullPointerException, since compareTo is called on it.
     */
    public ResolutionLevel(final String value) {
        this.value = value;
    }

    public ResolutionLevel(final ResolutionLevel resolutionLevel) {
        this.value = resolutionLevel.value;
    }

    public final String toString() {
        final String value = this.value;
        if (value.compareTo("low") == 0) {
            return "Low resolution";
        }
        if (value.compareTo("classic") == 0) {
            return "Classic resolution";
        }
        if (value.compareTo("medium") == 0) {
            return "Medium resolution";
        }
        if (value.compareTo("high") == 0) {
            return "High resolution";
        }
        if (value.compareTo("super") == 0) {
            return "Super resolution";
        }
        if (value.compareTo("maximum") == 0) {
            return "Maximum resolution";
        }
        if (value.compareTo("automatic") == 0) {
            return "Automatic best";
        }
        return "Unknown";
    }
}
