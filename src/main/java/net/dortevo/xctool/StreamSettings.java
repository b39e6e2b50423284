package net.dortevo.xctool;

import java.io.Serializable;

/**
 * Mutable, serializable base settings. A new instance starts disabled with an empty label and a
 * null tag.
 */
public abstract class StreamSettings implements Serializable
{
  public boolean enabled;
  public String label;
  public int version;
  public String tag;

  public StreamSettings()
  {
    enabled = false;
    label = "";
    version = 1162760014;
    tag = null;
  }
}
