package unnamed;

import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.Node;

final class NameCodeMatcher implements Filter {
    
    /**
     * Compared with equals, so matching is case-sensitive.
     */
    private final String name;
    private final int code;
    
    // a code of -1 matches an entry with the given name and any code
    public final boolean accept(final Node item) {
	Request entry;
	// Throws ClassCastException for any Node that is not a Request, so this filter must only see
	// Request items; a null entry name also throws.
	return ((entry = (Request)item).target.equals(name) && (code == -1 || entry.code == code));
    } // end method accept(item)
    
    NameCodeMatcher(String name, int code) {
	this.name = name;
	this.code = code;
    }

} // end class NameCodeMatcher
