package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import dialogs.ResultsDialogData;
import game.GameController;

/**
 * The buttons of the congratulations dialog: 0 starts a new game, 1 opens the app's page in the
 * store.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final ResultsDialogData data;
    private final int which;

    public DialogClickListener(ResultsDialogData data, int which) {
        this.data = data;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if (this.which == 0) {
            new GameController(this.data).newGame();
        } else {
            this.data.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.data.context.getPackageName())));
        }
    }
}
