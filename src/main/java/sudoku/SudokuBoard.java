/*
 * Holds four untyped fields whose meaning depends on kind, which whichever constructor runs sets
 * once. With kind 5 the object is a 9x9 sudoku board. generate or loadPuzzle fill grid, editable
 * and digitCounts, markConflicts rebuilds conflicts from grid, and toString writes the
 * 162-character form that loadPuzzle reads back. With kind 4, grid maps each node to its
 * dependency list, and visit walks that map depth-first to put dependencies before the nodes that
 * need them. The other constructors fill the same fields with database helpers, per-context
 * objects behind a synchronized singleton, or tables read from font metadata; board methods cast
 * the fields and throw ClassCastException on any other kind.
 */
package sudoku;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.emoji2.text.a0_2;
import androidx.emoji2.text.x_2;
import androidx.work.impl.WorkDatabase_Impl;

import java.util.ArrayList;
import java.util.HashSet;

import generator.PuzzleGenerator;
import puzzles.PuzzleBank;
import solver.SolutionCounter;

public final class SudokuBoard {
    // Selects which role the shared fields below play.
    public final int kind;
    /**
     * For kind 5: grid[x][y] holds 0 for empty or a digit 1-9, conflicts[x][y] marks duplicates,
     * editable[x][y] is true where the player may write, and digitCounts[d - 1] counts digit d.
     */
    public Object conflicts;
    /**
     * For kind 5 these counts are only ever increased, by loadPuzzle and generate, so they start
     * from zero only on a freshly built board.
     */
    public Object digitCounts;
    /**
     * Kind 1 stores the Typeface here, kind 4 an empty HashSet and kind 2 an ArrayMap.
     */
    public Object editable;
    /**
     * Kind 4 keeps the node-to-dependencies map that visit reads; kind 1 keeps two chars per
     * metadata entry.
     */
    public Object grid;
    /**
     * Set only by getInstance under the class lock; it is a kind-0 object, so the board methods
     * must not be called on it.
     */
    public static SudokuBoard instance;

    /**
     * Builds a kind-3 object that keeps the database in digitCounts and passes the same database
     * to each of the three helpers stored in the other fields.
     */
    public SudokuBoard(WorkDatabase_Impl database) {
        this.kind = 3;
        this.digitCounts = database;
        this.grid = new u1.b_2(database, 4);
        this.conflicts = new u1.e_2(database, 1);
        this.editable = new u1.e_2(database, 2);
    }

    /**
     * Creates one shared kind-0 object on the first call; later calls return it and ignore their
     * arguments. The application context is handed to the four helpers, so the shared object keeps
     * no reference to the caller's own context.
     */
    public static synchronized SudokuBoard getInstance(Context context, x1.a_2 executor) {
        if (instance == null) {
            SudokuBoard sudokuBoard = new SudokuBoard(0);
            Context applicationContext = context.getApplicationContext();
            sudokuBoard.digitCounts = new a_2(applicationContext, executor);
            sudokuBoard.grid = new b_2(applicationContext, executor);
            sudokuBoard.conflicts = new f_2(applicationContext, executor);
            sudokuBoard.editable = new g_2(applicationContext, executor);
            instance = sudokuBoard;
        }
        return instance;
    }

