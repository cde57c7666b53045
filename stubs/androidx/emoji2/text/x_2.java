// Stand-in for a node of the emoji codepoint trie that the app's build merged in and renamed.
package androidx.emoji2.text;

import java.util.HashMap;

public class x_2 {
    public final HashMap<Integer, x_2> children;
    public a0_2 entry;

    public x_2(int capacity) {
        this.children = new HashMap<>(capacity);
    }

    /**
     * Files entry under its codepoints start to end, one level of the trie for each; the codepoints
     * are the int vector in field 16 (vtable offset) of the entry's item.
     */
    public void a(a0_2 entry, int start, int end) {
        r0.c item = entry.b();
        int field = item.a + item.a(16);
        int codepoint = item.b.getInt(field + item.b.getInt(field) + 4 + start * 4);
        x_2 child = this.children.computeIfAbsent(codepoint, key -> new x_2(1));
        if (end > start) {
            child.a(entry, start + 1, end);
        } else {
            child.entry = entry;
        }
    }
}
