// Stand-in for a collection class that the app's build merged in and renamed; only made.
package l;

public class h_2 {
}
