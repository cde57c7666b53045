package dialogs;

import android.content.Context;

import elmelio.sudoku.presentation.SudokuActivity;

/**
 * What the dialogs shown for a solved puzzle need: the activity of the game and the view's web
 * view, held in an Object field as SudokuBoard holds its fields.
 */
public final class ResultsDialogData {
    public final int number;
    public final boolean flag;
    public Context context;
    public SudokuActivity activity;
    public Object webView;

    public ResultsDialogData(int number, boolean flag) {
        this.number = number;
        this.flag = flag;
    }
}
