/*
 * Drives the game screen under Robolectric with touch events on the board view, then checks the
 * board, notes, undo history, timer, dialogs and saved game that result. Each test calls start,
 * which sets poziom and runs the activity up to resumed, so the once-a-second tick is already
 * posted. Taps reach the view through the rectangles it exposes, and each tap idles the main
 * looper so that posted toasts, dialogs and redraws have run. The board is read through puzzle's
 * Object fields cast to arrays, and SolutionCounter finds the digits that solve a puzzle.
 */
package elmelio.sudoku.presentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import elmelio.sudoku.free.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import puzzles.PuzzleBank;
import solver.SolutionCounter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SudokuActivityTest {
    /**
     * Kept so that a test can pause, stop and destroy the activity and then start another one, as
     * the saved-game test does.
     */
    private ActivityController<SudokuActivity> controller;
    private SudokuActivity activity;

    private void start(int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SudokuActivity.class).putExtra("poziom", level);
        // setup takes the activity through create, start and resume, and resume posts the tick, so
        // later idling advances the timer.
        controller = Robolectric.buildActivity(SudokuActivity.class, intent).setup();
        activity = controller.get();
    }

    private SudokuView view() {
        // Looked up on every call because startGame sets the layout again, so after a new game the
        // board view is a different object.
        return activity.findViewById(R.id.plansza);
    }

    private int[][] grid() {
        // Indexed [x][y], with 0 for an empty cell.
        return (int[][]) activity.puzzle.grid;
    }

    private int[] counts() {
        // Index d - 1 holds how many cells show digit d, as the first test checks by counting
        // grid.
        return (int[]) activity.puzzle.digitCounts;
    }

    private void tap(RectF rect) {
        // Only a down event at the rectangle's centre is sent, and the view is expected to act on
        // it. Idling afterwards lets work posted by the touch run before the asserts.
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapCell(int[] cell) {
        // squares is laid out row by row, so cell (x, y) is at y * 9 + x; for example, (2, 4) is
        // squares[38].
        tap(view().squares[cell[1] * 9 + cell[0]]);
    }

    private void tapKey(int digit) {
        tap(view().numberButtonRects[digit - 1]);
    }

    // The first cell, row by row, of the given row (or of any for -1) that is empty (or holds a
    // given).
    private int[] cell(boolean empty, int row) {
        // For row -1, y runs from 0 to 8; for row r, only r. Returns null when no cell matches.
        for (int y = Math.max(row, 0); y <= (row < 0 ? 8 : row); y++) {
            for (int x = 0; x < 9; x++) {
                // Comparing emptiness with the wanted state lets one loop find either kind of
                // cell.
                if ((grid()[x][y] == 0) == empty) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    private List<String> drawnTexts() {
        // A bare Canvas is enough, because the legacy canvas shadow records the string of each
        // drawText call, and only those strings are read back.
        Canvas canvas = new Canvas();
        view().draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    // Fills every empty cell but the last through the keypad with the digit of the only solution,
    // and returns the last one with its digit.
    private int[] solveAllButLast() {
        // Ends only through the return: each pass fills one cell, so the empty cells run down to
        // one.
        while (true) {
            int[] cell = cell(true, -1);
            int digit = 1;
            // The digit must be allowed beside the current digits and must leave exactly one
            // completion. On a puzzle with one solution, that is the solution's digit, so the
            // board never gets a conflict.
            while (!view().canPlaceDigit(cell[0], cell[1], digit) || !onlySolutionWith(cell, digit)) {
                digit++;
            }
            // With 80 digits on the board this cell is the last empty one, so it is returned
            // unfilled, with its digit at index 2.
            if (IntStream.of(counts()).sum() == 80) {
                return new int[] {cell[0], cell[1], digit};
            }
            // The cell is selected first because a key pressed without a selection only shows a
            // toast.
            tapCell(cell);
            tapKey(digit);
        }
    }

    private boolean onlySolutionWith(int[] cell, int digit) {
        // Each column is copied so that the counter never writes into the live board array.
        int[][] cells = new int[9][];
        for (int x = 0; x < 9; x++) {
            cells[x] = grid()[x].clone();
        }
        cells[cell[0]][cell[1]] = digit;
        // The tally is static and only counts up, so it is zeroed first. The counter stops once
        // the tally passes 1, so a result of exactly 1 means one completion.
        SolutionCounter.solutionCount = 0;
        SolutionCounter.countSolutions(0, 0, cells);
        return SolutionCounter.solutionCount == 1;
    }

    @Test
    public void startShowsBankPuzzleCountsTimerAndLevel() {
        start(3);
        // No digit has been entered yet, so the first 81 characters of the saved form match a
        // string in PuzzleBank.levelThree.
        assertTrue(Arrays.asList(PuzzleBank.levelThree).contains(activity.puzzle.toString().substring(0, 81)));
        int[] expected = new int[9];
        // grid is an array of columns, and each non-zero digit d adds 1 at index d - 1.
        for (int[] column : grid()) {
            for (int value : column) {
                if (value != 0) {
                    expected[value - 1]++;
                }
            }
        }
        assertArrayEquals(expected, counts());
        List<String> texts = drawnTexts();
        assertTrue(texts.contains("00:00"));
        assertTrue(texts.contains("< Trudny >"));
    }

    @Test
    public void keyWithoutSelectionAsksForCellAndTouchSelects() {
        start(1);
        // No cell is selected yet, so the key only shows the informacja_zaznacz_komorke toast.
        tapKey(5);
        assertEquals(activity.getString(R.string.informacja_zaznacz_komorke), ShadowToast.getTextOfLatestToast());
        int[] empty = cell(true, -1);
        tapCell(empty);
        assertEquals(empty[1] * 9 + empty[0], view().selectedSquare);
        assertEquals(empty[0], view().selectedX);
        assertEquals(empty[1], view().selectedY);
    }

    @Test
    public void digitEntersWritableCellAndMarksConflictButNotGiven() {
        start(1);
        // given is the first given cell, row by row, and empty is the first empty cell in the same
        // row, so the two cells share a row.
        int[] given = cell(false, -1);
        int givenDigit = grid()[given[0]][given[1]];
        int[] empty = cell(true, given[1]);
        int[] before = counts().clone();
        tapCell(empty);
        // givenDigit % 9 + 1 is always a different digit (9 goes to 1). The second key replaces
        // it, so that digit's count returns to its old value and only givenDigit's count rises by
        // one.
        tapKey(givenDigit % 9 + 1);
        tapKey(givenDigit);
        assertEquals(givenDigit, grid()[empty[0]][empty[1]]);
        assertEquals(before[givenDigit - 1] + 1, counts()[givenDigit - 1]);
        assertEquals(before[givenDigit % 9], counts()[givenDigit % 9]);
        assertTrue(((boolean[][]) activity.puzzle.conflicts)[empty[0]][empty[1]]);
        assertTrue(((boolean[][]) activity.puzzle.conflicts)[given[0]][given[1]]);

        tapCell(given);
        // A given cannot change: the key shows info_pole_nieedytowalne and the digit stays.
        tapKey(givenDigit % 9 + 1);
        assertEquals(activity.getString(R.string.info_pole_nieedytowalne), ShadowToast.getTextOfLatestToast());
        assertEquals(givenDigit, grid()[given[0]][given[1]]);
    }

    @Test
    public void clearTakesDigitThenNotes() {
        start(1);
        int[] empty = cell(true, -1);
        int[] before = counts().clone();
        tapCell(empty);
        // Note mode is on when 4 is pressed, so 4 becomes a note. It is off again for 7, so 7 is
        // entered as the digit.
        tap(view().noteModeRect);
        tapKey(4);
        tap(view().noteModeRect);
        tapKey(7);
        // The first clear removes only the digit, leaving the note and restoring the counts. The
        // second clear removes the notes.
        tap(view().clearButtonRect);
        assertEquals(0, grid()[empty[0]][empty[1]]);
        assertArrayEquals(before, counts());
        assertTrue(activity.hints.isCandidate(empty[0], empty[1], 4));
        tap(view().clearButtonRect);
        assertFalse(activity.hints.isCandidate(empty[0], empty[1], 4));
    }

    @Test
    public void noteModeTogglesNotes() {
        start(1);
        int[] empty = cell(true, -1);
        tapCell(empty);
        tap(view().noteModeRect);
        assertTrue(view().noteMode);
        // In note mode each press toggles that note, and the cell's digit stays 0.
        tapKey(6);
        assertTrue(activity.hints.isCandidate(empty[0], empty[1], 6));
        assertEquals(0, grid()[empty[0]][empty[1]]);
        tapKey(6);
        assertFalse(activity.hints.isCandidate(empty[0], empty[1], 6));
        tap(view().noteModeRect);
        assertFalse(view().noteMode);
    }

    @Test
    public void questionKeyNotesAllowedDigits() {
        start(1);
        int[] empty = cell(true, -1);
        tapCell(empty);
        tap(view().noteModeRect);
        // Notes 1 and 2 are set by hand first, so the marks key must also drop either of them if
        // the cell cannot take it.
        tapKey(1);
        tapKey(2);
        tap(view().marksButtonRect);
        for (int digit = 1; digit <= 9; digit++) {
            assertEquals(view().canPlaceDigit(empty[0], empty[1], digit), activity.hints.isCandidate(empty[0], empty[1], digit));
        }
    }

    @Test
    public void undoTakesBackEntriesAndClear() {
        start(1);
        int[] empty = cell(true, -1);
        int[] before = counts().clone();
        tapCell(empty);
        // Three moves on one cell: 3, then 8 over it, then clear. Undo walks them back one at a
        // time to an empty cell, the old counts and an empty history.
        tapKey(3);
        tapKey(8);
        tap(view().clearButtonRect);
        tap(view().undoButtonRect);
        assertEquals(8, grid()[empty[0]][empty[1]]);
        tap(view().undoButtonRect);
        assertEquals(3, grid()[empty[0]][empty[1]]);
        tap(view().undoButtonRect);
        assertEquals(0, grid()[empty[0]][empty[1]]);
        assertArrayEquals(before, counts());
        assertEquals(0, view().moveHistory.size);

        // The cell's earlier digit comes back even when a move on another cell came in between.
        tapKey(5);
        // The selection is still on empty, which now holds the 5 just keyed, so other is a
        // different cell.
        int[] other = cell(true, -1);
        tapCell(other);
        tapKey(3);
        tapCell(empty);
        tapKey(7);
        // The history holds 5 on empty, 3 on other, then 7 on empty, so undoing the 7 brings back
        // the 5.
        tap(view().undoButtonRect);
        assertEquals(5, grid()[empty[0]][empty[1]]);
        tap(view().undoButtonRect);
        tap(view().undoButtonRect);
        // Digits are never negative, so a sum of 0 means both cells are empty again.
        assertEquals(0, grid()[empty[0]][empty[1]] + grid()[other[0]][other[1]]);
        assertArrayEquals(before, counts());
    }

    @Test
    public void timerCountsPlayTime() {
        start(1);
        // The tick runs every 1000 ms, so 61 s gives 61 ticks: 1 minute and 1 second, drawn as
        // 01:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, activity.minutes);
        assertEquals(1, activity.seconds);
        assertTrue(drawnTexts().contains("01:01"));
    }

    @Test
    public void lastCellSolvedStopsTimerAndShowsTime() {
        start(1);
        int[] last = solveAllButLast();
        // 65 ticks make 1:05 before the last digit is entered. The dialog writes the minutes
        // without the leading zero that the board's 01:01 has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        tapCell(last);
        tapKey(last[2]);
        assertFalse(activity.timerRunning);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rozwiązałeś sudoku.\nTwój czas: 1:05\n", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void fullBoardWithConflictShowsNoDialog() {
        start(1);
        int[] last = solveAllButLast();
        tapCell(last);
        // The last cell's row already holds the other eight digits, so any digit but last[2]
        // repeats one of them. A full board with a conflict keeps the timer running and shows no
        // dialog.
        tapKey(last[2] % 9 + 1);
        assertTrue(activity.timerRunning);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void okStartsNewGame(int level, String[] bank) {
        int[] last = solveAllButLast();
        tapCell(last);
        tapKey(last[2]);
        Object solved = activity.puzzle;
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK);
        // The OK button's listener acts on the up event, where it dismisses the dialog and calls
        // newGame, so both events are sent.
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(solved, activity.puzzle);
        // The level stays as played. For a continued game, newGame reads the level saved with it,
        // so -1 becomes that level.
        assertEquals(level, activity.level);
        assertTrue(Arrays.asList(bank).contains(activity.puzzle.toString().substring(0, 81)));
        assertTrue(activity.timerRunning);
        assertEquals(0, activity.minutes + activity.seconds + activity.hours);
        assertEquals(0, view().moveHistory.size);
    }

    @Test
    public void okOnDialogStartsNewGameOfSameLevel() {
        start(2);
        // Three seconds of ticks make the timer non-zero, so the later check that it restarts from
        // zero means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        okStartsNewGame(2, PuzzleBank.levelTwo);
    }

    @Test
    public void pausedGameContinuesWithSameBoardAndLevel() {
        start(1);
        int[] given = cell(false, -1);
        int[] empty = cell(true, given[1]);
        tapCell(empty);
        // Entering the given's digit in its own row creates a conflict, which the saved game must
        // bring back.
        tapKey(grid()[given[0]][given[1]]);
        String saved = activity.puzzle.toString();
        int[] counts = counts().clone();
        boolean[][] conflicts = (boolean[][]) activity.puzzle.conflicts;
        // Pausing saves the board under zapisanaGra and, since the level is not -1, saves 1 under
        // poziomKontynuacja. Level -1 then loads that board and marks its conflicts again.
        controller.pause().stop().destroy();

        start(-1);
        assertEquals(saved, activity.puzzle.toString());
        assertArrayEquals(counts, counts());
        assertTrue(Arrays.deepEquals(conflicts, (boolean[][]) activity.puzzle.conflicts));
        assertTrue(activity.puzzle.isEditable(empty[0], empty[1]));
        assertFalse(activity.puzzle.isEditable(given[0], given[1]));
        // The label shown is that of the saved level 1.
        assertTrue(drawnTexts().contains("< Łatwy >"));

        tapCell(empty);
        // The conflicting digit is cleared before the rest is solved, so only the givens remain on
        // the board.
        tap(view().clearButtonRect);
        okStartsNewGame(1, PuzzleBank.levelOne);
    }
}
