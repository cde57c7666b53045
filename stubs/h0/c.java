// Stand-in for a pool class that the app's build merged in and renamed; only made.
package h0;

public class c {
    public c(int size) {
    }
}
