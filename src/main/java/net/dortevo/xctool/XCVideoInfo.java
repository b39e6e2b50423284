/*
 * Serializable description of a video conversion: source and destination sizes and FCC codes plus
 * row and pixel strides.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public
class XCVideoInfo
	implements Serializable
{
	public XCSize srcSize;
	public int srcFCC;
	public XCSize dstSize;
	public int dstFCC;
	public int rowStride;
	public int pixelStride;

	public XCVideoInfo(int srcWidth, int srcHeight,
					   int dstWidth, int dstHeight,
					   int rowStride, int pixelStride,
					   int srcFCC, int dstFCC)
	{
		srcSize = new XCSize(srcWidth, srcHeight);
		this.srcFCC = srcFCC;
		dstSize = new XCSize(dstWidth, dstHeight);
		this.dstFCC = dstFCC;
		this.rowStride = rowStride;
		this.pixelStride = pixelStride;
	}

	public XCVideoInfo()
	{
		srcSize = new XCSize();
		// Both FCC fields start with the same fixed code and both sizes at 0x0, which
		// XCSize.isValid reports as invalid.
		srcFCC = 0x454E4F4E;
		dstSize = new XCSize();
		dstFCC = 0x454E4F4E;
		rowStride = 0;
		pixelStride = 0;
	}
}
