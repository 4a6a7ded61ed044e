/*
 * Click handler for the dialog's decline button. It dismisses the dialog, then passes the activity
 * to SelectModelActivity's static closeActivity, leaving the first-run flag untouched.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.obrorix.novablue.activities.SelectModelActivity;

/**
 * Declining the policy closes the screen.
 */
public class PolicyDeclineListener implements View.OnClickListener {

    public SelectModelActivity activity;
    public AlertDialog dialog;

    public PolicyDeclineListener(SelectModelActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        SelectModelActivity.closeActivity(activity);
    }
}
