// Stand-in for the emoji metadata list that the app's build merged in and renamed: the root table of
// a FlatBuffers buffer.
package r0;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class b_2 extends c {
    public b_2(ByteBuffer buffer) {
        this.b = buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.a = buffer.position() + buffer.getInt(buffer.position());
    }
}
