/*
 * Checks the dashboard, MainActivity's start page, for both robot models. On start, the app writes
 * three requests; reply frames answer them, and the page must show each value with a comma and
 * blank every value when the link drops.
 */
package com.obrorix.novablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obrorix.novablue.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ble.ControllerModel;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @Before
    public void setUp() {
        Robot.resetApp();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean wrote(Robot robot, int... frame) {
        // Takes the same lock as Robot's write callback, which fills written and can run off the
        // test thread.
        synchronized (robot.written) {
            return robot.written.stream().anyMatch(w -> Arrays.equals(w, Robot.bytes(frame)));
        }
    }

    /** pH 7.4, 25.3 ℃ and conductivity 85, in the same digits for both models. */
    private static void repliesShow(Robot robot, MainActivity main) {
        robot.reply(Robot.withSum(0xAA, 0x55, 0x04, 0x43, 7, 4));
        robot.reply(Robot.withSum(0xAA, 0x55, 0x06, 0x42, 0, 2, 5, 3));
        robot.reply(Robot.withSum(0xAA, 0x55, 0x05, 0x44, 0, 8, 5));
        // Ten seconds of main-looper time run any delayed posts, so the page text has caught up
        // with the model before it is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("7,4", text(main, R.id.tv_ph_value));
        assertEquals("25,3", text(main, R.id.tv_temperature_value));
        // The conductivity value is shown in tv_battery_value with a percent sign.
        assertEquals("85 %", text(main, R.id.tv_battery_value));
    }

    @Test
    public void a3152PRobotsReadingsShowWithACommaAndGoBlankOnDisconnect() {
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        robot.connect();
        MainActivity main = Robot.startMain();
        // wrote searches every write, not only the last, so the order of the three start-up
        // requests does not matter to the test.
        assertTrue(wrote(robot, 0xAA, 0x55, 0x02, 0x43, 0x44));
        assertTrue(wrote(robot, 0xAA, 0x55, 0x02, 0x42, 0x43));
        assertTrue(wrote(robot, 0xAA, 0x55, 0x02, 0x44, 0x45));

        repliesShow(robot, main);

        // notifyDisconnection drives the app's connection-state callback as a dropped link would.
        shadowOf(robot.gatt).notifyDisconnection(robot.device.getAddress());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("", text(main, R.id.tv_ph_value));
        assertEquals("", text(main, R.id.tv_temperature_value));
        assertEquals("", text(main, R.id.tv_battery_value));
    }

    @Test
    public void a3152RobotsReadingsShowAndBadRepliesChangeNothing() {
        Robot robot = new Robot("RB315201", "00:11:22:33:44:02");
        robot.connect();
        MainActivity main = Robot.startMain();
        // The 3152 requests drop the 0x02 byte and keep the checksum rule: 0xAA+0x55+0x43 is
        // 0x142, hence 0x42.
        assertTrue(wrote(robot, 0xAA, 0x55, 0x43, 0x42));
        assertTrue(wrote(robot, 0xAA, 0x55, 0x42, 0x41));
        assertTrue(wrote(robot, 0xAA, 0x55, 0x44, 0x43));

        repliesShow(robot, main);

        ControllerModel model = ControllerModel.getInstance();
        // Three bad frames in turn: the first ends in 0x00 where the sum gives 0x4E, the second
        // has 0x54 as its second byte, and the third has 0x05 in place of 0x04. None of them may
        // move the pH off 7.4.
        robot.reply(0xAA, 0x55, 0x04, 0x43, 8, 0, 0x00);
        robot.reply(Robot.withSum(0xAA, 0x54, 0x04, 0x43, 8, 0));
        robot.reply(Robot.withSum(0xAA, 0x55, 0x05, 0x43, 8, 0));
        assertEquals(7.4f, model.phValue, 0.001f);
        // A frame that passes the checks can still read as negative: this one must leave
        // temperatureValue at -5.0.
        robot.reply(Robot.withSum(0xAA, 0x55, 0x06, 0x42, 1, 0, 5, 0));
        assertEquals(-5.0f, model.temperatureValue, 0.001f);
    }
}
