/*
 * Sets display-dependent layout values in static fields shared by the screens when built with the
 * display size. The constructor resets cell sizes and spacings to 4, then picks one width band
 * that sets grid steps and, in some bands, button, panel, score and board placement. Widths over
 * 320 then force cells of 9, and each cell offset is half the gap between size and spacing.
 */
package tallafen;

public final class ScreenLayout {

	public static int[] cellSizes = {4, 4, 4};
	public static int[] cellSpacings = {4, 4, 4};
	public static int[] cellOffsets = {0, 0, 0};
	
	public static int gridStepX = 2;
	public static int gridStepY = 2;
	public static int boardX;
	public static int boardY;
	public static int speedLevel = 0;
	public static int headWidth;
	public static int headHeight;
	public static int bonusLevel;
	public static int scoreY;
	public static int panelWidth;
	public static int panelHeight;
	public static int menuOffset;
	public static int buttonWidth;
	public static int buttonHeight;
	public static int buttonSpacing;
	public static int buttonOffsetY;
	public static int buttonMargin;
	
	public static int previewX;
	public static int previewY;
	

	public ScreenLayout(int displayWidth, int displayHeight) {		
		cellSizes[0] = 4;
		cellSizes[1] = 4;
		cellSizes[2] = 4;
		
		cellSpacings[0] = 4;
		cellSpacings[1] = 4;
		cellSpacings[2] = 4;		

		// Bands are tested in ascending order, so a width lands in the first band it is under;
		// e.g. 300 lands in the below-320 band. Fields a band does not assign keep earlier or
		// default values, so the narrow bands leave scoreY and panelWidth as they were.
		if (displayWidth < 176) {
			gridStepX = 2;		
			gridStepY = 2;	
		} else if (displayWidth < 208) {
			gridStepX = 2;		
			gridStepY = 2;			
			
			cellSizes[0] = 4;
			cellSizes[1] = 4;
			cellSizes[2] = 4;
			
			cellSpacings[0] = 4;
			cellSpacings[1] = 4;
			cellSpacings[2] = 4;
		} else if (displayWidth < 240) {
			gridStepX = 2;		
			gridStepY = 2;	
		} else  if (displayWidth < 320) {
			previewX = 262;
			previewY = 132;
			buttonOffsetY = 93;
			buttonMargin = 24;
			buttonSpacing = 22;
			buttonWidth = 125;
			buttonHeight = 15;			
			menuOffset = 25;
			scoreY = 56;
			panelWidth = 230;
			panelHeight = 255;
			speedLevel = 2;
			bonusLevel = 2;
			headWidth = 14;
			headHeight = 14;			
			gridStepX = 2;
			gridStepY = 2;
			
			cellSizes[0] = 6;
			cellSizes[1] = 6;
			cellSizes[2] = 6;
			
			cellSpacings[0] = 6;
			cellSpacings[1] = 6;
			cellSpacings[2] = 6;
		} else if (displayWidth < 352) {
			previewY = 177;
			previewX = 201;
			buttonOffsetY = 93;
			buttonMargin = 24;
			buttonSpacing = 22;
			buttonWidth = 70;
			buttonHeight = 40;
			menuOffset = 25;
			scoreY = 60;	
			panelWidth = 310;
			panelHeight = 255;
			speedLevel = 2;
			bonusLevel = 2;
			headWidth = 14;
			headHeight = 14;
			
			gridStepX = 2;
			gridStepY = 0;
			cellSizes[0] = 6;
			cellSizes[1] = 6;
			cellSizes[2] = 6;
			
			cellSpacings[0] = 6;
			cellSpacings[1] = 6;
			cellSpacings[2] = 6;
		
		    boardX = 55;
		    boardY = 103;

                } else if (displayWidth < 360) {
			scoreY = 60;
			gridStepX = 2;
			gridStepY = 2;
		} else if (displayWidth < 480) {
			scoreY = 60;
			gridStepX = 2;
			gridStepY = 2;
		} else if (displayWidth == 480) {
			if (displayHeight <= 320) {
				previewY = 270;
				previewX = 270;
				buttonOffsetY = 125;
				buttonMargin = 31;
				buttonSpacing = 30;
				buttonWidth = 110;
				buttonHeight = 75;			
				scoreY = 71;
				panelWidth = 470;
				bonusLevel = 0;
				headWidth = 15;
				headHeight = 15;
				gridStepX = 2;
				gridStepY = 0;
				speedLevel = 4;
				menuOffset = 35;
			} else {
				previewY = 270;
				previewX = 290;
				buttonOffsetY = 125;
				buttonMargin = 31;
				buttonSpacing = 30;
				buttonWidth = 120;
				buttonHeight = 70;			
				scoreY = 71;
				panelWidth = 470;
				bonusLevel = 1;
				headWidth = 15;
				headHeight = 15;
				gridStepX = 1;
				gridStepY = -1;
				speedLevel = 3;
				menuOffset = 35;				
			}
			panelHeight = 310;
			
			cellSizes[0] = 9;
			cellSizes[1] = 9;
			cellSizes[2] = 9;
			
			cellSpacings[0] = 9;
			cellSpacings[1] = 9;
			cellSpacings[2] = 9;		
		
			boardX = 30;
		    boardY = 118;
		} else {
			gridStepX = 2;
			gridStepY = 2;
			boardX = 42;
		    boardY = 118;			
		}
		
		// Runs after the band choice, so for any width above 320 it overrides the band's board
		// position; a 480-wide display ends with boardX 40 though its band set 30.
		if (displayWidth > 320) {
			cellSizes[0] = 9;
			cellSizes[1] = 9;
			cellSizes[2] = 9;
			
			cellSpacings[0] = 9;
			cellSpacings[1] = 9;
			cellSpacings[2] = 9;		
		
		    boardY = 118;
		    boardX = 40;
		}
		
		// Every band sets size equal to spacing, so each offset comes out 0, e.g. (9 - 9) / 2 = 0.
		cellOffsets[0] = (cellSizes[0] - cellSpacings[0]) / 2;
		cellOffsets[1] = (cellSizes[1] - cellSpacings[1]) / 2;
		cellOffsets[2] = (cellSizes[2] - cellSpacings[2]) / 2;
	}
}
