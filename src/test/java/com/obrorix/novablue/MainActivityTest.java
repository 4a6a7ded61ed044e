/*
 * Exercises MainActivity's page switching, search button, menu entries and double back press.
 * Pages and bottom-navigation items must stay in step whichever side moves, and updateHandler
 * exists only while page 1 is current. The menu has five entries, or four, without calibrate, when
 * SensorConfig.mode is 1.
 */
package com.obrorix.novablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obrorix.novablue.activities.CalibrateActivity;
import com.obrorix.novablue.activities.MainActivity;
import com.obrorix.novablue.activities.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.common.SensorConfig;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Robot.resetApp();
    }

    @Test
    public void navigationAndPagesStayInStepAndOnlyTheDashboardPolls() {
        MainActivity main = Robot.startMain();
        Menu items = main.mBottomNavigationView.getMenu();
        // The activity opens on page 1. updateHandler being set there and null on page 2 is how
        // the test sees polling start and stop.
        assertEquals(1, main.mViewPage.getCurrentItem());
        assertTrue(items.getItem(1).isChecked());
        assertNotNull(main.updateHandler);

        main.mBottomNavigationView.setSelectedItemId(R.id.navigation_manualclean);
        Robot.idle();
        assertEquals(2, main.mViewPage.getCurrentItem());
        assertTrue(items.getItem(2).isChecked());
        assertNull(main.updateHandler);

        // Moving the pager rather than the menu must still move the check mark.
        main.mViewPage.setCurrentItem(0);
        Robot.idle();
        assertTrue(items.getItem(0).isChecked());
        assertFalse(items.getItem(2).isChecked());
        main.mViewPage.setCurrentItem(1);
        assertNotNull(main.updateHandler);
    }

    @Test
    public void searchButtonOpensTheSearchScreenAndBackTheLabelFollowsTheRobot() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Robot.idle();
        main.searchBtn.performClick();
        Robot.idle();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The activity is stopped while the robot connects through its own SearchActivity, which
        // finish then closes. restart and resume must pick up the new connection for the label to
        // follow the later drop.
        controller.pause().stop();
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        robot.connect().finish();
        controller.restart().resume();
        Robot.idle();
        shadowOf(robot.gatt).notifyDisconnection(robot.device.getAddress());
        Robot.idle();
        assertEquals("Disconnected", ((TextView) main.findViewById(R.id.connectionState)).getText().toString());
    }

    private static PopupMenu openMenu(MainActivity main) {
        main.languageBtn.performClick();
        Robot.idle();
        // Robolectric's shadow keeps the last PopupMenu shown, which is the one this press opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int id) {
        // Calls the popup's item listener directly with the real menu item, without showing or
        // clicking anything.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void everyMenuEntryDoesItsJob() {
        MainActivity main = Robot.startMain();
        PopupMenu popup = openMenu(main);
        assertEquals(5, popup.getMenu().size());

        choose(popup, R.id.menu_calibrate);
        assertEquals(CalibrateActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        choose(popup, R.id.menu_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate and about each start an ACTION_VIEW intent; only the rate intent's target address
        // prefix is checked.
        assertTrue(rate.getData().toString().startsWith("https://play.google.com/"));
        choose(popup, R.id.menu_about);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        choose(popup, R.id.menu_privacy);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = policy.getWindow().findViewById(R.id.id_dialog_text);
        assertTrue(text.getText().toString().startsWith("Privacy policy"));
        // The privacy dialog uses the ids id_dialog_text and id_policy_yes; here, pressing yes
        // only has to close it.
        policy.getWindow().findViewById(R.id.id_policy_yes).performClick();
        assertFalse(policy.isShowing());

        choose(popup, R.id.menu_version);
        assertEquals("1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void the3152MenuHasNoCalibrateEntry() {
        // mode is set before the activity starts, so the menu is built without the calibrate entry
        // while the version entry still works.
        SensorConfig.getInstance().mode = 1;
        PopupMenu popup = openMenu(Robot.startMain());
        assertEquals(4, popup.getMenu().size());
        assertNull(popup.getMenu().findItem(R.id.menu_calibrate));
        choose(popup, R.id.menu_version);
        assertEquals("1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsLeaveTheApp() {
        MainActivity main = Robot.startMain();
        main.onBackPressed();
        // The first press only shows the toast and keeps the activity open.
        assertEquals(main.getString(R.string.backButtonString), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // A SecurityManager that allows everything except process exit turns System.exit into an
        // exception. The test then survives to check status 0 and that the activity was also
        // finishing.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the app did not end its process");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so that a failed assertion does not leave exit blocked for later
            // tests.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }
}
