package com.weltalin.mitr.j2me.ui;

import javax.microedition.lcdui.Canvas;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;

/**
 * Mapping of J2ME key codes to high level MiTR key codes.
 * 
 */
public class KeyMap {
	/**
	 * Key code of the star key
	 */
	public static int keyStar = 310;
	/**
	 * Alternate code that, together with the star key, cycles the input state.
	 */
	public static int keyStarAlt = 501;
	/**
	 * Key code of the pound key
	 */
	public static int keyPound = 312;
	/**
	 * Alternate code that, together with the pound key, toggles digit input.
	 */
	public static int keyPoundAlt = 502;

	/**
	 * List of raw key codes that map to menu-left.
	 */
	protected static int[] menuLeftKeys = new int[] { -6 };
	private static final int MENU_LEFT = 101;

	/**
	 * List of raw key codes that map to menu-right.
	 */
	protected static int[] menuRightKeys = new int[] { -7 };
	private static final int MENU_RIGHT = 102;

	private static final int KEY_NONE = -10000;

	/**
	 * Key code that maps to backspace.
	 */
	protected static int backspaceKey = -8;
	private static final int BACKSPACE = 601;
    private static final int VOLUME_UP = 602;
    private static final int VOLUME_DOWN = 603;

    /**
     * Key codes mapped to Volume Up and Volume Down. 
     */
    protected static int volumeUpKey = -36;
	protected static int volumeDownKey = -37;
	/**
	 * Key code mapped to RETURN.
	 */
    private static int returnKeyCode = -11;
    
	/**
	 * Pointer mode flag, loaded from the key map.
	 */
	protected static boolean pointerMode = false;
	/**
	 * Whether input is enabled.
	 */
	public static boolean enabled = true;
	/**
	 * Key repeat delay in milliseconds.
	 */
	public static long repeatDelay = 800;
	/**
	 * Game action value that mapKey passes through unchanged.
	 */
	private static int customKey = -15000;
	/**
	 * Symbols bound to each keypad key for multi-tap letter input.
	 */
	protected static int[][] letterMap = {
			{ '.', ',', '-', '?', '!', '@', ':', ';', '/',
					'(', ')', Canvas.KEY_NUM1 }, { 'a', 'b', 'c', Canvas.KEY_NUM2 },
			{ 'd', 'e', 'f', Canvas.KEY_NUM3 },
			{ 'g', 'h', 'i', Canvas.KEY_NUM4 },
			{ 'j', 'k', 'l', Canvas.KEY_NUM5 },
			{ 'm', 'n', 'o', Canvas.KEY_NUM6 },
			{ 'p', 'q', 'r', 's', Canvas.KEY_NUM7 },
			{ 't', 'u', 'v', Canvas.KEY_NUM8 },
			{ 'w', 'x', 'y', 'z', Canvas.KEY_NUM9 }, { Canvas.KEY_STAR },
			{ '+', Canvas.KEY_NUM0 }, { Canvas.KEY_POUND, ' ' } };

	/**
	 * Maps keys to their digits - when input is forced to digits.
	 */
	protected static int[][] digitMap = {
			{ Canvas.KEY_NUM1 }, { Canvas.KEY_NUM2 }, { Canvas.KEY_NUM3 },
			{ Canvas.KEY_NUM4 }, { Canvas.KEY_NUM5 }, { Canvas.KEY_NUM6 },
			{ Canvas.KEY_NUM7 }, { Canvas.KEY_NUM8 }, { Canvas.KEY_NUM9 },
			{ Canvas.KEY_STAR }, { Canvas.KEY_NUM0, '+' },
			{ Canvas.KEY_POUND } };

	private static boolean landscape = false;
	private static boolean mirrored = false;
	private static boolean ready = true;
	private static boolean textMode = false;

	// input state 3 is digit input
	public static int cycleKeyState(int state, int keyCode, int altCode) {
		if (textMode) {
			return state;
		}
		// With star and pound sharing one code, or no pound key, star alone cycles all four states
		// 0 to 3, including digit input.
		if ((keyStar == keyPound) || (keyPound == KEY_NONE)) {
			if ((keyCode == keyStar) && (altCode == keyStarAlt)) {
				return (state + 1) % 4;
			}
		} else if ((keyCode == keyStar) && (altCode == keyStarAlt)) {
			// With a separate pound key, star cycles 0, 1 and 2 only, and does nothing while in
			// digit state 3.
			if (state != 3) {
				return (state + 1) % 3;
			}
		} else if ((keyCode == keyPound) && (altCode == keyPoundAlt)) {
			// Pound toggles between digit state 3 and state 1.
			if (state == 3) {
				return 1;
			} else {
				return 3;
			}
		}
		return state;
	}

