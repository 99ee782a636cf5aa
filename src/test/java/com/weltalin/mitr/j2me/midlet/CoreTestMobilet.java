package com.weltalin.mitr.j2me.midlet;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.ui.Page;

/** The mobilet the MitrMidlet tests start (mapping line "coretest"); fire (205) throws. */
public class CoreTestMobilet extends AppScreen {
	static CoreTestMobilet started;
	static int initCount;

	public void initialize(Node data, AppScreen screen) {
		initCount++;
		setTarget(new BaseHandler() {
			public int onKey(int key) {
				if (key == 205) throw new RuntimeException("boom");
				return super.onKey(key);
			}
		});
		setPage(new Page());
		started = this;
	}
}
