/*
 * Wraps any object for toString; a String comes back unchanged, and a null value makes toString
 * throw NullPointerException.
 */
package net.dortevo.xctool;

public final class ValueWrapper
{
    public final Object value;

    public ValueWrapper(Object val)
    {
        this.value = val;
    }

    @Override public final String toString()
    {
        if (this.value instanceof String) {
            return (String)this.value;
        }
        return this.value.toString();
    }
}
