// Stand-in for an emoji metadata entry that the app's build merged in and renamed: item index of the
// metadata list that repo holds.
package androidx.emoji2.text;

import sudoku.SudokuBoard;

public class a0_2 {
    public final SudokuBoard repo;
    public final int index;

    public a0_2(SudokuBoard repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    // The item table, found through the vector of tables in field 6 (vtable offset) of the list.
    public r0.c b() {
        r0.b_2 list = (r0.b_2) this.repo.digitCounts;
        int field = list.a + list.a(6);
        int element = field + list.b.getInt(field) + 4 + this.index * 4;
        r0.c item = new r0.c();
        item.b = list.b;
        item.a = element + list.b.getInt(element);
        return item;
    }
}
