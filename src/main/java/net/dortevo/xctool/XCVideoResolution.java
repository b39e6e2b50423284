/*
 * Frame size and frame rate of a video mode, built from parts, from a copy or from "WxH@R Hz"
 * text. Rotation, aspect and stride calls change the owned XCSize in place, and toString writes
 * the same text form that the String constructor reads.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public
class XCVideoResolution
	implements Serializable
{
    public XCSize size;
    public XCFraction rate;

    /**
     * Reports only equality: 0 when XCSize.compareTo and XCFraction.compareTo both return 0,
     * otherwise 1.
     */
    public int compareTo(XCVideoResolution other)
    {
        return (other.size.compareTo(size) == 0) && (other.rate.compareTo(rate) == 0) ? 0 : 1;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        return this.compareTo((XCVideoResolution) obj) == 0;
    }

    public boolean isValid()
    {
        return size.isValid() && rate.isValid();
    }

    public boolean isLandscape() {
        return size.isLandscape();
    }

    public XCVideoResolution rotate2landscape() {
        size.rotate2Landscape();
        return this;
    }

    public XCVideoResolution rotate2portrait() {
        size.rotate2Portrait();
        return this;
    }

    public XCVideoResolution rotate() {
        size.rotate();
        return this;
    }

    public  void setAspectRatio(XCFraction aspect)
    {
        size.setAspectRatio(aspect);
    }

    public void setStride(XCSize pitch, boolean isFloor)
    {
        size.setStride(pitch, isFloor);
    }

    public XCVideoResolution(XCSize size, XCFraction fps)
    {
        // Fresh XCSize and XCFraction objects are built so the caller's objects are never shared.
        this.size = new XCSize(size.width, size.height);
        this.rate = new XCFraction(fps.numerator, fps.denominator);
    }

    public XCVideoResolution(int srcWidth, int srcHeight, int srcNum, int srcDenum)
    {
        this.size = new XCSize(srcWidth, srcHeight);
        this.rate = new XCFraction(srcNum, srcDenum);
    }

    public XCVideoResolution(XCVideoResolution other)
    {
        size = new XCSize(other.size);
        rate = new XCFraction(other.rate);
    }

    public XCVideoResolution(String descr)
    {
        size = new XCSize();
        rate = new XCFraction();
        int begin = 0;

        // Each search starts at the beginning of the string: "1280x720@30 Hz" gives width 1280,
        // then height 720 between x and @, then rate 30/1 before the space. Non-numeric parts make
        // Integer.parseInt throw NumberFormatException.
        int pos = descr.indexOf("x");
        if (pos != -1)
        {
            String num = descr.substring(begin, pos);
            size.width = Integer.parseInt(num);
            begin = pos + 1;
        }

        pos = descr.indexOf("@");
        if (pos != -1)
        {
            String num = descr.substring(begin, pos);
            size.height = Integer.parseInt(num);
            begin = pos + 1;
        }

        pos = descr.indexOf(" ");
        if (pos != -1)
        {
            String num = descr.substring(begin, pos);
            rate.numerator = Integer.parseInt(num);
            rate.denominator = 1;
        }

        // Any parse that does not yield a valid size and rate falls back to the default objects.
        if (!isValid()) {
            size = new XCSize();
            rate = new XCFraction();
        }
    }

    public XCVideoResolution()
    {
        size = new XCSize();
        rate = new XCFraction();
    }

    public String toString()
    {
        return toString(this);
    }

    static public String toString(XCVideoResolution res)
    {
        XCFraction fps = res.rate;
        // The rate is cut to an int and a zero denominator prints the numerator: 30000/1001 prints
        // as "29", which the String constructor reads back as 29/1.
        double frameRate = fps.numerator;

        if (fps.denominator != 0)
        {
            frameRate = frameRate / fps.denominator;
        }

        return res.size.width + "x" + res.size.height + "@" + (int) frameRate + " Hz";
    }
}
