// Stand-in for a class of the work library, made on its database, that the app's build merged in
// and renamed.
package u1;

import androidx.work.impl.WorkDatabase_Impl;

public class b_2 {
    public final WorkDatabase_Impl database;
    public final int type;

    public b_2(WorkDatabase_Impl database, int type) {
        this.database = database;
        this.type = type;
    }
}
