/*
 * Turns a request to load a mobilet by name into a startMobilet call on the ComponentManager, and
 * reports the outcome as a fixed integer.
 */
package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.j2me.cache.data.AbstractView;
import com.weltalin.mitr.j2me.cache.data.ArrayValue;
import com.weltalin.mitr.j2me.cache.data.IntValue;
import com.weltalin.mitr.j2me.cache.data.StringValue;

public final class MobiletLoader {
	/**
	 * Packs name, params and flag into a three-item list and reads them back. It starts the
	 * mobilet with its name as namespace too, an empty extra string and request true, and returns
	 * one fixed code on success and another if anything throws.
	 */
	public final int loadMobilet(String name, AbstractView params, boolean flag) {
		try {
			ArrayValue request;
			(request = new ArrayValue()).add(new StringValue(name));
			request.add(params);
			request.add(new IntValue(flag ? 1 : 0));
			// an empty list never has three items, so the request just built is used
			ArrayValue target = new ArrayValue();
			if (target.size() != 3) {
				target = request;
			}

			String mobiletName = ((StringValue) target.get(0)).toString();
			AbstractView data = target.get(1);
			flag = ((IntValue) target.get(2)).intValue() == 1;
			this.manager.startMobilet(mobiletName, mobiletName, data, "", flag, true);
			return 15278;
		} catch (Throwable e) {
			return -23891;
		}
	}

	ComponentManager manager = null;
	private Resolver resolver = null;

	public MobiletLoader(ComponentManager manager, Resolver resolver) {
		this.resolver = resolver;
		this.manager = manager;
	}
}
