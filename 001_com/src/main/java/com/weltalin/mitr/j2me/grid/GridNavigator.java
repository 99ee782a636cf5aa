/*
 * Keeps a page's widgets in an ordered list of groups and tracks which widget has focus. add
 * appends widgets, opening a new group when the list is empty or the previous widget's alignment
 * has bit 2 set, and stamps each widget with its position. Focus moves go through moveFocus, which
 * resolves the target cell with resolveCell, checks it against the shared Widget view bounds, then
 * calls markSelection to switch focus and queue events in the owning page's registry. Pointer
 * presses and releases hit-test every widget and reuse the same focus change; clear empties the
 * grid for reuse.
 */
package com.weltalin.mitr.j2me.grid;

import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StructFactory;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.PendingEvent;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class GridNavigator extends Node {
	/**
	 * Index inside the focused group; -1 means nothing has focus yet.
	 */
	private int focusRow;
	/**
	 * Index of the focused group in columns; -1 means nothing has focus yet.
	 */
	private int focusColumn;
	public int cursorColumn;
	public int cursorRow;
	/**
	 * When true, the next add starts a new group instead of joining the last one.
	 */
	private boolean newRowLocked;
	public boolean canScroll;
	public boolean changed;
	/**
	 * 0 stops at group edges, 1 spills into the neighbouring group, 2 wraps within the group;
	 * resolveCell sets it to 1 when the owner's state is 2.
	 */
	private int navMode;
	private int pendingCount;
	/**
	 * Vector of Vectors of Widget; every group is created holding one widget, so element 0 always
	 * exists.
	 */
	private Vector columns;
	private Page owner;

	public GridNavigator(Page owner) {
		focusRow = -1;
		focusColumn = -1;
		cursorColumn = -1;
		cursorRow = -1;
		newRowLocked = false;
		canScroll = false;
		changed = false;
		navMode = 0;
		pendingCount = 0;
		this.owner = owner;
		columns = new Vector();
	}

	public final boolean canMoveUp() {
		if(focusRow > 0)
			return true;
		Widget widget = null;
		if((widget = getCurrent()) == null)
			return false;
		if(widget instanceof ItemGroup)
			return false;
		return false;
	}

	public final boolean canMoveDown() {
		if(columns.size() > 0 && focusRow >= 0) {
			// True while the focused group has another widget after focusRow.
			if(((Vector)columns.elementAt(focusColumn)).size() > focusRow + 1)
				return true;
			Widget widget = null;
			if((widget = getCurrent()) == null)
				return false;
			if(widget instanceof ItemGroup)
				return false;
		}
		return false;
	}

	public final boolean canMoveLeft() {
		if(focusColumn > 0)
			return true;
		Widget widget = null;
		if((widget = getCurrent()) == null)
			return false;
		if(widget instanceof ItemGroup)
			return ((ItemGroup) widget).isFocusable();
		else
			return false;
	}

	public final boolean canMoveRight() {
		if(focusColumn < 0)
			return false;
		// Another group follows the focused one.
		if(columns.size() > focusColumn + 1)
			return true;
		Widget widget = null;
		if((widget = getCurrent()) == null)
			return false;
		if(widget instanceof ItemGroup)
			return ((ItemGroup) widget).isInteractive();
		else
			return false;
	}

	public final Widget getCurrent() {
		Widget widget = null;
		try {
			Vector vector = null;
			// Any bad index, including -1 before anything has focus, ends in the catch and yields
			// null.
			if((vector = (Vector)columns.elementAt(focusColumn)) == null)
				return null;
			widget = (Widget)vector.elementAt(focusRow);
		} catch(Exception exception) {
			return null;
		}
		return widget;
	}

	public final void clear() {
		columns.removeAllElements();
		focusRow = -1;
		focusColumn = -1;
		cursorRow = -1;
		cursorColumn = -1;
		changed = false;
		newRowLocked = false;
	}
	final Widget peekAdjacentColumn(int action) {
		// Action 204 looks at the next group and 203 at the previous one; any other action leaves
		// -1 and returns null.
		int j = -1;
		if(action == 204)
			j = focusColumn + 1;
		else
		if(action == 203)
			j = focusColumn - 1;
		if(j >= columns.size() || j < 0)
			return null;
		try {
			Vector vector = null;
			if((vector = (Vector)columns.elementAt(j)) == null)
				return null;
			if(0 >= vector.size())
				return null;
			return (Widget)vector.elementAt(0);
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	public final void lockNewRow() {
		newRowLocked = true;
	}

	public final void add(Widget widget) {
		try {
			Vector vector = null;
			// Example: A goes into new group 0 at (0,0); if A has alignment bit 2, B opens group 1
			// at (0,1), and a plain C then joins it at (1,1).
			if(newRowLocked || columns.size() == 0) {
				(vector = new Vector()).addElement(widget);
				columns.addElement(vector);
				widget.tileStepX = 0;
				widget.tileStepY = columns.size() - 1;
				newRowLocked = false;
			} else {
				int i = columns.size() - 1;
				if((vector = (Vector)columns.elementAt(i)) == null)
					vector = new Vector();
				vector.addElement(widget);
				widget.tileStepX = vector.size() - 1;
				columns.setElementAt(vector, i);
				widget.tileStepY = i;
			}
			// Set after placement, so this widget's own flag only affects the widget added after
			// it.
			newRowLocked = (widget.alignment & 2) != 0;
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	public final boolean moveFocus(int newRow, int newColumn, int action) {
		int oldRow = focusRow;
		int oldColumn = focusColumn;
		int ij[] = new int[2];
		// Both calls share ij; the second overwrites it, so ij holds the target cell whenever
		// newFocus is non-null.
		Widget oldFocus = resolveCell(oldRow, oldColumn, ij);
		Widget newFocus = resolveCell(newRow, newColumn, ij);
		int viewHeight = Widget.viewHeight;
		if(newFocus == oldFocus)
			return false;
		if(oldFocus != null) {
			// Refuse the move while the old focus is scrolled out of view on the side being moved
			// away from.
			if(action == 203) {
				if(oldFocus.posY < Widget.viewTop + Widget.viewPadY)
					return false;
			} else
			if(action == 204 && oldFocus.posY + oldFocus.y > Widget.viewTop + Widget.viewPadY + Widget.viewHeight)
				return false;
		}
		if(newFocus == null)
			return false;
		if(action == 203 || action == 201 && navMode == 1) {
			// Example: viewTop 100 and viewHeight 200 give a limit of 60, so a target whose bottom
			// is at 60 or above is too far to reach.
			if(newFocus.posY + newFocus.y <= Widget.viewTop - viewHeight / 5)
				return false;
			// A repaint is requested only for targets shorter than the view whose scroll distance
			// stays within one view height.
			if(Widget.viewHeight > newFocus.y) {
				int scrollY = newFocus.posY - Widget.viewPadY;
				if(Widget.viewTop - scrollY <= Widget.viewHeight)
					owner.needsRepaint = true;
			}
		} else
		if(action == 204 || action == 202 && navMode == 1) {
			if(newFocus.posY > Widget.viewTop + Widget.viewHeight + Widget.viewPadY + viewHeight / 5)
				return false;
			if(Widget.viewHeight > newFocus.y) {
				int scrollY = (newFocus.posY - (Widget.viewHeight - newFocus.y)) - Widget.viewPadY - 1;
				if(scrollY - Widget.viewTop <= Widget.viewHeight)
					owner.needsRepaint = true;
			}
		}
		// The old cell is passed as is; markSelection ignores -1 indices when nothing had focus.
		markSelection(oldRow, oldColumn, 1, action);
		markSelection(ij[0], ij[1], 2, action);
		focusRow = ij[0];
		focusColumn = ij[1];
		cursorRow = focusRow;
		cursorColumn = focusColumn;
		return true;
	}

	private void markSelection(int row, int column, int direction, int animation) {
		// direction is 1 to unfocus and 2 to focus; it doubles as the bit tested against the
		// widget's eventFlags.
		boolean isSelecting = direction == 2;
		if(row < 0 || column < 0)
			return;
		Vector vector = null;
		if(column >= columns.size())
			return;
		if(row >= ((Vector)columns.elementAt(column)).size())
			return;
		Widget widget;
		// Nothing happens, and no event is queued, when the widget already has the wanted focus
		// state.
		if((widget = (Widget)((Vector)columns.elementAt(column)).elementAt(row)).focused == isSelecting)
			return;
		widget.setFocused(isSelecting);
		// Queue a return object when the widget listens for this kind of focus change
		if((widget.eventFlags & direction) != 0) {
			PendingEvent command;
			(command = new PendingEvent()).name = widget.name;
			command.type = direction;
			command.code = animation;
			// The registry's return-object list is created on first use and put back so later
			// events append to it.
			if((vector = (Vector)owner.registry.get("WELTALIN_RET_OBJECT")) == null)
				vector = new Vector();
			vector.addElement(command);
			owner.registry.put("WELTALIN_RET_OBJECT", vector);
		}
	}

	private Widget resolveCell(int row, int column, int ij[]) {
		switch(owner.state) {
			case 2:
				navMode = 1;
				break;
			default:
				break;
		}
		if(columns.size() == 0)
			return null;
		// Row overflow is handled only when the target stays in the focused group. Example with
		// navMode 1 and group sizes [3,2]: row 3 in group 0 becomes row 0 of group 1, while
		// overflowing the last group clamps to its last row.
		if(column == focusColumn && focusColumn >= 0) {
			if(((Vector)columns.elementAt(column)).size() <= row)
				switch(navMode) {
				case 1:
					if(column == columns.size() - 1)
						row = ((Vector)columns.elementAt(column)).size() - 1;
					else {
						column = (column + 1) % columns.size();
						row = 0;
					}
					break;

				case 2:
					row = 0;
					break;

				default:
					return null;
				}
			else
			if(row < 0)
				switch(navMode) {
				case 1:
					if(column == 0)
						row = 0;
					else {
						if(--column < 0)
							column += columns.size();
						row = ((Vector)columns.elementAt(column)).size() - 1;
					}
					break;

				case 2:
					row = ((Vector)columns.elementAt(column)).size() - 1;
					break;

				default:
					return null;
				}
		}
		// Moving to another group at the same row clamps the row to that group's last index, e.g.
		// row 2 into a two-widget group becomes row 1.
		if(row == focusRow && focusRow >= 0) {
			if(columns.size() <= column)
				return null;
			if(column < 0)
				return null;
			if(((Vector)columns.elementAt(column)).size() <= row)
				row = ((Vector)columns.elementAt(column)).size() - 1;
		}
		if(row < 0 || column < 0)
			return null;
		// Written before the final bounds check, so ij can hold a cell even when null is returned.
		ij[0] = row;
		ij[1] = column;
		if(column >= columns.size() || row >= ((Vector)columns.elementAt(column)).size())
			return null;
		else
			return (Widget)((Vector)columns.elementAt(column)).elementAt(row);
	}

	public final void select(Widget widget) {
		if(widget == null)
			return;
		// Widgets never passed to add have no position and are ignored.
		if(widget.tileStepX == -1 || widget.tileStepY == -1)
			return;
		Widget widget1 = null;
		if((widget1 = getCurrent()) != null)
			widget1.setFocused(false);
		// tileStepX is the index within the group and tileStepY the group index, matching how add
		// stamps them.
		focusRow = widget.tileStepX;
		focusColumn = widget.tileStepY;
		cursorRow = focusRow;
		cursorColumn = focusColumn;
		widget.setFocused(true);
	}

	public final int pressAt(int posX, int posY) {
		Vector vector = null;
		for(int i = 0; i < columns.size(); i++) {
			vector = (Vector)columns.elementAt(i);
			for(int j = 0; j < vector.size(); j++) {
				Widget widget1;
				// Bounds are inclusive, with x and y serving as width and height; the first match
				// in group order wins.
				if((widget1 = (Widget)vector.elementAt(j)).posX <= posX && widget1.posX + widget1.x >= posX && widget1.posY <= posY && widget1.posY + widget1.y >= posY) {
					int k;
					// Action -10000 matches none of moveFocus's direction checks, so only the
					// view-visibility tests apply.
					moveFocus(j, i, -10000);
					owner.needsRepaint = true;
					// Returns the widget's positive result, otherwise 1 to report a hit; 0 means
					// no widget was under the point.
					if((k = widget1.pointerPressed(posX, posY)) > 0)
						return k;
					else
						return 1;
				}
			}
		}
		return 0;
	}

	public final int releaseAt(int posX, int posY) {
		Vector vector = null;
		for(int i = 0; i < columns.size(); i++) {
			vector = (Vector)columns.elementAt(i);
			for(int j = 0; j < vector.size(); j++) {
				Widget widget1;
				if((widget1 = (Widget)vector.elementAt(j)).posX <= posX && widget1.posX + widget1.x >= posX && widget1.posY <= posY && widget1.posY + widget1.y >= posY) {
					int k;
					moveFocus(j, i, -10000);
					owner.needsRepaint = true;
					if((k = widget1.pointerReleased(posX, posY)) > 0)
						return k;
					else
						return 1;
				}
			}
		}
		return 0;
	}

	protected final boolean serialize(DataOutputStream dataoutputstream, StructFactory pool, Hashtable hashtable) {
		// The throw keyword satisfies the compiler's return check; the call always throws.
		throw GridNavigator.<RuntimeException>sneakyThrow(new Exception("Seralization / Deserialization of graphics library not supported"));
	}

	public final void moveCursor(int direction) {
		Widget widget = null;
		Widget widget1 = null;
		widget = getCurrent();
		if(columns.size() == 0)
			return;
		// Direction 1 moves to the first group, from the focused one onward, whose first widget's
		// bottom lies below scrollY plus viewPadY; focusRow is kept, and markSelection skips cells
		// where that row does not exist.
		if(direction == 1) {
			if(focusColumn == columns.size() - 1)
				return;
			for(int i = Math.max(focusColumn, 0); i < columns.size(); i++) {
				Widget widget2;
				if((widget2 = (Widget)((Vector)columns.elementAt(i)).elementAt(0)).posY + widget2.y > owner.scrollY + Widget.viewPadY) {
					if(widget == widget2 || i == focusColumn)
						break;
					markSelection(focusRow, i, 2, 1);
					markSelection(focusRow, focusColumn, 1, 1);
					focusColumn = i;
					cursorColumn = i;
					break;
				}
			}
			return;
		}
		if(focusColumn == 0)
			return;
		int j;
		// Any other direction scans back for the nearest group whose first widget's top lies
		// inside the visible band; cursorColumn still holds the previous group here, which is why
		// it is used to unfocus.
		for(j = focusColumn; j >= 0; j--) {
			Widget widget3;
			if((widget3 = (Widget)((Vector)columns.elementAt(j)).elementAt(0)).posY < owner.scrollY + Widget.viewPadY + Widget.viewHeight && widget3.posY >= owner.scrollY + Widget.viewPadY) {
				widget1 = widget3;
				focusColumn = j;
				break;
			}
		}

		if(widget1 != null && widget1 != widget) {
			markSelection(focusRow, cursorColumn, 1, -1);
			markSelection(focusRow, focusColumn, 2, -1);
			cursorColumn = focusColumn;
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked because of erasure, so the checked exception passes through
		// unchanged.
		throw (T) thrown;
	}
}
