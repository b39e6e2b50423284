/*
 * Contract for identifiers exposing raw bytes, display text and hex text.
 */
package net.dortevo.xctool;

import annotation.ModelMarker;

@ModelMarker
public
interface XCObject
{
	public abstract byte[] getBytes();
	public abstract String getString();
	public abstract String getHexString();
}
