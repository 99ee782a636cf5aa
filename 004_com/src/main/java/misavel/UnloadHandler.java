/*
 * A handler whose reset logs an unload message and then asks the host Mobilet to persist.
 */
package misavel;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.Mobilet;

public final class UnloadHandler extends BaseHandler {
	private Mobilet host;
	public UnloadHandler(Mobilet host){
		this.host = host;
	}
	public final void reset() {
		String msg = new String("Unload:Mobistreet:::: MobiStreet destroyed");
		host.logMessage(msg);
		host.persist();
		return;
	}
}