	/**
	 * Converts a keyCode to a letter based on the input state
	 * and a selection index (used to enable multiple letters from a single
	 * digit key).
	 * 
	 * @param state
	 *            - input state, 3 for digit input
	 * @param keyCode
	 *            - a MiTR keypad key code (301 and up)
	 * @param selectionIndex
	 *            - 0 to select the key digit, otherwise 
	 *            the index (starting from 1) in the sequence of symbols bound
	 *             to the key.
	 * @return unicode character or KEY_NONE (-10000)
	 */
	public static int mapKeyToDigit(int state, int keyCode, int selectionIndex) {
		int[] indexValues = null;
		if (textMode) {
			if (isKeypadKey(keyCode)) {
				if (!(state == 3)) {
					// In text mode a keypad code carries its character as code minus 301, the
					// reverse of mapKey's plus 301.
					return keyCode - 301;
				}
				int k = keyCode - 301;
				if (((k >= (int) '0') && (k <= (int) '9')) || (k == (int) '*')
						|| (k == (int) '#')) {
					return k;
				}
			}
			return KEY_NONE;
		}
		if (state == 3) {
			// Codes past the table, such as 312 against a 12-row table, would otherwise index out
			// of range.
			if (!isKeypadKey(keyCode) || ((keyCode - 301) >= digitMap.length)) {
				return KEY_NONE;
			}
			indexValues = digitMap[keyCode - 301];
		} else {
			if (!isKeypadKey(keyCode) || ((keyCode - 301) >= letterMap.length)) {
				return KEY_NONE;
			}
			indexValues = letterMap[keyCode - 301];
		}
		// Index 0 becomes -1, which wraps to the last entry, the digit bound to the key; index 1
		// gives the first symbol. For example, key 302 with index 0 on row {a, b, c, KEY_NUM2}
		// gives KEY_NUM2.
		selectionIndex--;
		while (selectionIndex < 0) {
			selectionIndex += indexValues.length;
		}
		return (indexValues[selectionIndex % indexValues.length]);
	}

