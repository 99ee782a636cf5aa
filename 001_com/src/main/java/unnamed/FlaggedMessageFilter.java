package unnamed;

import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.Node;

final class FlaggedMessageFilter implements Filter
{
	public final boolean accept(Node message)
	{
		// Any message whose flag is set is accepted; a message that is not a Request throws
		// ClassCastException.
		return( ( (Request)message).flag);
	}
}
