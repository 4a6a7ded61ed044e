/*
 * Tests CalibrateActivity against a connected Robot of each model. On the 3152P, a calibration
 * frame is checked while its timer is pending; once the robot echoes it, the app clears the timer
 * and sends the follow-up frames. On the 3152, the offset is kept in the calib_file preferences
 * and nothing is written.
 */
package com.obrorix.novablue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.obrorix.novablue.activities.CalibrateActivity;
import com.obrorix.novablue.activities.MainActivity;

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
public class CalibrateActivityTest {

    @Before
    public void setUp() {
        Robot.resetApp();
    }

    private static CalibrateActivity open(Robot robot) {
        robot.connect();
        CalibrateActivity calibrate = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        // Frames from connecting and from the screen's start are cleared, so each test checks only
        // the frames it causes.
        robot.forget();
        return calibrate;
    }

    private static void calibrateTemperature(CalibrateActivity calibrate, String value) {
        ((EditText) calibrate.findViewById(R.id.et_temperature_cab)).setText(value);
        Robot.click(calibrate.findViewById(R.id.calib_bt_temperature));
    }

    @Test
    public void emptyOrNonNumericInputOnlyShowsTheHintAndBackReturnsToTheMainScreen() {
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        CalibrateActivity calibrate = open(robot);
        calibrateTemperature(calibrate, "");
        EditText input = calibrate.findViewById(R.id.et_temperature_cab);
        assertEquals(calibrate.getString(R.string.calib_no_empty), input.getHint().toString());
        // A lone point is not a number either. The null that follows covers both entries, since
        // nothing was written after open cleared the list.
        calibrateTemperature(calibrate, ".");
        assertNull(robot.lastWritten());

        // getNextStartedActivity returns the intent that Robolectric recorded, without starting
        // the screen.
        Robot.click(calibrate.findViewById(R.id.id_calib_tv_back));
        assertEquals(MainActivity.class.getName(),
                shadowOf(calibrate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a3152PTemperatureOffsetIsSentUntilTheRobotAcknowledges() {
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        CalibrateActivity calibrate = open(robot);
        ControllerModel model = ControllerModel.getInstance();

        calibrateTemperature(calibrate, "26.5");
        // This frame stays the last write, and temperatureTimer stays set, until the robot
        // answers.
        assertArrayEquals(Robot.bytes(Robot.withSum(0xAA, 0x55, 0x05, 0x49, 0x81, 0x00, 15)), robot.lastWritten());
        assertNotNull(model.temperatureTimer);

        // Taking the count before the reply lets written.get(sent) pick the first frame that the
        // acknowledgement causes.
        int sent = robot.written.size();
        // Echoing the 0x49, 0x81 pair makes the app clear the timer, set temperatureCalibrated,
        // send the 0x4A form of the same frame, and last send the 0x42 request, which is also one
        // of the dashboard's start-up writes.
        robot.reply(Robot.withSum(0xAA, 0x55, 0x03, 0x49, 0x81));
        assertNull(model.temperatureTimer);
        assertTrue(model.temperatureCalibrated);
        assertArrayEquals(Robot.bytes(Robot.withSum(0xAA, 0x55, 0x05, 0x4A, 0x81, 0x00, 15)), robot.written.get(sent));
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x42, 0x43), robot.lastWritten());

        robot.forget();
        // A second entry starts a new cycle even though temperatureCalibrated is already true.
        calibrateTemperature(calibrate, "24");
        assertArrayEquals(Robot.bytes(Robot.withSum(0xAA, 0x55, 0x05, 0x49, 0x81, 0x80, 10)), robot.lastWritten());
    }

    @Test
    public void a3152PPhCalibrationIsSentUntilTheRobotAcknowledges() {
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        CalibrateActivity calibrate = open(robot);
        ControllerModel model = ControllerModel.getInstance();

        // The reply sets the pH to 7.2 first, so the text checked at the end comes from the robot
        // and not from the reset value of 7.0.
        robot.reply(Robot.withSum(0xAA, 0x55, 0x04, 0x43, 7, 2));
        Robot.click(calibrate.findViewById(R.id.calib_bt_ph));
        // Unlike the temperature frame, the pH frame carries no bytes after 0x49, 0x41 apart from
        // the checksum.
        assertArrayEquals(Robot.bytes(Robot.withSum(0xAA, 0x55, 0x03, 0x49, 0x41)), robot.lastWritten());
        assertNotNull(model.phTimer);

        int sent = robot.written.size();
        robot.reply(Robot.withSum(0xAA, 0x55, 0x03, 0x49, 0x41));
        assertNull(model.phTimer);
        assertTrue(model.phCalibrated);
        assertArrayEquals(Robot.bytes(Robot.withSum(0xAA, 0x55, 0x03, 0x4A, 0x41)), robot.written.get(sent));
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x43, 0x44), robot.lastWritten());
        // After three seconds of main-looper time, the text shows 7,2, the comma form that
        // ActivityHandler's pH case writes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("7,2", ((TextView) calibrate.findViewById(R.id.ph_tv_calib)).getText().toString());
    }

    @Test
    public void a3152StoresTheOffsetShowsItAddedAndTheMainScreenReloadsIt() {
        Robot robot = new Robot("RB315201", "00:11:22:33:44:02");
        CalibrateActivity calibrate = open(robot);
        // The reading comes in before the entry: 25.0 entered against it must store 0.7.
        robot.reply(Robot.withSum(0xAA, 0x55, 0x06, 0x42, 0, 2, 4, 3));

        calibrateTemperature(calibrate, "25.0");
        // After a second of looper time, still nothing has been written, because a 3152
        // calibration stays in the app's preferences.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(robot.lastWritten());
        assertEquals(0.7f, calibrate.getSharedPreferences("calib_file", Context.MODE_PRIVATE)
                .getFloat("temperature", 0), 0.0001f);
        // The robot's reading plus the stored 0.7, summed through ActivityHandler's decimal path,
        // gives 25,0 ℃.
        assertEquals("25,0 ℃", ((TextView) calibrate.findViewById(R.id.tv_temperature_current)).getText().toString());

        // The offset is zeroed first, so the 0.7 read back after MainActivity starts can only come
        // from calib_file.
        SensorConfig.getInstance().offset = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0.7f, SensorConfig.getInstance().offset, 0.0001f);
    }
}
