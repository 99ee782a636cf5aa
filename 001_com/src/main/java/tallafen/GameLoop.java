package tallafen;

/**
 * Game thread: updates and flushes the screen each frame, then sleeps out the level's frame time.
 */
final class GameLoop extends Thread {

    boolean running = true;
    private final SnakeScreen game;

    public GameLoop(SnakeScreen game) {
        this.game = game;
    }

    public void run() {
        // the loop ends when the game stops, this loop is stopped or the snake is dead
        long time = 0;
        // Any of the three checks stops the loop: the global flag, this loop's flag, or deadFlag
        // being 1.
        while (SnakeScreen.threadRunning && running && game.deadFlag != 1) {
            game.screenManager.context.timer.refresh();
            SnakeScreen.movePending = true;
            game.screenManager.markDirty();

            time = System.currentTimeMillis();

            long sleeptime = GameConstants.levelSpeeds[ScreenConfig2.startIndex];
            // wait out the rest of the frame time of the current level
            while (sleeptime > 5) {
                try {
                    Thread.sleep(sleeptime);
                } catch (Exception interruptingException) {
                    interruptingException.printStackTrace();
                }
                sleeptime = (time + GameConstants.levelSpeeds[ScreenConfig2.startIndex]) - System.currentTimeMillis();
            }
        }
    }
}
