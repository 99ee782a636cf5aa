package torrelor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * UiStrings class is used to provide centralized management of string
 * resources used throughout the user interface. The string resources are
 * explicitly loaded when an instance of UiStrings is created and written to
 * static fields, from which strings can be referenced.
 */
public final class UiStrings {

    /** The 'Options' osd menu label */
    public static String optionsLabel = "Options";
    /** The 'Solve' osd menu label */
    public static String solveLabel = "Solve";
    /** The 'Shuffle' osd menu label */
    public static String shuffleLabel = "Shuffle";
    /** The 'Settings' osd menu label */
    public static String settingsLabel = "Settings";
    /** The 'Help' osd menu label */
    public static String helpLabel = "Help";
    /** The 'Back' generic button label */
    public static String backLabel = "Back";
    /** The message displayed when screen is unsupported size */
    public static String screenSizeError = "This screen size is not supported by the application.";
    /** The 'Exit Game' label */
    public static String exitLabel = "Exit Game";
    /** The 'Random' setting used in multi-type settings. */
    public static String randomLabel = "Random";
    /** The 'Always Ask' setting as used on multi-type menus */
    public static String alwaysAskLabel = "Always Ask";
    /** The 'Beginner' label used in level settings */
    public static String beginnerLabel = "Beginner";
    /** The 'Medium' label used in level settings */
    public static String mediumLabel = "Medium";
    /** The 'Hard' label used in level settings */
    public static String hardLabel = "Hard";
    /** The 'Rules' text summarizing the game rules */
    public static String rulesText = "The standard sliding piece puzzle is often called the 15-puzzle. It consists of a tray containing 15 square tiles and one open space in a 4x4 arrangement or contains 8 tiles and one open space in 3x3 arrangement (ironical to the name of the puzzle!!).\n The tiles are usually numbered, or have some kind of picture on them. Any tile lying next to the space can slide into it, and so the tiles can be mixed up.\n The aim is to get them back in order; either so that the picture is restored, or so that the numbers are in numerical order from left to right, top to bottom, with the space at the bottom right.";
    /** The 'Game Type' label used in game settings */
    public static String gameTypeLabel = "Game Type";
    /** The 'Difficulty Level' label used in game settings */
    public static String difficultyLabel = "Difficulty Level";
    /** The 'Grid Size' label used in game settings */
    public static String gridSizeLabel = "Grid Size";
    /** The 'Time Limit' label used in game settings */
    public static String timeLimitLabel = "Time Limit";
    /** The generic 'Save' button label */
    public static String saveLabel = "Save";
    /** The 'Settings' screen Label */
    public static String settingsTitle = "SETTINGS";
    /** The 'Help' screen label */
    public static String helpTitle = "HELP";
    /** Message used to inform the user when no changes have been made to settings */
    public static String noSaveChangeMessage = "No change to save!";
    /** The title of the Highscores strip */
    public static String scoresLabel = "Scores";
    /** The generic cancel button label */
    public static String cancelLabel = "Cancel";
    /** The 'About' text */
    public static String aboutText = "about text";
    /** The 'About' screen title */
    public static String aboutLabel = "About";

    /**
     * Creates a new instance of UiStrings
     * This functions loads data from text file and sets it with respective Strings.
     * @see "strings.txt"
     */
    public UiStrings(AppScreen res) {
        // Each label is read by a fixed position in the resource list, so strings.txt must keep
        // this order. A short list or a wrong entry type fails at the get or the cast, and labels
        // already assigned keep the loaded values while later ones keep their defaults.
        ItemList strings =
                (ItemList) res.loadString("strings.txt");
        // Entries 1, 2 and 17 are read and discarded without being assigned, so their positions
        // must still be present in the file. Entry 5 is never read.
        optionsLabel = ((StringValue)strings.get(0)).toString();
        ((StringValue)strings.get(1)).toString();
        ((StringValue)strings.get(2)).toString();
        solveLabel = ((StringValue)strings.get(3)).toString();
        shuffleLabel = ((StringValue)strings.get(4)).toString();
        // The index skips 5, so settings is read from entry 6.
        settingsLabel = ((StringValue)strings.get(6)).toString();
        helpLabel = ((StringValue)strings.get(7)).toString();
        backLabel = ((StringValue)strings.get(8)).toString();
        screenSizeError = ((StringValue)strings.get(9)).toString();
        exitLabel = ((StringValue)strings.get(10)).toString();
        randomLabel = ((StringValue)strings.get(11)).toString();
        alwaysAskLabel = ((StringValue)strings.get(12)).toString();
        beginnerLabel = ((StringValue)strings.get(13)).toString();
        mediumLabel = ((StringValue)strings.get(14)).toString();
        hardLabel = ((StringValue)strings.get(15)).toString();
        rulesText = ((StringValue)strings.get(16)).toString();
        ((StringValue)strings.get(17)).toString();
        gameTypeLabel = ((StringValue)strings.get(18)).toString();
        difficultyLabel = ((StringValue)strings.get(19)).toString();
        gridSizeLabel = ((StringValue)strings.get(20)).toString();
        // timeLimitLabel is never loaded and always keeps its built-in default text.
        saveLabel = ((StringValue)strings.get(21)).toString();
        settingsTitle = ((StringValue)strings.get(22)).toString();
        helpTitle = ((StringValue)strings.get(23)).toString();
        noSaveChangeMessage = ((StringValue)strings.get(24)).toString();
        scoresLabel = ((StringValue)strings.get(25)).toString();
        cancelLabel = ((StringValue)strings.get(26)).toString();
        aboutText = ((StringValue)strings.get(27)).toString();
        aboutLabel = ((StringValue)strings.get(28)).toString();
    }
}
