package solver;

/**
 * Counts the ways to complete a grid indexed [x][y], with 0 for an empty cell.
 */
public final class SolutionCounter {
    // The tally of countSolutions; callers zero it before a count.
    public static int solutionCount;

    /**
     * Adds to solutionCount the completions of cells from (x, y) on, x first, and stops once it is
     * above 1. Each cell that it tries is emptied again, so cells is left as it was.
     */
    public static void countSolutions(int x, int y, int[][] cells) {
        if (y == 9) {
            solutionCount++;
            return;
        }
        int nextX = (x + 1) % 9;
        int nextY = nextX == 0 ? y + 1 : y;
        if (cells[x][y] != 0) {
            countSolutions(nextX, nextY, cells);
            return;
        }
        for (int digit = 1; digit <= 9 && solutionCount <= 1; digit++) {
            if (fits(cells, x, y, digit)) {
                cells[x][y] = digit;
                countSolutions(nextX, nextY, cells);
                cells[x][y] = 0;
            }
        }
    }

    private static boolean fits(int[][] cells, int x, int y, int digit) {
        for (int i = 0; i < 9; i++) {
            if (cells[i][y] == digit || cells[x][i] == digit || cells[x / 3 * 3 + i % 3][y / 3 * 3 + i / 3] == digit) {
                return false;
            }
        }
        return true;
    }
}