	private static boolean containsKey(int[] keySet, int searchKey) {
		if (keySet != null) {
			for (int i = 0; i < keySet.length; i++) {
				if (searchKey == keySet[i]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps a raw event key code to a high-level MiTR semantic code.
	 * @param keyCode - j2me keycode - see Canvas.KEY_XXX fields. Joystick keys are mapped by gameaction.
	 * @param gameAction - game action of the key.  
	 * @return
	 *                   MiTR key code or KEY_NONE (-10000)
	 */
	public static int mapKey(int keyCode, int gameAction) {
		// Printable ASCII 32 to 126 is shifted into the keypad range, so 'A' (65) becomes 366;
		// these codes pass isKeypadKey, since 301 + 126 is below 500.
		if (textMode && (keyCode >= 32 && keyCode <= 126)) {
			return keyCode + 301;
		}
		// Menu, backspace and volume codes take priority over both the digit switch and the game
		// actions.
		if (containsKey(menuLeftKeys, keyCode)) {
			return MENU_LEFT;
		} else if (containsKey(menuRightKeys, keyCode)) {
			return MENU_RIGHT;
		} else if (backspaceKey == keyCode) {
			return BACKSPACE;
		} else if (volumeDownKey == keyCode) {
			return VOLUME_DOWN;
		} else if (volumeUpKey == keyCode) {
			return VOLUME_UP;
		}
		if (textMode == false) {
			if (keyCode == returnKeyCode) {
				return 604;
			}
			// Digit keys map to 301 to 309 for 1 to 9, 311 for 0, 310 for star and 312 for pound;
			// these codes index the map rows through keyCode - 301.
			switch (keyCode) {
			case Canvas.KEY_NUM0:
				return 311;
			case Canvas.KEY_NUM1:
				return 301;
			case Canvas.KEY_NUM2:
				return 302;
			case Canvas.KEY_NUM3:
				return 303;
			case Canvas.KEY_NUM4:
				return 304;
			case Canvas.KEY_NUM5:
				return 305;
			case Canvas.KEY_NUM6:
				return 306;
			case Canvas.KEY_NUM7:
				return 307;
			case Canvas.KEY_NUM8:
				return 308;
			case Canvas.KEY_NUM9:
				return 309;
			case Canvas.KEY_POUND:
				return 312;
			case Canvas.KEY_STAR:
				return 310;
			}
		}
		switch (gameAction) {
		case Canvas.LEFT:
			return 201;
		case Canvas.RIGHT:
			return 202;
		case Canvas.DOWN:
			return 204;
		case Canvas.UP:
			return 203;
		case Canvas.FIRE:
			return 205;
		default:
		}
		// Only the customKey value is passed through; any other unmapped game action gives
		// KEY_NONE.
		if (gameAction == customKey) {
			return customKey;
		} else {
			return KEY_NONE;
		}
	}


	/**
	 * Returns null for codes not listed.
	 */
	public static String keyName(int mitrKey) {
		String keyName = null;
		switch (mitrKey) {
		case 203:
			keyName = "Mouse_Up";
			break;
		case 202:
			keyName = "Mouse_Right";
			break;
		case 204:
			keyName = "Mouse_Down";
			break;
		case 201:
			keyName = "Mouse_Left";
			break;
		case 205:
			keyName = "Mouse_Enter";
			break;
		case 311:
			keyName = "Key_0";
			break;
		case 301:
			keyName = "Key_1";
			break;
		case 302:
			keyName = "Key_2";
			break;
		case 303:
			keyName = "key_3";
			break;
		case 304:
			keyName = "Key_4";
			break;
		case 305:
			keyName = "Key_5";
			break;
		case 306:
			keyName = "Key_6";
			break;
		case 307:
			keyName = "Key_7";
			break;
		case 308:
			keyName = "Key_8";
			break;
		case 309:
			keyName = "Key_9";
			break;
		case 310:
			keyName = "Key_Star";
			break;
		case 312:
			keyName = "Key_Pound";
			break;
		case 604:
			keyName = "Return";
			break;
		case MENU_LEFT:
			keyName = "Menu_Left";
			break;
		case MENU_RIGHT:
			keyName = "Menu_Right";
			break;
		case BACKSPACE:
			keyName = "Backspace";
			break;
		case VOLUME_UP:
			keyName = "Volume_Up";
			break;
		case VOLUME_DOWN:
			keyName = "Volume_Down";
			break;
		case KEY_NONE:
			keyName = "Key_None";
			break;
		default:
			keyName = null;
		}
		return keyName;
	}
	public final static boolean isVerticalMouse(int keyCode) {
		if ((keyCode == 203) || (keyCode == 204)) {
			return true;
		}
		return false;
	}

	public final static boolean isHorizontalMouse(int ev) {
		if ((ev == 201) || (ev == 202)) {
			return true;
		}
		return false;
	}

	public final static boolean isKeypadKey(int keyCode) {
		if ((keyCode > 300) && (keyCode < 500)) {
			return true;
		}
		return false;
	}

	public static int keyCategory(int keyCode) {
		// Range 101 to 199 covers MENU_LEFT and MENU_RIGHT.
		if (keyCode > 100 && keyCode < 200) {
			return 1;
		} else if (isVerticalMouse(keyCode)) {
			return 2;
		} else if (isHorizontalMouse(keyCode)) {
			return 3;
		} else if (keyCode == 205) {
			return 4;
		} else if (isKeypadKey(keyCode)) {
			return 5;
		} else {
			return -1;
		}
	}

	public final static boolean isPointerMode() {
		return pointerMode;
	}

	public static boolean isReady() {
		return ready;
	}

	public final static long getRepeatDelay() {
		return repeatDelay;
	}

	public final static boolean isEnabled() {
		return enabled;
	}

	public final static boolean isLandscape() {
		return landscape;
	}

	public final static boolean isMirrored() {
		return mirrored;
	}

	private static int[][] readKeyTable(ItemList keyTable) {
		// An empty or null row is filled with a single KEY_NONE, so mapKeyToDigit always has at
		// least one entry to take a modulo on.
		int[][] dest = new int[keyTable.size()][];
		for (int i = 0, len = keyTable.size(); i < len; i++) {
			ItemList keySet = (ItemList) keyTable.get(i);
			int[] codeSet = null;
			if ((keySet != null) && (keySet.size() > 0)) {
				codeSet = new int[keySet.size()];
				for (int j = 0, tlen = keySet.size(); j < tlen; j++) {
					codeSet[j] = ((IntValue)keySet.get(j)).value();
				}
			} else {
				codeSet = new int[1];
				codeSet[0] = KEY_NONE;
			}
			dest[i] = codeSet;
		}
		return dest;
	}
	/**
	 * Load keyboard mapping from serialized ItemList<br>
	 * <code> 
	 * //indices and expected types:
	 * [0] textMode (int)
	 * [1] isLandscape (int)
	 * [2] isMirrored (int)
	 * [3] isReady (int)
	 * [4] repeatDelay (int - in milliseconds)
	 * [5] MENU_LEFT remapped key code
	 * [6] MENU_RIGHT remapped key code
	 * [7] BACKSPACE remapped key code
	 * [8] VOLUME_UP remapped key code
	 * [9] VOLUME_DOWN remapped key code
	 * [10] remapped key code for RETURN
	 * [11] pointerMode
	 * [12] unused entry
	 * [13] isEnabled (int)
	 * [14] letterMap (an ItemList of ItemLists of ints rep. unicode characters)
	 * [15] digitMap (an ItemList like letterMap for digit input)
	 * [16] keyStar (int)
	 * [17] keyStarAlt (int)
	 * [18] keyPound (int)
	 * [19] keyPoundAlt (int)
	 * </code>
	 * Entries 14 to 19 are read only when text mode is off.
	 */
	public static void load(ItemList mapData) {
		textMode = (((IntValue)mapData.get(0)).value()) > 0;
		landscape = (((IntValue)mapData.get(1)).value()) > 0;
		mirrored = (((IntValue)mapData.get(2)).value()) > 0;
		ready = (((IntValue)mapData.get(3)).value()) > 0;
		repeatDelay = ((IntValue)mapData.get(4)).value();
		// Each menu key list is replaced by a single code, dropping any earlier codes.
		menuLeftKeys = new int[]{((IntValue)mapData.get(5)).value()};
		menuRightKeys = new int[]{((IntValue)mapData.get(6)).value()};
		backspaceKey = ((IntValue)mapData.get(7)).value();
		volumeUpKey = ((IntValue)mapData.get(8)).value();
		volumeDownKey = ((IntValue)mapData.get(9)).value();
		returnKeyCode = ((IntValue)mapData.get(10)).value();
		pointerMode = (((IntValue)mapData.get(11)).value()) > 0;
		// The entry is still read, so a list shorter than 13 entries throws here as well.
		mapData.get(12); // unused entry
		enabled = (((IntValue)mapData.get(13)).value()) > 0;
		// In text mode the multi-tap tables and star and pound codes keep their previous values,
		// and the list may stop after index 13.
		if (!textMode) {
			letterMap = readKeyTable((ItemList) mapData.get(14));
			digitMap = readKeyTable((ItemList) mapData.get(15));
			keyStar = ((IntValue)mapData.get(16)).value();
			keyStarAlt = ((IntValue)mapData.get(17)).value();
			keyPound = ((IntValue)mapData.get(18)).value();
			keyPoundAlt = ((IntValue)mapData.get(19)).value();
		}
	}

	/**
	 * Back to the built-in mapping (no key map loaded): the default soft, clear, volume and return
	 * codes, keypad input, portrait, ready and enabled.
	 */
	public static void reset() {
		menuLeftKeys = new int[] { -6 };
		menuRightKeys = new int[] { -7 };
		backspaceKey = -8;
		volumeUpKey = -36;
		volumeDownKey = -37;
		returnKeyCode = -11;
		pointerMode = false;
		textMode = false;
		landscape = false;
		mirrored = false;
		ready = true;
		enabled = true;
		repeatDelay = 800;
	}

	public static boolean hasClearKey() {
		return backspaceKey != KEY_NONE;
	}

	/**
	 * Multi-tap input (no text mode) shows the character still being chosen highlighted.
	 */
	public static boolean highlightsPendingChar() {
		return !textMode;
	}
}
