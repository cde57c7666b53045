// Stand-in for the map of a dependency graph that the app's build merged in and renamed: a node to
// the list of its dependencies.
package l;

import java.util.HashMap;

public class k_2 extends HashMap<Object, Object> {
    public k_2(int capacity) {
        super(capacity);
    }
}
