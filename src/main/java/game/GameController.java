package game;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dialogs.ResultsDialogData;
import elmelio.sudoku.free.R;
import elmelio.sudoku.presentation.SudokuActivity;

/**
 * Several roles share this class, chosen by kind, as in SudokuBoard: kind 1 holds a game's notes,
 * kind 2 is the settings and kind 3 starts the next game after a solved one.
 */
public final class GameController {
    // Selects which role candidates plays.
    public final int kind;
    /**
     * Kind 1: int[x][y][digit - 1], 1 for a note. Kind 2: the default SharedPreferences. Kind 3:
     * the ResultsDialogData of the solved game.
     */
    public Object candidates;
    public static GameController settings;

    public GameController() {
        this.kind = 1;
        this.candidates = new int[9][9][9];
    }

    public GameController(Context context) {
        this.kind = 2;
        this.candidates = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public GameController(ResultsDialogData data) {
        this.kind = 3;
        this.candidates = data;
    }

    public boolean isCandidate(int x, int y, int digit) {
        return ((int[][][]) this.candidates)[x][y][digit - 1] == 1;
    }

    /**
     * The drawable of the board's background, chosen by name under klucz_tlo.
     */
    public int getBackground() {
        switch (((SharedPreferences) this.candidates).getString("klucz_tlo", "bk_blue")) {
            case "bk_brown":
                return R.drawable.bk_brown;
            case "bk_dark_wood":
                return R.drawable.bk_dark_wood;
            case "bk_holidays":
                return R.drawable.bk_holidays;
            default:
                return R.drawable.bk_blue;
        }
    }

    /**
     * Starts a new game of the level just played; a continued game was played at the level saved
     * with it.
     */
    public void newGame() {
        SudokuActivity activity = ((ResultsDialogData) this.candidates).activity;
        if (activity.level == -1) {
            activity.level = activity.getPreferences(Context.MODE_PRIVATE).getInt("poziomKontynuacja", 0);
        }
        activity.startGame();
    }
}
