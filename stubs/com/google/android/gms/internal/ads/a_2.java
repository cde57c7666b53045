// Stand-in for a string helper that the app's build merged into an ads library's package and renamed.
package com.google.android.gms.internal.ads;

public class a_2 {
    public static String h(String first, String second) {
        return first + second;
    }
}
