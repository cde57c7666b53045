/*
 * Checks the three results of SolutionCounter and that counting leaves the grid as it was.
 */
package solver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolutionCounterTest {
    private static int count(int[][] cells) {
        int[][] before = new int[9][];
        for (int x = 0; x < 9; x++) {
            before[x] = cells[x].clone();
        }
        SolutionCounter.solutionCount = 0;
        SolutionCounter.countSolutions(0, 0, cells);
        // The counter fills cells in place, so this checks that it empties each try again.
        assertArrayEquals(before, cells);
        return SolutionCounter.solutionCount;
    }

    @Test
    public void countsNoneOneOrStopsAboveOneAndLeavesCells() {
        int[][] cells = new int[9][9];
        // An empty grid has many completions, and counting stops above 1, at 2.
        assertEquals(2, count(cells));
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                cells[x][y] = (3 * (y % 3) + y / 3 + x) % 9 + 1;
            }
        }
        for (int x = 0; x < 9; x++) {
            cells[x][4] = 0;
        }
        // With row 4 emptied, each column lacks one digit, which forces every cell: one
        // completion.
        assertEquals(1, count(cells));
        // Row 4 now lacks the digit of (0, 4) and holds the one of (1, 4) twice; column 0 has both.
        cells[1][4] = (3 * 1 + 1 + 0) % 9 + 1;
        // (1, 4) now holds 5, which column 1 already has at (1, 1), so there is no completion.
        assertEquals(0, count(cells));
    }
}
