package net.dortevo.xctool;

/**
 * Concrete settings with only the base defaults: disabled, empty label, null tag.
 */
public final class DefaultStreamSettings extends StreamSettings
{
}
