package net.dortevo.xctool;

/**
 * Concrete settings with only the base defaults: software, empty mime, null name.
 */
public final class DefaultStreamSettings extends StreamSettings
{
}
