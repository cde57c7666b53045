/*
 * Checks SudokuBoard in the kinds built here. Kind 5 is a game board, tested on conflict marking,
 * its 162-character saved form and the games made for levels 0 to 4. Kind 4 is a graph, whose
 * visit orders each node after its dependencies. A last case builds a board from FlatBuffers
 * metadata. Fields are read as Object values cast to arrays or maps, and SolutionCounter confirms
 * that each puzzle has exactly one solution.
 */
package sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.collection.SimpleArrayMap;
import com.google.flatbuffers.FlatBufferBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import puzzles.PuzzleBank;
import solver.SolutionCounter;

public class SudokuBoardTest {
    private static int solutions(SudokuBoard board) {
        // The tally is static, so it is zeroed first. The board's own grid can be passed because
        // the counter restores every cell it tries.
        SolutionCounter.solutionCount = 0;
        SolutionCounter.countSolutions(0, 0, (int[][]) board.grid);
        return SolutionCounter.solutionCount;
    }

    private static int marked(SudokuBoard board) {
        int marked = 0;
        for (boolean[] column : (boolean[][]) board.conflicts) {
            for (boolean mark : column) {
                marked += mark ? 1 : 0;
            }
        }
        return marked;
    }

    // Checks the givens' flags and counts and that they break no rule.
    private static void assertGivens(SudokuBoard board) {
        int[] counts = new int[9];
        int[][] grid = (int[][]) board.grid;
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // A cell must be editable exactly when it is empty, and digitCounts must match the
                // givens.
                assertEquals(grid[x][y] == 0, board.isEditable(x, y));
                if (grid[x][y] != 0) {
                    counts[grid[x][y] - 1]++;
                }
            }
        }
        assertArrayEquals(counts, (int[]) board.digitCounts);
        board.markConflicts();
        assertEquals(0, marked(board));
    }

    @Test
    public void markConflictsMarksSameDigitInRowColumnOrBoxOnly() {
        // Covers all 3240 pairs of distinct cells, indexed y * 9 + x; each pair gets a 4 on an
        // otherwise empty board.
        for (int a = 0; a < 81; a++) {
            for (int b = a + 1; b < 81; b++) {
                SudokuBoard board = new SudokuBoard(5);
                int[][] grid = (int[][]) board.grid;
                grid[a % 9][a / 9] = 4;
                grid[b % 9][b / 9] = 4;
                board.markConflicts();
                // a / 27 is the band, y / 3. For example, a = 0 and b = 20 are (0, 0) and (2, 2),
                // which share a box, so both are marked. b = 30 is (3, 3), which shares no row,
                // column or box with a = 0, so nothing is marked.
                boolean seen = a % 9 == b % 9 || a / 9 == b / 9 || (a % 9 / 3 == b % 9 / 3 && a / 27 == b / 27);
                boolean[][] marks = (boolean[][]) board.conflicts;
                assertEquals(a + "~" + b, seen ? 2 : 0, marked(board));
                assertEquals(seen, marks[a % 9][a / 9] && marks[b % 9][b / 9]);
            }
        }
    }

    @Test
    public void markConflictsClearsResolvedConflict() {
        SudokuBoard board = new SudokuBoard(5);
        int[][] grid = (int[][]) board.grid;
        grid[1][1] = 6;
        grid[7][1] = 6;
        board.markConflicts();
        // After one 6 becomes 2, the second marking must drop the earlier marks, not only add new
        // ones.
        grid[7][1] = 2;
        board.markConflicts();
        assertEquals(0, marked(board));
    }

    @Test
    public void loadPuzzleFlagsGivensAndReadsBackToString() {
        char[] state = new char[162];
        Arrays.fill(state, '0');
        state[0] = '5';
        state[10] = '3';
        // Index 10 is set in both halves and index 0 only in the first. The digit repeated in the
        // second half loads as editable, the other loads as a given, and an all-zero cell is empty
        // and editable.
        state[81 + 10] = '3';
        SudokuBoard board = new SudokuBoard(5);
        board.loadPuzzle(new String(state));
        assertFalse(board.isEditable(0, 0));
        assertTrue(board.isEditable(1, 1));
        assertTrue(board.isEditable(2, 0));
        assertEquals(3, ((int[][]) board.grid)[1][1]);
        // The editable 3 counts in digitCounts just as the given 5 does, and toString returns the
        // same 162 characters.
        assertEquals(1, ((int[]) board.digitCounts)[4]);
        assertEquals(1, ((int[]) board.digitCounts)[2]);
        assertEquals(new String(state), board.toString());
    }

    @Test
    public void levelZeroGameHasOneSolutionAndCountsOfGivens() {
        SudokuBoard board = new SudokuBoard(5);
        board.generate(0);
        assertGivens(board);
        assertEquals(1, solutions(board));
    }

    @Test
    public void gamesOfLevelsOneToFourComeFromBanksOfUniquePuzzlesWithFewerGivensByLevel() {
        String[][] banks = {PuzzleBank.levelOne, PuzzleBank.levelTwo, PuzzleBank.levelThree, PuzzleBank.levelFour};
        int fewestBefore = 81;
        for (int level = 1; level <= 4; level++) {
            SudokuBoard game = new SudokuBoard(5);
            game.generate(level);
            assertGivens(game);
            // The game's first 81 characters must match a string in the level's bank, and each
            // bank must hold at least three.
            assertTrue(Arrays.asList(banks[level - 1]).contains(game.toString().substring(0, 81)));
            assertTrue(banks[level - 1].length >= 3);
            int most = 0;
            int fewest = 81;
            for (String puzzle : banks[level - 1]) {
                SudokuBoard board = new SudokuBoard(5);
                // Zeros fill the second half, so every digit loads as a given.
                board.loadPuzzle(puzzle + "0".repeat(81));
                assertGivens(board);
                assertEquals(puzzle, 1, solutions(board));
                int givens = Arrays.stream((int[]) board.digitCounts).sum();
                most = Math.max(most, givens);
                fewest = Math.min(fewest, givens);
            }
            // Each level's most givens must be fewer than the previous level's fewest. For
            // example, if level 1's fewest is 30, no level 2 puzzle may have more than 29. Level 1
            // is only held below 81.
            assertTrue(most < fewestBefore);
            fewestBefore = fewest;
        }
    }

    @Test
    public void visitPutsDependenciesFirstOnceAndRejectsCycles() {
        SudokuBoard graph = new SudokuBoard(4);
        // For kind 4, grid maps each node to the list of nodes it depends on.
        SimpleArrayMap<Object, Object> dependencies = (SimpleArrayMap<Object, Object>) graph.grid;
        dependencies.put("app", new ArrayList<>(List.of("ui", "data")));
        dependencies.put("ui", new ArrayList<>(List.of("data")));
        ArrayList<Object> sorted = new ArrayList<>();
        graph.visit("app", sorted, new HashSet<>());
        // data is reached from both app and ui but appears only once, before ui, and ui comes
        // before app.
        assertEquals(List.of("data", "ui", "app"), sorted);
        dependencies.put("data", new ArrayList<>(List.of("app")));
        // data now depends on app, which closes the cycle app, data, app, so a fresh visit must
        // throw.
        assertThrows(RuntimeException.class, () -> graph.visit("app", new ArrayList<>(), new HashSet<>()));
    }

    // A metadata list whose items have these ids and codepoints.
    private static r0.b_2 metadata(int[] ids, int[][] codepoints) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int[] items = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // FlatBuffers builds vectors from the back, so the codepoints are added last first in
            // order to end up in order.
            builder.startVector(4, codepoints[i].length, 4);
            for (int j = codepoints[i].length - 1; j >= 0; j--) {
                builder.addInt(codepoints[i][j]);
            }
            int vector = builder.endVector();
            // Each item is a table with 7 fields: field 0 holds the id and field 6 the codepoint
            // vector.
            builder.startTable(7);
            builder.addInt(0, ids[i], 0);
            builder.addOffset(6, vector, 0);
            items[i] = builder.endTable();
        }
        int list = builder.createVectorOfTables(items);
        builder.startTable(2);
        // Field 1 of the two-field root table holds the item list.
        builder.addOffset(1, list, 0);
        builder.finish(builder.endTable());
        return new r0.b_2(builder.dataBuffer());
    }

    @Test
    public void metadataFillsGridWithIdsAndRefusesItemWithoutCodepoints() {
        SudokuBoard board = new SudokuBoard(null, metadata(new int[] {0x1F600, 0x263A}, new int[][] {{0x1F600}, {0x263A, 0xFE0F}}));
        // The grid receives the ids as UTF-16 units: 0x1F600 becomes the pair 0xD83D 0xDE00, and
        // 0x263A is one unit, followed by a 0. The second item's 0xFE0F does not appear.
        assertArrayEquals(new char[] {0xD83D, 0xDE00, 0x263A, 0}, (char[]) board.grid);
        // An item with no codepoints is refused at construction with exactly this message.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> new SudokuBoard(null, metadata(new int[] {0x263A}, new int[][] {{}})));
        assertEquals("invalid metadata codepoint length", refused.getMessage());
    }
}
