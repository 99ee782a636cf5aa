/*
 * Turns a run of cells in one row or column into a Block and sets those grid cells to stateOver.
 * The board field must be assigned before marking; cellSize thins each block and scales its
 * offsets.
 */
package tallafen;

public final class BoardMarker 
{
	GameScreen board;
	int columns,rows;
	int cellSize;
	public BoardMarker(final int columns,final int rows) 
	{
		this.columns=columns;
		this.rows=rows;
	}


	/**
	 * The end column is exclusive: startColumn 2 and endColumn 5 with a 10-pixel cell give width
	 * 30 and mark cells 2 to 4 of the row.
	 */
	public final Block markRow(final int startColumn,final int endColumn,final int rowIndex,final int fnum,final int lnum) 
	{
		final Block block;
		(block = new Block()).x = startColumn;
		block.y = rowIndex;
		block.color = 0x5A462E;
		block.width = (endColumn - startColumn) * ScreenLayout.cellSizes[ScreenConfig2.startIndex];
		block.height=ScreenLayout.cellSizes[ScreenConfig2.startIndex] - 2 * cellSize;
		block.offsetX = 0 *  cellSize;
		block.offsetY = lnum *  cellSize;
		
		// Mark the covered cells of the row on the board grid
		for (int j = startColumn; j < endColumn; ++j) 
		{
			board.grid[rowIndex][j] =GameConstants.stateOver;
		}
		return block;
	}

	/**
	 * This is the vertical counterpart of markRow; the grid is indexed [row][column], so the loop
	 * walks rows.
	 */
	public final Block markColumn(final int startRow,final int endRow,final int columnIndex,final int fnum,final int lnum) 
	{
		final Block block;
		(block = new Block()).x = columnIndex;
		block.y = startRow;
		block.color =0x5A462E;
		block.height = (endRow - startRow) * ScreenLayout.cellSizes[ ScreenConfig2.startIndex];
		block.width =ScreenLayout.cellSizes[ ScreenConfig2.startIndex] - 2 * cellSize;
		block.offsetX = fnum *  cellSize;
		block.offsetY = -2 *  cellSize;
		// Mark the covered cells of the column on the board grid
		for (int j = startRow; j < endRow; ++j) 
		{
			board.grid[j][columnIndex] = GameConstants.stateOver;
		}
		return block;
	}
}
