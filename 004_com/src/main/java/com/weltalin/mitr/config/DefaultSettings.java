package com.weltalin.mitr.config;

import com.weltalin.mitr.j2me.core.Settings;

/**
 * The settings the MIDlet starts from before the JAD properties are applied.
 */
public class DefaultSettings extends Settings {
}
