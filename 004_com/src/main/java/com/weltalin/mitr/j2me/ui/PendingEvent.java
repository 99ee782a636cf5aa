package com.weltalin.mitr.j2me.ui;

import com.weltalin.mitr.j2me.resource.serial.ItemList;

/**
 * A return object a widget queues on its page (type = the eventFlags bit that fired, see Page).
 */
public final class PendingEvent
{
  /**
   * Filled in by the widget that queues it; Page only copies the queue out.
   */
  public String name;
  public int type;
  public int code;
  public String text;
  public ItemList node;
}
