/*
 * A Task that pauses the SnakeScreen it was built with on each tick.
 */
package tallafen;

import com.weltalin.mitr.j2me.cache.Task;

public final class GameTickTask extends Task {
	private SnakeScreen game;

	public GameTickTask(SnakeScreen game) {
		this.game = game;
	}
	
	public void onTick() {
		game.pauseGame();		
	}
}
