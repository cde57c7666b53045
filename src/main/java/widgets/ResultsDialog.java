package widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title bar that shows layout on the drawable background.
 */
public final class ResultsDialog extends Dialog {
    public ResultsDialog(Context context, int layout, int background) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().setBackgroundDrawableResource(background);
    }
}
