package com.weltalin.mitr.j2me.core;

/**
 * The host a ScriptRunner is made for; the runner keeps it and calls none of its members.
 */
public class ScriptHost
{
}
