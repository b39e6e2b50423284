/*
 * Serializable record of one media unit's pts, dts, duration, type and rotation; the no-argument
 * constructor sets the first four to -1 and rotation to 0.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public
class XCMediaPush
	implements Serializable
{
	public long pts, dts, duration;
	public int type;
	public int rotation;

	public XCMediaPush(long pts, long dts, long duration, int type, int rotation)
	{
		this.pts = pts;
		this.dts = dts;
		this.duration = duration;
		this.type = type;
		this.rotation = rotation;
	}

	public XCMediaPush()
	{
		this.pts = -1;
		this.dts = -1;
		this.duration = -1;
		this.type = -1;
		this.rotation = 0;
	}
}
