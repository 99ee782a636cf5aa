package com.weltalin.mitr.common.style;

/**
 * Colours shared by the platform's default styles.
 */
public final class AttrCommon
{
  /** The platform's own colour (borders of default dialogs). */
  public static final int MITR_COLOR = 0x1e5aa0;
}
