package eldenex;

import com.weltalin.mitr.j2me.ui.Page;

/**
 * Sizes of the layout, in pixels, for the screen size the JAD's "cw"/"ch" give (176x220); the
 * placeholder images are made to these sizes. Built by SplashScreen once the height is right: the
 * constructor places the main menu's focus bar over each button row, with and without Resume.
 */
public final class LayoutMetrics
{
    public static int topBarHeight = 15;
    public static int barHeight = 15;
    public static int footerHeight = 15;
    public static int menuBarHeight = 18;
    public static int logoWidth = 120;
    public static int logoHeight = 60;
    public static int trailerLogoWidth = 100;
    public static int trailerLogoHeight = 20;
    public static int headerWidth = 100;
    public static int titleWidth = 100;

    /**
     * The board is 6x6 cells of 22 px, which is 132 px on each side.
     */
    public static int columns = 6;
    public static int rows = 6;
    public static int tileWidth = 22;
    public static int tileHeight = 22;
    public static int exitArrowHeight = 12;
    public static int verticalCarWidth = 16;
    public static int verticalCarFrontHeight = 16;
    public static int verticalTruckWidth = 16;
    public static int verticalTruckFrontHeight = 16;
    public static int horizontalTruckHeight = 16;
    public static int horizontalTruckFrontWidth = 16;
    public static int horizontalVehicleHeight = 16;
    public static int horizontalVehicleFrontWidth = 16;
    public static int carHeight = 16;
    public static int carFrontWidth = 16;
    /** ticks left of the exit animation of the target car */
    public static int exitSteps = 0;

    public static int buttonHeight = 30;
    public static int menuHeight = 30;
    public static int resumeTextWidth = 80, resumeTextHeight = 16, resumeFocusTextWidth = 80, resumeFocusTextHeight = 16;
    public static int playTextWidth = 80, playTextHeight = 16, playFocusTextWidth = 80, playFocusTextHeight = 16;
    public static int helpTextWidth = 80, helpTextHeight = 16, helpFocusTextWidth = 80, helpFocusTextHeight = 16;
    public static int aboutTextWidth = 80, aboutTextHeight = 16, aboutFocusTextWidth = 80, aboutFocusTextHeight = 16;
    public static int exitTextWidth = 80, exitTextHeight = 16, exitFocusTextWidth = 80, exitFocusTextHeight = 16;
    /**
     * These are set only by the constructor and stay 0 until a LayoutMetrics is built. Each
     * construction overwrites them from the current Page height.
     */
    public static int resumeBgHeight, playBgHeight, helpBgHeight, aboutBgHeight, exitBgHeight;
    public static int playBgHeightNoResume, helpBgHeightNoResume, aboutBgHeightNoResume, exitBgHeightNoResume;

    public static int width = 150;
    public static int dialogWidth = 150;
    public static int lineHeight = 12;
    public static int border = 0;
    public static int buttonInset = 0;

    /** levels asked for by one SendLevels request */
    public static int levelsPerRequest = 5;
    /** cleared levels between two offers to fetch more */
    public static int serverCallInterval = 5;
    /** Play presses between two offers once every level is cleared */
    public static int allPlayedInterval = 3;

    public LayoutMetrics()
    {
        // The menu rows start below the header and the centring space MainMenuScreen leaves.
        int top = (Page.getHeight() - buttonHeight * 4 - (topBarHeight << 1)) / 2 + topBarHeight;
        // With a height of 220, the four rows without Resume start at (220 - 120 - 30) / 2 + 15 =
        // 50, giving 50, 80, 110 and 140.
        playBgHeightNoResume = top;
        helpBgHeightNoResume = top + buttonHeight;
        aboutBgHeightNoResume = top + 2 * buttonHeight;
        exitBgHeightNoResume = top + 3 * buttonHeight;
        // With Resume there are five rows: (220 - 150 - 30) / 2 + 15 = 35, giving 35, 65, 95, 125
        // and 155.
        top = (Page.getHeight() - buttonHeight * 5 - (topBarHeight << 1)) / 2 + topBarHeight;
        resumeBgHeight = top;
        playBgHeight = top + buttonHeight;
        helpBgHeight = top + 2 * buttonHeight;
        aboutBgHeight = top + 3 * buttonHeight;
        exitBgHeight = top + 4 * buttonHeight;
    }
}
