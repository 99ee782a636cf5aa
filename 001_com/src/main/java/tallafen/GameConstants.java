/*
 * Static settings shared by the game: screen names, level bounds, numbered state and direction
 * codes, snake part codes and per-level frame delays.
 */
package tallafen;

public final class GameConstants {

    public static String mainScreenName = "mainPG";
    public static String helpScreenName = "helpPG";
    public static String highscoreScreenName = "hoghscorePG";
    public static int startLevel = 1;
    public static int maxLevel = 2;
    public static int minLevel = 1;
    public static int stateMain = 2;
    public static int stateHelp = 3;
    public static int stateHighscore = 4;
    public static int stateGame = 5;
    public static int stateOver = 8;
    public static int stateMenu = 7;
    public static int dirUp = 1;
    public static int dirDown = 2;
    public static int dirLeft = 3;
    public static int dirRight = 4;
    public static int snakeHead = 1;
    public static int snakeBody = 6;
    /**
     * GameLoop sleeps this many milliseconds per frame, indexed by ScreenConfig2.startIndex, so
     * that index must stay between 0 and 2.
     */
    public static int[] levelSpeeds = new int[]{65, 38, 18};

}
