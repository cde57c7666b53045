package elmelio.sudoku.logic;

import android.graphics.RectF;

/**
 * One cell's rectangle on the board.
 */
public class Square extends RectF {
}
