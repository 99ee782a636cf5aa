/*
 * A STAND-IN for VservManager, the outside ad service's class (its SDK can't be had). It is built
 * into the program so that MidletManager.showEndAd compiles and runs; it takes the MIDlet and the
 * ad settings and shows no ad.
 */
package com.weltalin.mitr.j2me.midlet;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

	public VservManager(MIDlet midlet, Hashtable config) {
	}

	/** Would show the ad at the end of the application; shows none. */
	public void showAtEnd() {
	}
}
