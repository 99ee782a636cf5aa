package unnamed;

import com.weltalin.mitr.j2me.cache.ResourceRecord;
import com.weltalin.mitr.j2me.core.data.AbstractView;

final class FlaggedMessageFilter implements MessageFilter
{
	public final boolean accept(AbstractView message)
	{
		// Any non-zero flag value is accepted; a message that is not a ResourceRecord throws
		// ClassCastException.
		return( ( (ResourceRecord)message).flags != 0);
	}
}
