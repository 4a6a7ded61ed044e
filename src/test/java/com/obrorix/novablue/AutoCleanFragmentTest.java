/*
 * Drives MainActivity's auto-clean page, page 0, against a Robot peer. A test picks a mode in the
 * MyRadioGroup, presses the start button, and checks the frame written, the button text, and the
 * flags on the shared ControllerModel. setUp resets the app first because that model is a
 * singleton that outlives each activity.
 */
package com.obrorix.novablue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import com.obrorix.novablue.activities.MainActivity;
import com.obrorix.novablue.ui.MyRadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ble.ControllerModel;

@RunWith(RobolectricTestRunner.class)
public class AutoCleanFragmentTest {

    @Before
    public void setUp() {
        Robot.resetApp();
    }

    private static MainActivity startOnAutoClean(ActivityController<MainActivity> controller) {
        // setup runs the activity through create, start and resume; idling afterwards lets the
        // page switch settle before views are looked up.
        MainActivity main = controller.setup().get();
        main.mViewPage.setCurrentItem(0);
        Robot.idle();
        return main;
    }

    @Test
    public void startSendsTheChosenModeAndASecondPressStops() {
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        robot.connect();
        MainActivity main = startOnAutoClean(Robolectric.buildActivity(MainActivity.class));
        MyRadioGroup modes = main.findViewById(R.id.rg_autoCleanMode);
        Button start = main.findViewById(R.id.btn_autoclean);

        modes.check(R.id.btn_auto_mode_state_2);
        Robot.click(start);
        // Each frame ends in the checksum that withSum computes: 0xAA+0x55+0x02+0x36 is 0x137, and
        // its low byte is the final 0x37.
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x36, 0x37), robot.lastWritten());
        assertEquals("Stop", start.getText().toString());
        assertTrue(ControllerModel.getInstance().autoModeEnabled);

        // The same button toggles. The 0x30 frame it writes here is the stop frame that the manual
        // page's stop button also sends.
        Robot.click(start);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x30, 0x31), robot.lastWritten());
        assertEquals("Start", start.getText().toString());
        assertFalse(ControllerModel.getInstance().autoModeEnabled);

        modes.check(R.id.btn_auto_mode_state_4);
        Robot.click(start);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x35, 0x36), robot.lastWritten());

        // The reply goes through the app's own GATT callback, and a frame with 1 after 0x45 must
        // leave the model at AUTO_CLEAN_MODE_POLL_WALL.
        robot.reply(Robot.withSum(0xAA, 0x55, 0x03, 0x45, 1));
        assertEquals(ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POLL_WALL, ControllerModel.getInstance().autoCleanMode);
    }

    @Test
    public void a3152RobotGetsTheShortFrame() {
        Robot robot = new Robot("RB315201", "00:11:22:33:44:02");
        robot.connect();
        MainActivity main = startOnAutoClean(Robolectric.buildActivity(MainActivity.class));
        ((MyRadioGroup) main.findViewById(R.id.rg_autoCleanMode)).check(R.id.btn_auto_mode_state_1);
        Robot.click(main.findViewById(R.id.btn_autoclean));
        // The short form drops the 0x02 byte of the long frame but keeps the checksum rule:
        // 0xAA+0x55+0x39 is 0x138, hence 0x38.
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x39, 0x38), robot.lastWritten());
    }

    @Test
    public void theChoiceIsKeptOnPauseRestoredOnResumeAndSavedOnLeaving() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = startOnAutoClean(controller);
        MyRadioGroup modes = main.findViewById(R.id.rg_autoCleanMode);
        modes.check(R.id.btn_auto_mode_state_3);
        controller.pause();
        // The group is changed while the activity is paused; resume must put state 3 back, so the
        // page restores the choice it held rather than whatever the group shows.
        modes.check(R.id.btn_auto_mode_state_1);
        controller.resume();
        assertEquals(R.id.btn_auto_mode_state_3, modes.getCheckedRadioButtonId());

        // Stopping is what saves the choice to UserSettings, under the name of the enum constant
        // rather than the button id.
        controller.pause().stop();
        assertEquals("AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL", main.getSharedPreferences("UserSettings",
                Context.MODE_PRIVATE).getString("AUTO_MODE_STATE_KEY", null));
    }
}
