package history;

import java.util.ArrayList;

/**
 * A list of moves: positions and values hold one Integer per move, and size counts the moves.
 */
public final class MoveHistory {
    public Object positions = new ArrayList<Integer>();
    public Object values = new ArrayList<Integer>();
    public int size;

    @SuppressWarnings("unchecked")
    public void push(int position, int value) {
        ((ArrayList<Integer>) this.positions).add(position);
        ((ArrayList<Integer>) this.values).add(value);
        this.size++;
    }
}
