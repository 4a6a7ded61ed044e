/*
 * Robolectric tests for SelectModelActivity covering three things. The first is the first-run
 * policy dialog, whose answer is kept under "first_running" in the "spffile" shared preferences.
 * The second is the fine-location permission request with code 100. The third is the two model
 * buttons. Each button writes the same number to the "project_name" extra and to SensorConfig.mode
 * (1 for 3152, 2 for 3152P). MainActivity, built from that intent, then hides or shows the pH and
 * temperature layouts.
 */
package com.obrorix.novablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.obrorix.novablue.activities.MainActivity;
import com.obrorix.novablue.activities.SelectModelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.SensorConfig;

@RunWith(RobolectricTestRunner.class)
public class SelectModelActivityTest {

    @Before
    public void setUp() {
        // Shared state such as SensorConfig.mode would otherwise carry over from one test to the
        // next.
        Robot.resetApp();
    }

    private static SelectModelActivity start() {
        return Robolectric.buildActivity(SelectModelActivity.class).setup().get();
    }

    @Test
    public void acceptingThePolicyStoresItAndAsksForLocation() {
        SelectModelActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The Yes button lives in the dialog's own window, so it is looked up there rather than in
        // the activity's views.
        dialog.getWindow().findViewById(R.id.id_policy_yes).performClick();

        assertFalse(dialog.isShowing());
        // The read passes true as its default, so a false result proves the activity actually
        // wrote the key.
        assertFalse(activity.getSharedPreferences("spffile", Context.MODE_PRIVATE).getBoolean("first_running", true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void decliningThePolicyClosesTheScreen() {
        SelectModelActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.id_policy_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartsSkipTheDialogAndARefusalShowsAToast() {
        // commit() writes synchronously, so the flag is already stored when the activity is
        // created on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("spffile", Context.MODE_PRIVATE)
                .edit().putBoolean("first_running", false).commit();
        SelectModelActivity activity = start();
        // A null latest dialog shows that no dialog was created at all during this start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The permission request is made even when the dialog is skipped; the test answers it by
        // hand with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void model3152OpensTheMainScreenWithoutPhAndTemperature() {
        SelectModelActivity activity = start();
        activity.findViewById(R.id.pjt3152).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of passing by chance.
        assertEquals(1, next.getIntExtra("project_name", 0));
        assertEquals(1, SensorConfig.getInstance().mode);

        // Building MainActivity from the captured intent hands it the same "project_name" extra
        // that the button set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs any work MainActivity posted during setup before the layouts are checked.
        Robot.idle();
        assertEquals(View.GONE, main.findViewById(R.id.id_ph_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.id_temperature_layout).getVisibility());
        // The battery layout stays visible for model 3152 even though the pH and temperature
        // layouts are hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_battery_layout).getVisibility());
    }

    @Test
    public void model3152POpensTheMainScreenWithEverySensor() {
        SelectModelActivity activity = start();
        activity.findViewById(R.id.pjt3152p).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The 3152P button maps to 2, and with that value MainActivity keeps both sensor layouts
        // visible.
        assertEquals(2, next.getIntExtra("project_name", 0));
        assertEquals(2, SensorConfig.getInstance().mode);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Robot.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_ph_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_temperature_layout).getVisibility());
    }
}
