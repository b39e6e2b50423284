/*
 * Immutable holder of one text label, set once at construction.
 */
package net.dortevo.xctool;

public final class LabelHolder
{
  public final String text;

  public LabelHolder(String text)
  {
    this.text = text;
  }
}
