package telmetra;

/**
 * Image pair for the New Game button, read by MainMenuScreen.
 */
public final class NewGameStyle {
	public com.weltalin.mitr.j2me.core.ui.AttributeSet attributes;

	// --> Image Set for New Game Menu Button...
	public NewGameStyle() {

		attributes = new com.weltalin.mitr.j2me.core.ui.AttributeSet();

		attributes.setInt(15, 1);
		attributes.setString(19, "new-game1.png");
		attributes.setString(20, "new-game.png");
		
	}
}
