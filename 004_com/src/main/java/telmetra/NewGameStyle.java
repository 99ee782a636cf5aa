package telmetra;

/**
 * Image pair for the New Game button, read by MainMenuScreen.
 */
public final class NewGameStyle {
	public com.weltalin.mitr.j2me.core.ui.AttributeSet attributes;

	// --> Image Set for New Game Menu Button...
	public NewGameStyle() {

		attributes = new com.weltalin.mitr.j2me.core.ui.AttributeSet();

		attributes.set(15, 1);
		attributes.set(19, "new-game1.png");
		attributes.set(20, "new-game.png");
		
	}
}
