package generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Makes beginner puzzles: a random complete grid with some of its cells emptied.
 */
public final class PuzzleGenerator {
    // A beginner puzzle keeps 45 of its 81 digits.
    private static final int EMPTY_CELLS = 36;
    private final Random random = new Random();
    /**
     * The complete grid, int[x][y], that the last puzzle was made from.
     */
    public int[][] grid;

    /**
     * Fills grid anew and returns a copy of it, int[x][y], with EMPTY_CELLS cells set to 0.
     */
    public int[][] generate() {
        // Row y of the pattern holds 1..9 shifted by 3 * (y % 3) + y / 3, which no row, column or
        // box repeats. Reordering rows inside their band and the bands themselves keeps that, as
        // do the same for columns and a relabelling of the digits.
        List<Integer> digits = shuffled(9);
        List<Integer> rows = bandOrder();
        List<Integer> columns = bandOrder();
        int[][] cells = new int[9][9];
        for (int y = 0; y < 9; y++) {
            int row = rows.get(y);
            for (int x = 0; x < 9; x++) {
                grid[x][y] = digits.get((3 * (row % 3) + row / 3 + columns.get(x)) % 9) + 1;
                cells[x][y] = grid[x][y];
            }
        }
        List<Integer> positions = shuffled(81);
        for (int i = 0; i < EMPTY_CELLS; i++) {
            cells[positions.get(i) % 9][positions.get(i) / 9] = 0;
        }
        return cells;
    }

    private List<Integer> shuffled(int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(i);
        }
        Collections.shuffle(list, random);
        return list;
    }

    // 0..8 in a random order that keeps each band of three together.
    private List<Integer> bandOrder() {
        List<Integer> order = new ArrayList<>();
        for (int band : shuffled(3)) {
            for (int line : shuffled(3)) {
                order.add(band * 3 + line);
            }
        }
        return order;
    }
}
