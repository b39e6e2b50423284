/*
 * Mutable width-by-height pair for frame sizes, with equality, orientation swaps, aspect and
 * stride adjustment, and "WxH" text.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;
import app.check.AppUtils;

@ModelMarker
public
class XCSize
	implements Serializable
{
	public int width, height;

	/**
	 * Reports only equality: 0 when both dimensions match, otherwise 1.
	 */
	public int compareTo(XCSize other)
	{
		return other.width == this.width && other.height == this.height ? 0 : 1;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;

		return this.compareTo((XCSize) obj) == 0;
	}

	public boolean isValid()
	{
		// Only zero counts as invalid; a negative dimension passes.
		return (width != 0) && (height != 0);
	}

	public boolean isLandscape() {
		return width > height;
	}

	/**
	 * Swaps only a landscape size; square and portrait sizes stay.
	 */
	public void rotate2Portrait() {
		if (width > height) {
			int temp = width;
			width = height;
			height = temp;
		}
	}

	public void rotate2Landscape() {
		if (width < height) {
			int temp = width;
			width = height;
			height = temp;
		}
	}

	public void rotate()
	{
		int temp = width;
		width = height;
		height = temp;
	}

	public void setAspectRatio(XCFraction aspect)
	{
		// Height is derived from width by integer division: width 1920 and aspect 16/9 give
		// 1920*9/16 = 1080. A zero numerator or denominator leaves the size unchanged.
		if ((aspect.numerator) != 0 && (aspect.denominator != 0)) {
			height = (width * aspect.denominator) / aspect.numerator;
		}
	}

	/**
	 * isFloor is passed straight to AppUtils.roundToMultiple, with the pitch width and height as
	 * the multiple for each axis; returns this for chaining.
	 */
	public XCSize setStride(XCSize pitch, boolean isFloor)
	{
		if (isFloor) {
			width = AppUtils.roundToMultiple(width, true, pitch.width);
			height = AppUtils.roundToMultiple(height, true, pitch.height);
		}
		else {
			width = AppUtils.roundToMultiple(width, false, pitch.width);
			height = AppUtils.roundToMultiple(height, false, pitch.height);
		}
		return this;
	}

	public XCSize(int srcWidth, int srcHeight)
	{
		width = srcWidth;
		height = srcHeight;
	}

	public XCSize(XCSize other)
	{
		width = other.width;
		height = other.height;
	}

	public XCSize()
	{
		width = 0;
		height = 0;
	}

	public String toString()
	{
		return toString(this);
	}

	static public String toString(XCSize size)
	{
		return size.width + "x" + size.height;
	}
}