    /**
     * Clears every mark, then flags each nonzero cell whose digit repeats in its row, column or
     * 3x3 box; empty cells (0) are never flagged. It works in place on the arrays in grid and
     * conflicts, so it must run after grid is filled, for example after generate or loadPuzzle.
     */
    public void markConflicts() {
        boolean[][] marks = (boolean[][]) this.conflicts;
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                marks[x][y] = false;
            }
        }
        // With line fixed, the first test compares cells across row line (x varies) and the second
        // compares cells down column line (y varies). Each pair is seen twice, as (first, second)
        // and (second, first), which only sets the same marks again. Example: grid[2][4] ==
        // grid[7][4] == 5 marks both cells of row 4.
        for (int line = 0; line < 9; line++) {
            for (int first = 0; first < 9; first++) {
                for (int second = 0; second < 9; second++) {
                    if (((int[][]) this.grid)[first][line] == ((int[][]) this.grid)[second][line] && first != second && ((int[][]) this.grid)[first][line] != 0 && ((int[][]) this.grid)[second][line] != 0) {
                        marks[first][line] = true;
                        marks[second][line] = true;
                    }
                    if (((int[][]) this.grid)[line][first] == ((int[][]) this.grid)[line][second] && first != second && ((int[][]) this.grid)[line][first] != 0 && ((int[][]) this.grid)[line][second] != 0) {
                        marks[line][first] = true;
                        marks[line][second] = true;
                    }
                }
            }
        }
        // Inside each 3x3 box, compare the cells that share neither a row nor a column.
        for (int boxY = 0; boxY < 9; boxY += 3) {
            // Pairs in the same row or column of a box were already caught by the line loop above,
            // so only the 18 pairs that differ in both are tested here.
            for (int boxX = 0; boxX < 9; boxX += 3) {
                // Each vXY names the cell at box offset X across and Y down; for example v21 is
                // grid[boxX + 2][boxY + 1].
                int v00 = ((int[][]) this.grid)[boxX][boxY];
                int lastX = boxX + 2;
                int v11 = ((int[][]) this.grid)[boxX + 1][boxY + 1];
                if (v00 == v11 && v00 != 0 && v11 != 0) {
                    marks[boxX][boxY] = true;
                    marks[boxX + 1][boxY + 1] = true;
                }
                int v21 = ((int[][]) this.grid)[lastX][boxY + 1];
                if (v00 == v21 && v00 != 0 && v21 != 0) {
                    marks[boxX][boxY] = true;
                    marks[lastX][boxY + 1] = true;
                }
                int lastY = boxY + 2;
                int v12 = ((int[][]) this.grid)[boxX + 1][lastY];
                if (v00 == v12 && v00 != 0 && v12 != 0) {
                    marks[boxX][boxY] = true;
                    marks[boxX + 1][lastY] = true;
                }
                int v22 = ((int[][]) this.grid)[lastX][lastY];
                if (v00 == v22 && v00 != 0 && v22 != 0) {
                    marks[boxX][boxY] = true;
                    marks[lastX][lastY] = true;
                }
                int v10 = ((int[][]) this.grid)[boxX + 1][boxY];
                int v01 = ((int[][]) this.grid)[boxX][boxY + 1];
                if (v10 == v01 && v10 != 0 && v01 != 0) {
                    marks[boxX + 1][boxY] = true;
                    marks[boxX][boxY + 1] = true;
                }
                if (v10 == v21 && v10 != 0 && v21 != 0) {
                    marks[boxX + 1][boxY] = true;
                    marks[lastX][boxY + 1] = true;
                }
                int v02 = ((int[][]) this.grid)[boxX][boxY + 2];
                if (v10 == v02 && v10 != 0 && v02 != 0) {
                    marks[boxX + 1][boxY] = true;
                    marks[boxX][boxY + 2] = true;
                }
                if (v10 == v22 && v10 != 0 && v22 != 0) {
                    marks[boxX + 1][boxY] = true;
                    marks[lastX][boxY + 2] = true;
                }
                int v20 = ((int[][]) this.grid)[lastX][boxY];
                if (v20 == v01 && v20 != 0 && v01 != 0) {
                    marks[boxX + 2][boxY] = true;
                    marks[boxX][boxY + 1] = true;
                }
                if (v20 == v11 && v20 != 0 && v11 != 0) {
                    marks[lastX][boxY] = true;
                    marks[boxX + 1][boxY + 1] = true;
                }
                if (v20 == v02 && v20 != 0 && v02 != 0) {
                    marks[boxX + 2][boxY] = true;
                    marks[boxX][boxY + 2] = true;
                }
                if (v20 == v12 && v20 != 0 && v12 != 0) {
                    marks[boxX + 2][boxY] = true;
                    marks[boxX + 1][boxY + 2] = true;
                }
                if (v01 == v12 && v01 != 0 && v12 != 0) {
                    marks[boxX][boxY + 1] = true;
                    marks[boxX + 1][boxY + 2] = true;
                }
                if (v01 == v22 && v01 != 0 && v22 != 0) {
                    marks[boxX][boxY + 1] = true;
                    marks[lastX][boxY + 2] = true;
                }
                if (v11 == v02 && v11 != 0 && v02 != 0) {
                    marks[boxX + 1][boxY + 1] = true;
                    marks[boxX][boxY + 2] = true;
                }
                if (v11 == v22 && v11 != 0 && v22 != 0) {
                    marks[boxX + 1][boxY + 1] = true;
                    marks[lastX][boxY + 2] = true;
                }
                if (v21 == v02 && v21 != 0 && v02 != 0) {
                    marks[lastX][boxY + 1] = true;
                    marks[boxX][boxY + 2] = true;
                }
                if (v21 == v12 && v21 != 0 && v12 != 0) {
                    marks[lastX][boxY + 1] = true;
                    marks[boxX + 1][boxY + 2] = true;
                }
            }
        }
    }

    /**
     * Appends every dependency of node to sorted before node itself, giving a dependency-first
     * order. Nodes already in sorted return at once, so a shared dependency appears only once.
     * Example: with a mapped to [b] and b to [c], visiting a yields [c, b, a].
     */
    public void visit(Object node, ArrayList sorted, HashSet visiting) {
        if (sorted.contains(node)) {
            return;
        }
        // visiting holds the nodes on the current recursion path, so meeting node there means it
        // depends on itself through some chain.
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);
        // A node with no entry in the map has no dependencies and is appended directly.
        ArrayList dependencies = (ArrayList) ((SimpleArrayMap) this.grid).get(node);
        if (dependencies != null) {
            int size = dependencies.size();
            for (int index = 0; index < size; index++) {
                visit(dependencies.get(index), sorted, visiting);
            }
        }
        // Removing before adding keeps visiting limited to the active path, so a node reached
        // again through another branch is found in sorted rather than reported as a cycle.
        visiting.remove(node);
        sorted.add(node);
    }

    /**
     * Maps a row-major cell position to its row, nine positions per row; for example, 40 falls in
     * 36-44 and gives 4. The final test only separates 63-71 (7) from the rest, so negatives and
     * values above 71 all give 8.
     */
    public static int rowIndex(int position) {
        if (position >= 0 && position <= 8) {
            return 0;
        }
        if (position >= 9 && position <= 17) {
            return 1;
        }
        if (position >= 18 && position <= 26) {
            return 2;
        }
        if (position >= 27 && position <= 35) {
            return 3;
        }
        if (position >= 36 && position <= 44) {
            return 4;
        }
        if (position >= 45 && position <= 53) {
            return 5;
        }
        if (position < 54 || position > 62) {
            return (position < 63 || position > 71) ? 8 : 7;
        }
        return 6;
    }

    /**
     * Like every grid access here, x (column) is the first index and y (row) the second.
     */
    public boolean isEmpty(int x, int y) {
        return ((int[][]) this.grid)[x][y] == 0;
    }

    /**
     * toString uses this flag to decide which digits appear in the second half of its output.
     */
    public boolean isEditable(int x, int y) {
        return ((boolean[][]) this.editable)[x][y];
    }

    public void setEditable(int x, int y, boolean value) {
        ((boolean[][]) this.editable)[x][y] = value;
    }

    /**
     * Reads the 162-character form written by toString. The first 81 characters are every cell's
     * digit, row by row; the next 81 repeat a digit only where the player entered it, else 0. A
     * cell is editable when both halves are 0 or both are nonzero; a digit paired with 0 is a
     * locked given. Example: '5' then '0' locks the cell, '5' then '5' keeps it editable. A string
     * shorter than 162 characters makes charAt throw.
     */
    public void loadPuzzle(String state) {
        int[][] cells = new int[9][9];
        int index = 0;
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                cells[x][y] = Character.getNumericValue(state.charAt(index));
                if (cells[x][y] == 0 || Character.getNumericValue(state.charAt(index + 81)) == 0) {
                    if (cells[x][y] == 0 && Character.getNumericValue(state.charAt(index + 81)) == 0) {
                        setEditable(x, y, true);
                    } else {
                        setEditable(x, y, false);
                    }
                } else {
                    setEditable(x, y, true);
                }
                if (cells[x][y] != 0) {
                    int[] counts = (int[]) this.digitCounts;
                    int digit = cells[x][y] - 1;
                    counts[digit] = counts[digit] + 1;
                }
                index++;
            }
        }
        // grid is replaced only after the loop, so a parse failure keeps the old grid, although
        // editable flags and counts already written stay changed.
        this.grid = cells;
    }

    /**
     * Level 0 builds a board with PuzzleGenerator; levels 1-4 pick a random string from the
     * matching PuzzleBank list. Each nonzero cell becomes a locked given and is added to
     * digitCounts, and each empty cell becomes editable. Any other level leaves editable and
     * counts untouched and installs an all-zero grid.
     */
    public void generate(int level) {
        String[] puzzles;
        int[] counts = (int[]) this.digitCounts;
        int[][] cells = new int[9][9];
        if (level == 0) {
            PuzzleGenerator generator = new PuzzleGenerator();
            generator.grid = new int[9][9];
            cells = generator.generate();
            // Generate again while the solver finds more than one solution.
            while (true) {
                // solutionCount is a static shared counter, so it is reset before each count; a
                // count of 0 also ends the loop, since only counts above 1 trigger a retry.
                SolutionCounter.solutionCount = 0;
                SolutionCounter.countSolutions(0, 0, cells);
                if (SolutionCounter.solutionCount <= 1) {
                    break;
                }
                cells = generator.generate();
            }
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    if (cells[x][y] != 0) {
                        setEditable(x, y, false);
                        counts[cells[x][y] - 1] = counts[cells[x][y] - 1] + 1;
                    } else {
                        setEditable(x, y, true);
                    }
                }
            }
        } else if (level == 1 || level == 2 || level == 3 || level == 4) {
            if (level == 1) {
                puzzles = PuzzleBank.levelOne;
            } else if (level == 2) {
                puzzles = PuzzleBank.levelTwo;
            } else if (level == 3) {
                puzzles = PuzzleBank.levelThree;
            } else {
                puzzles = PuzzleBank.levelFour;
            }
            // Each bank entry is read as 81 digit characters, row by row, with 0 for an empty
            // cell.
            String puzzle = puzzles[PuzzleBank.random.nextInt(puzzles.length)];
            int index = 0;
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    cells[x][y] = Character.getNumericValue(puzzle.charAt(index));
                    index++;
                    if (cells[x][y] != 0) {
                        setEditable(x, y, false);
                        counts[cells[x][y] - 1] = counts[cells[x][y] - 1] + 1;
                    } else {
                        setEditable(x, y, true);
                    }
                }
            }
        }
        // Reached for every level, so an unknown level still replaces grid with an empty 9x9
        // array.
        this.grid = cells;
    }

    /**
     * Creates the field values for kinds 2, 4 and 5. Any other kind, including the 0 used by
     * getInstance, leaves all four fields null for the caller to fill. Kind 5 allocates the empty
     * board that generate and loadPuzzle expect, with every count at 0.
     */
    public SudokuBoard(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.digitCounts = new ArrayMap<>(0);
                this.grid = new SparseArray<>();
                this.conflicts = new LongSparseArray<>();
                this.editable = new ArrayMap<>(0);
                return;
            case 4:
                this.digitCounts = new h0.c(10);
                this.grid = new SimpleArrayMap<>(0);
                this.conflicts = new ArrayList<>();
                this.editable = new HashSet<>();
                return;
            case 5:
                this.digitCounts = new int[9];
                this.grid = new int[9][9];
                this.conflicts = new boolean[9][9];
                this.editable = new boolean[9][9];
                return;
            default:
                return;
        }
    }

    /**
     * Reads entry tables from the metadata buffer. For each field read, a(n) gives an offset, and
     * 0 means the field is absent, so its length stays 0. Otherwise the int stored there is
     * followed relative to its own position, and the int found is taken as a length. Field 6 sizes
     * the entry list, and each entry supplies a codepoint from field 4 and a length from field 16.
     */
    public SudokuBoard(Typeface typeface, r0.b_2 metadata) {
        this.kind = 1;
        this.editable = typeface;
        this.digitCounts = metadata;
        this.conflicts = new x_2(1024);
        int listOffset = metadata.a(6);
        int count = 0;
        if (listOffset != 0) {
            int position = listOffset + metadata.a;
            count = metadata.b.getInt(metadata.b.getInt(position) + position);
        }
        // Two chars per entry fit any codepoint, since Character.toChars writes either one char or
        // a surrogate pair; entry i starts at index i * 2.
        this.grid = new char[count * 2];
        int lengthOffset = metadata.a(6);
        int listLength = 0;
        if (lengthOffset != 0) {
            int position = lengthOffset + metadata.a;
            listLength = metadata.b.getInt(metadata.b.getInt(position) + position);
        }
        for (int index = 0; index < listLength; index++) {
            // entry.b() is called afresh for each field read; an absent field 4 writes codepoint
            // 0.
            a0_2 entry = new a0_2(this, index);
            r0.c idItem = entry.b();
            int idOffset = idItem.a(4);
            Character.toChars(idOffset != 0 ? idItem.b.getInt(idOffset + idItem.a) : 0, (char[]) this.grid, index * 2);
            r0.c lengthItem = entry.b();
            int codepointsOffset = lengthItem.a(16);
            int codepointsLength = 0;
            if (codepointsOffset != 0) {
                int position = codepointsOffset + lengthItem.a;
                codepointsLength = lengthItem.b.getInt(lengthItem.b.getInt(position) + position);
            }
            e3.a_2.e("invalid metadata codepoint length", codepointsLength > 0);
            x_2 root = (x_2) this.conflicts;
            r0.c rangeItem = entry.b();
            int rangeOffset = rangeItem.a(16);
            int rangeLength = 0;
            if (rangeOffset != 0) {
                int position = rangeOffset + rangeItem.a;
                rangeLength = rangeItem.b.getInt(rangeItem.b.getInt(position) + position);
            }
            // Adds the entry to the root over indices 0 to rangeLength - 1, where rangeLength is
            // the same field-16 length that the check above requires to be positive.
            root.a(entry, 0, rangeLength - 1);
        }
    }

    /**
     * For kind 5, returns 162 digits: the 81 cell values row by row, then 81 more that repeat only
     * editable nonzero cells and write 0 for givens and blanks. Example: a given 7 yields '7' then
     * '0', while a player's 7 yields '7' then '7'. Other kinds fall back to Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 5: {
                String values = "";
                String entered = "";
                for (int y = 0; y < 9; y++) {
                    for (int x = 0; x < 9; x++) {
                        values = values + ((int[][]) this.grid)[x][y];
                        if (((int[][]) this.grid)[x][y] <= 0 || !isEditable(x, y)) {
                            entered = entered + "0";
                        } else {
                            entered = entered + ((int[][]) this.grid)[x][y];
                        }
                    }
                }
                return values + entered;
            }
            default:
                return super.toString();
        }
    }
}
