/*
 * Forwards screen-level calls to four collaborators. Alerts and page notices go to one
 * MidletController, progress goes to a DiagnosticsLogger, resource, routing and lock queries go to
 * a second MidletController, and display calls go to a ConnectionMonitor. Both controller
 * references may be the same object.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.display.DiagnosticsLogger;
import com.weltalin.mitr.platform.engine.ConnectionMonitor;

import com.weltalin.mitr.j2me.textfield.ImageSlot;

import javax.microedition.lcdui.Displayable;

/**
 * Forwards alert, progress, resource and display calls to the controllers it wraps.
 */
public final class ScreenFacade {

	private MidletController alerts = null;
	private DiagnosticsLogger sessions = null;
	MidletController navigator = null;
	private ConnectionMonitor display = null;

	public ScreenFacade(MidletController alerts, 
  			DiagnosticsLogger sessions, 
  			ConnectionMonitor display, 
  			MidletController navigator)
	{
		this.alerts = alerts;
		this.sessions = sessions;
		this.navigator = navigator;
		this.display = display;
	}
	
	
	
	public final void showAlert(String title, String msg, int error_id, int severity)
	{
		// Passes false and null as the last two sendCommand arguments.
		alerts.sendCommand(title, msg, error_id, severity, false, null);
	}
	public final void notifyPage(String label, String command)
	{
		alerts.notifyPage(label, command);
	}
	
	
	
	public final void reportProgress(String command, int cmd_type, int current, int max)
	{
		// Progress is recorded with null as the second recordObject argument.
		sessions.recordObject(command, null, cmd_type, current, max);
	}
		
	
	
	public final boolean hasResource(String key, String paneContainerId)
	{
		return navigator.hasResource(key, paneContainerId);
	}
	public final void requestResource(String key, String resourceId)
	{
		navigator.requestResource(key, resourceId);
	}
	public final void register(ImageSlot slot, String group, String key, boolean immediate, int type)
	{
		// Forwards unchanged to routeEvent, which supplies the slot, category, key, immediate flag
		// and hits mode.
		navigator.routeEvent(slot, group, key, immediate, type);
	}
	public final void show(Displayable d, boolean safe)
	{
		display.show(d, safe);
	}
	

	public final boolean isActive()
	{
		return display.isActive();
	}
	public final boolean isLocked()
	{
		return navigator.isLocked();
	}

	
}
