/*
 * Serializable step, minimum, maximum and current value of a setting; the no-argument constructor
 * fills all four with Long.MIN_VALUE, which isEmpty detects.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public
class XCValue
	implements Serializable
{
	static public final long INVALID = -1;

	public long step, minimum, maximum, value;

	public boolean isEmpty()
	{
		// All four fields must hold Long.MIN_VALUE; a single real field makes it non-empty.
		return (step == Long.MIN_VALUE) && (minimum == Long.MIN_VALUE) && (maximum == Long.MIN_VALUE) && (value == Long.MIN_VALUE);
	}

	public XCValue(long step, long minimum, long maximum, long value)
	{
		this.step = step;
		this.minimum = minimum;
		this.maximum = maximum;
		this.value = value;
	}

	public XCValue(XCValue other)
	{
		step = other.step;
		minimum = other.minimum;
		maximum = other.maximum;
		value = other.value;
	}

	public XCValue()
	{
		step = Long.MIN_VALUE;
		minimum = Long.MIN_VALUE;
		maximum = Long.MIN_VALUE;
		value = Long.MIN_VALUE;
	}
}
