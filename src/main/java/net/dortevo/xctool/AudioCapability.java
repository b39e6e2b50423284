package net.dortevo.xctool;

/**
 * Concrete capability with only the base defaults: software, empty mime, null name.
 */
public final class AudioCapability extends CodecCapability
{
}
