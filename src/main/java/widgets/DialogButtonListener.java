package widgets;

import android.view.MotionEvent;
import android.view.View;

import game.GameController;

/**
 * The OK button of the results dialog: when the touch ends, the dialog closes and a new game starts.
 */
public final class DialogButtonListener implements View.OnTouchListener {
    private final ResultsDialog dialog;
    private final GameController game;

    public DialogButtonListener(ResultsDialog dialog, GameController game) {
        this.dialog = dialog;
        this.game = game;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.dialog.dismiss();
            this.game.newGame();
        }
        // The button goes on to handle the touch itself, as for its pressed state.
        return false;
    }
}
