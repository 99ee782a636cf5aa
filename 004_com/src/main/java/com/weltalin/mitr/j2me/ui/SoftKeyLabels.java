package com.weltalin.mitr.j2me.ui;

import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * Localizable labels for softkeys.
 */
public final class SoftKeyLabels {
	/**
	 * Newline string.
	 */
	public final static String newline = new String("\n");
	static {
		// The copy is discarded; newline keeps its value.
		new String(newline);
	}
	/**
	 * Label for delete operation.
	 */
	public static String deleteLabel = new String("Delete");
	/**
	 * Label for OK/ACCEPT/DONE type action.
	 */
	public static String doneLabel = new String("Done");
	/**
	 * Label for Cancel/Back/Escape type action.
	 */
	public static String cancelLabel = new String("Cancel");
	/**
	 * Label for Escape.
	 */
	public static String escLabel = new String("Cancel");
	/**
	 * Label for change action.
	 */
	public static String changeLabel = new String("<Change>");
	/**
	 * Label for select action.
	 */
	public static String selectLabel = new String("Select");
	/**
	 * Marked variant of the select label.
	 */
	public static String selectMarkedLabel = new String("<Select>");
	/**
	 * Label for showing more options.
	 */
	public static String moreLabel = new String("More");
	/**
	 * Alternate select label.
	 */
	public static String selectAltLabel = new String("Select");
	/**
	 * Alternate cancel label.
	 */
	public static String cancelAltLabel = new String("Cancel");
	/**
	 * Label for showing options. 
	 */
	public static String optionsLabel = new String("Options");
	/**
	 * Label for hiding a popup window.
	 */
	public static String dismissLabel = new String("Dismiss");
	
	public static String[] labelList = null;
	/**
	 * Labels of a text field: clear the last character, and the OK/Back commands of the phone's
	 * text box.
	 */
	public static String clearLabel = new String("Clear");
	public static String okLabel = new String("OK");
	public static String backLabel = new String("Back");
	/**
	 * Names of the input modes of a text field (ABC, abc, Abc, 123), set by the first field.
	 */
	public static String[] inputModeNames = null;
	
	/**
	 * Load labels from a serialized string sequence.
	 * @param source an ItemList of string labels in the following order:
	 * delete/escape/change/select/selectMarked/selectAlt/cancelAlt/options/dismiss/done/cancel/more;
	 * ignored if it has fewer than 9 entries
	 */
	public static void load(ItemList source) {
		// A list of fewer than 9 entries is not read; it leaves every label at its
		// current value.
		if (source.size() < 9) {
			return;
		}
		try {
			deleteLabel = ((StringValue)source.get(0)).toString();
			escLabel = ((StringValue)source.get(1)).toString();
			changeLabel = ((StringValue)source.get(2)).toString();
			selectLabel = ((StringValue)source.get(3)).toString();
			selectMarkedLabel = ((StringValue)source.get(4)).toString();
			selectAltLabel = ((StringValue)source.get(5)).toString();
			cancelAltLabel = ((StringValue)source.get(6)).toString();
			optionsLabel = ((StringValue)source.get(7)).toString();
			dismissLabel = ((StringValue)source.get(8)).toString();
			// Indices 9 to 11 lie past the end of a 9-entry list, so this read throws and done,
			// cancel and more keep their defaults.
			doneLabel = ((StringValue)source.get(9)).toString();
			cancelLabel = ((StringValue)source.get(10)).toString();
			moreLabel = ((StringValue)source.get(11)).toString();
		}
		catch (Exception e) {}
	}

}
