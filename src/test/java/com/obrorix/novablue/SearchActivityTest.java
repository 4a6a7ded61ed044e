/*
 * Robolectric tests that drive SearchActivity with simulated Robot peripherals and check four
 * things: the device list, the scan timeout and refresh, the connection-state label, and how the
 * advertised name sets SensorConfig's model3152P flag. ControllerModel and SensorConfig are
 * singletons that outlive each test, so their state is shared across tests. Robot.resetApp() is
 * therefore called before every test, and again inside a test whenever a second connection needs a
 * fresh start.
 */
package com.obrorix.novablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrorix.novablue.activities.MainActivity;
import com.obrorix.novablue.activities.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ble.ControllerModel;
import app.common.SensorConfig;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        // Without this reset, a scan, connection or flag left by an earlier test would leak into
        // the next one.
        Robot.resetApp();
    }

    /**
     * Reads the text the activity shows in its connection-state TextView; tests compare it with
     * "Disconnected", "Connecting…" and "Connected".
     */
    private static String label(SearchActivity search) {
        return ((TextView) search.findViewById(R.id.connectionState)).getText().toString();
    }

    @Test
    public void scanListsEachDeviceOnceAndRefreshRescansAfterTheTimeout() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Robot first = new Robot("RB3152P01", "00:11:22:33:44:01");
        Robot second = new Robot("RB315201", "00:11:22:33:44:02");
        first.advertise();
        second.advertise();
        // The first robot advertises twice, so an item count of 2 proves a repeat advertisement
        // from a known address adds no second row.
        first.advertise();
        assertEquals(2, search.adapter.getItemCount());
        // Row 1 holds the second robot, which matches the order in which the devices were first
        // seen.
        View row = Robot.row(search, 1);
        assertEquals("RB315201", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("00:11:22:33:44:02", ((TextView) row.findViewById(R.id.tv_device_address)).getText().toString());

        BluetoothAdapter adapter = ControllerModel.getInstance().sender.adapter;
        // Advancing the main looper by ten seconds lets the scan's posted timeout run; an empty
        // list of LE scan callbacks afterwards shows the scan was stopped.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Refresh must both empty the list (count 0) and register exactly one new scan callback,
        // not stack a second one.
        search.refreshBtn.performClick();
        Robot.idle();
        assertEquals(0, search.adapter.getItemCount());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void tappingARowConnectsAndTheNameSetsThe3152PFlag() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("Disconnected", label(search));
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        robot.advertise();
        Robot.tapRow(search, 0);
        // The label changes as soon as the row is tapped, before the robot accepts the connection.
        assertEquals("Connecting…", label(search));
        // "RB3152P01" contains "3152P", so the flag is already set by the time of the tap.
        assertTrue(SensorConfig.getInstance().model3152P);

        robot.acceptConnection();
        assertEquals("Connected", label(search));
        assertEquals(ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED,
                ControllerModel.getInstance().connectionState);
    }

    @Test
    public void aNameWithout3152POrTooShortClearsTheFlag() {
        // The flag is forced to true first, so a false result proves that connecting cleared it,
        // not that it simply kept its default.
        SensorConfig.getInstance().model3152P = true;
        new Robot("RB315201", "00:11:22:33:44:02").connect();
        assertFalse(SensorConfig.getInstance().model3152P);

        // Resetting between the two cases stops the first connection from affecting the second.
        Robot.resetApp();
        SensorConfig.getInstance().model3152P = true;
        // "RB31" has only four characters, which is too short to hold "3152P", so the flag is
        // cleared here too.
        new Robot("RB31", "00:11:22:33:44:03").connect();
        assertFalse(SensorConfig.getInstance().model3152P);
    }

    @Test
    public void backStopsTheScanAndReturnsToTheMainScreen() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.backBtn.performClick();
        Robot.idle();
        assertTrue(search.isFinishing());
        // Leaving the screen must also turn off the sender's scanning flag, not only finish the
        // activity and start MainActivity.
        assertFalse(ControllerModel.getInstance().sender.scanning);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
