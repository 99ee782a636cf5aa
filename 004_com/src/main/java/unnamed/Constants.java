/*
 * Static lookup tables of names: message names, one flag per message, start and end markers, and
 * component type names.
 */
package unnamed;

public class Constants {
	public static final String[] messageNames = {"M_KEYRELEASED",
			"M_KEYREPEATED", "EVENTMGR_PUSHDATA", "IMG_FETCH", "PG_P",
			"PG_P_COMPSIZES", "PG_P_PAINT", "PG_P_MENU", "PG_P_MENUHEADER",
			"M_ADDDATA", "M_ADDDATASWAP", "M_GETBYTE", "M_GETOBJECT",
			"M_LOADMOBILET", "M_LOADMOBILETJ2ME", "M_INIT", "M_CONNINT",
			"M_FINALIZE", "M_PAUSE", "M_REFRESH", "MENU", "VMCODE",
			"M_TIMEINT", "WORKER", "APP_START", "EXECPTION", "M_KEYPRESSED" };

	/**
	 * Matches messageNames index by index, since both hold 27 entries, so messageFlags[i] goes
	 * with messageNames[i]. It is not final, so its values can be changed at run time.
	 */
	public static int[] messageFlags = { 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1,
			1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	public static final String[] phaseMarkers = { "START", "END" };
	public static final String[] componentNames = { "COMP", "PG", "CONT",
			"LABEL", "MENU", "ALERT", "IMAGE", "TEXTF", "DDOWN", "GRID", "NONE" };
}
