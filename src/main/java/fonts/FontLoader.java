package fonts;

import android.content.Context;
import android.graphics.Typeface;

public final class FontLoader {
    public static Typeface csmbTypeface;

    /**
     * The digits' typeface, read from the assets once and then kept in csmbTypeface.
     */
    public static Typeface load(Context context) {
        if (csmbTypeface == null) {
            csmbTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Csmb.ttf");
        }
        return csmbTypeface;
    }
}
