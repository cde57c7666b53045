// Stand-in for the task executor type of the work library that the app's build merged in and renamed.
package x1;

public interface a_2 {
}
