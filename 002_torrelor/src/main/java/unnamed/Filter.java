package unnamed;

import com.weltalin.mitr.j2me.framework.data.DataItem;

/**
 * Predicate that decides whether a data item is kept.
 */
public interface Filter {
	boolean accept(DataItem obj);
}
