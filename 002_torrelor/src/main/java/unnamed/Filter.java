/*
 * Predicate interface: accept decides whether a given serialized Node passes.
 */
package unnamed;

import com.weltalin.mitr.j2me.resource.serial.Node;

public interface Filter {
	boolean accept(Node obj);
}
