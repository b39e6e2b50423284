package net.dortevo.xctool;

import annotation.XCModelMarker;

/**
 * Common view of an identifier as raw bytes, display text and hex text.
 */
@XCModelMarker
public
interface XCObject
{
	public abstract byte[] getBytes();
	public abstract String getString();
	public abstract String getHexString();
}
