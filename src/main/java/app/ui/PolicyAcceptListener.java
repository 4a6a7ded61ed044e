/*
 * Click handler built with the activity and its policy dialog. onClick reaches into the activity's
 * prefs, firstRunKey and requestBluetoothPermissions, so these must be set up before the dialog
 * shows.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.obrorix.novablue.activities.SelectModelActivity;

/**
 * Accepting the policy: later starts skip the dialog, and the permissions are asked for.
 */
public class PolicyAcceptListener implements View.OnClickListener {

    public SelectModelActivity activity;
    public AlertDialog dialog;

    public PolicyAcceptListener(SelectModelActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a check made right afterwards already sees false.
        activity.prefs.edit().putBoolean(activity.firstRunKey, false).apply();
        dialog.dismiss();
        activity.requestBluetoothPermissions();
    }
}
