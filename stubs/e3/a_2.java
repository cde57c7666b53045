// Stand-in for a preconditions helper that the app's build merged in and renamed.
package e3;

public class a_2 {
    public static void e(String message, boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }
}
