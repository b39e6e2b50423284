package net.dortevo.xctool;

/**
 * Name and number pair. VideoCapability.hasProfile looks only at value.
 */
public final class StringIntPair {
    public final String name;
    public final int value;

    public StringIntPair(final String name, final int value) {
        this.name = name;
        this.value = value;
    }
}
