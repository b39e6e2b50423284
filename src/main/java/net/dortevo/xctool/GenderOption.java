/*
 * Wraps a gender key string and maps it to a display label. Equality and hash come from the key
 * alone, so two options with the same key are equal whatever their labels.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public final class GenderOption implements XCObject, Serializable {
    public String   label;
    public final String   key;

    public GenderOption(final String id) {
        this.key      = id;
        
        this.label    = "none";

        // Only these two exact, case-sensitive keys get a label; any other key, such as
        // "gender.other.value", keeps "none". A null id throws here.
        if( this.key.compareTo("gender.male.value") == 0 )
            this.label = "male";
        else if( this.key.compareTo("gender.female.value") == 0 )
            this.label = "female";
    }

    @Override
    public byte[] getBytes() {
        // Encodes with the platform default charset.
        return this.key.getBytes();
    }

    @Override
    public String getString() {
        return this.label;
    }

    @Override
    public String getHexString() {
        return this.label;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;

        final GenderOption option = (GenderOption) other;

        return option.key.compareTo( this.key ) == 0;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

}
