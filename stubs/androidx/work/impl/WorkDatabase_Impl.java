// Stand-in for the work database that the app's build merged in; SudokuBoard's kind 3 only keeps it.
package androidx.work.impl;

public class WorkDatabase_Impl {
}
