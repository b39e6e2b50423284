package net.dortevo.xctool;

import java.io.Serializable;

/**
 * Mutable, serializable base settings. A new instance starts as a software codec with an empty
 * mime and a null name.
 */
public abstract class StreamSettings implements Serializable
{
  public boolean hardware;
  public String mime;
  public int pixelFormat;
  public String name;

  public StreamSettings()
  {
    hardware = false;
    mime = "";
    pixelFormat = 1162760014;
    name = null;
  }
}
