package unnamed;

import com.weltalin.mitr.j2me.core.base.Item;

final class NameCodeMatcher implements Filter {
    
    /**
     * Compared with equals, so matching is case-sensitive.
     */
    private final String name;
    private final int code;
    
    // a code of -1 matches an entry with the given name and any code
    public final boolean accept(final Item item) {
	com.weltalin.mitr.j2me.core.Entry entry;
	// Throws ClassCastException for any Item that is not an Entry, so this filter must only see
	// Entry items; a null entry name also throws.
	return ((entry = (com.weltalin.mitr.j2me.core.Entry)item).name.equals(name) && (code == -1 || entry.code == code));
    } // end method accept(item)
    
    NameCodeMatcher(String name, int code) {
	this.name = name;
	this.code = code;
    }

} // end class NameCodeMatcher
