package elmelio.sudoku.presentation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import elmelio.sudoku.free.R;
import game.GameController;
import sudoku.SudokuBoard;

/**
 * The game screen. The int extra poziom picks the level: 0 to 4 start a new game, -1 continues
 * the game saved when the activity last paused.
 */
public class SudokuActivity extends Activity {
    public SudokuBoard puzzle;
    public GameController hints;
    public Bitmap backgroundBitmap;
    public Bitmap undoBitmap;
    public int level;
    public int hours;
    public int minutes;
    public int seconds;
    public boolean timerRunning;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // Runs once a second while the game is on screen; only a running timer counts.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (timerRunning) {
                if (++seconds == 60) {
                    seconds = 0;
                    if (++minutes == 60) {
                        minutes = 0;
                        ++hours;
                    }
                }
                findViewById(R.id.plansza).invalidate();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameController.settings = new GameController(this);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), GameController.settings.getBackground());
        undoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ikona_cofnij);
        level = getIntent().getIntExtra("poziom", 0);
        startGame();
    }

    /**
     * A game of level on a new board, or the saved game for level -1: no notes, no moves to undo,
     * and the timer from 0:00.
     */
    public void startGame() {
        puzzle = new SudokuBoard(5);
        if (level == -1) {
            puzzle.loadPuzzle(getPreferences(MODE_PRIVATE).getString("zapisanaGra", null));
            puzzle.markConflicts();
        } else {
            puzzle.generate(level);
        }
        hints = new GameController();
        hours = 0;
        minutes = 0;
        seconds = 0;
        timerRunning = true;
        setContentView(R.layout.plansza);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
        // A continued game keeps the level that it was saved with.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit().putString("zapisanaGra", puzzle.toString());
        if (level != -1) {
            editor.putInt("poziomKontynuacja", level);
        }
        editor.apply();
    }
}
