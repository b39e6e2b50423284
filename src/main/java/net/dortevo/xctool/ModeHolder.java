/*
 * Immutable mode string defaulting to "adaptive"; the copy constructor takes the other holder's
 * string.
 */
package net.dortevo.xctool;

public final class ModeHolder
{
    public final String mode;

    public ModeHolder()
    {
        this.mode = "adaptive";
    }

    public ModeHolder(String val)
    {
        this.mode = val;
    }

    public ModeHolder(ModeHolder val)
    {
        this.mode = val.mode;
    }
}
