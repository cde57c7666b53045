// Stand-in for a FlatBuffers table of the emoji metadata that the app's build merged in and renamed.
package r0;

import java.nio.ByteBuffer;

public class c {
    // The table's position in b.
    public int a;
    public ByteBuffer b;

    /**
     * The offset from the table of the field whose vtable entry is at vtableOffset, or 0 where the
     * table lacks the field.
     */
    public int a(int vtableOffset) {
        int vtable = this.a - this.b.getInt(this.a);
        return vtableOffset < this.b.getShort(vtable) ? this.b.getShort(vtable + vtableOffset) : 0;
    }
}
