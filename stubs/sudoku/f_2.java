// Stand-in for a constraint tracker of the work library that the app's build merged in and renamed.
package sudoku;

import android.content.Context;

public class f_2 {
    public final Context context;
    public final x1.a_2 executor;

    public f_2(Context context, x1.a_2 executor) {
        this.context = context;
        this.executor = executor;
    }
}
