/*
 * Immutable, serializable latency choice stored as a millisecond string; allOptions lists eight
 * choices from 0 to 3000, and toString turns a choice into its display label.
 */
package net.dortevo.xctool;

import java.io.Serializable;
import java.util.ArrayList;

public final class LatencyOption implements Serializable
{
  public final String value;

  public LatencyOption()
  {
    value = "0"; // minimum latency by default
  }

  public LatencyOption(String aValue)
  {
    value = aValue;
  }

  public LatencyOption(LatencyOption latency)
  {
    value = latency.value;
  }

  public static ArrayList allOptions()
  {
    ArrayList list = new ArrayList();

    list.add(new LatencyOption("0"));
    list.add(new LatencyOption("250"));
    list.add(new LatencyOption("500"));
    list.add(new LatencyOption("1000"));
    list.add(new LatencyOption("1500"));
    list.add(new LatencyOption("2000"));
    list.add(new LatencyOption("2500"));
    list.add(new LatencyOption("3000"));

    return list;
  }

  @Override
  public String toString()
  {
    // Only the exact string "0" gets the no-buffer label; for example, "250" gives "Smooth
    // playback (buffer 250 millisecond(s))", and "00" falls to the buffer text.
    if (value.compareTo("0") == 0)
    {
      return "Minimum latency (no buffer)";
    }
    else
    {
      return "Smooth playback (buffer " + value + " millisecond(s))";
    }
  }
}
