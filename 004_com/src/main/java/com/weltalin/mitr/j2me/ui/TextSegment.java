package com.weltalin.mitr.j2me.ui;

/**
 * One run of text with its own style, as a TextComponent holds them.
 */
public final class TextSegment
{
  public String text;
  public Attributes attributes;
  public boolean lineBreak;
  public boolean leadingSpace;
}
