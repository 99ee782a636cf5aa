/*
 * Holds an array of label strings in one public field.
 */
package tallafen;

public final class StringTable {

	public String[] labels;

}
