package net.dortevo.xctool;

import java.io.Serializable;

/**
 * Mutable, serializable base of the codec capabilities. A new instance starts as a software
 * codec with an empty mime and a null name.
 */
public abstract class CodecCapability implements Serializable
{
  public boolean hardware;
  public String mime;
  public int pixelFormat;
  public String name;

  public CodecCapability()
  {
    hardware = false;
    mime = "";
    pixelFormat = 1162760014;
    name = null;
  }
}
