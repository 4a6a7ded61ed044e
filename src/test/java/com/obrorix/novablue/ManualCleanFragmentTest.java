/*
 * Presses the manual-clean page's buttons with raw touch events and checks the frames the
 * connected robot receives. Forward and backward write once on ACTION_DOWN. Left and right start a
 * timer whose thread writes the turn frame; ACTION_UP or the stop button then writes the stop
 * frame, and no turn frame follows it.
 */
package com.obrorix.novablue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obrorix.novablue.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManualCleanFragmentTest {

    @Before
    public void setUp() {
        Robot.resetApp();
    }

    private static View startOnManualClean(Robot robot) {
        robot.connect();
        MainActivity main = Robot.startMain();
        main.mViewPage.setCurrentItem(2);
        Robot.idle();
        robot.forget();
        // getRootView returns the window's root, so touch can find any of the page's buttons from
        // it.
        return main.findViewById(R.id.btn_forward).getRootView();
    }

    private static void touch(View root, int id, int action) {
        // Coordinates and times are all 0; only the action varies between calls.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        root.findViewById(id).dispatchTouchEvent(event);
        event.recycle();
        Robot.idle();
    }

    /** Waits for the turn timer's thread to write the frame. */
    private static void awaitWritten(Robot robot, byte[] frame) throws InterruptedException {
        // Polls with a five-second cap because the turn frame comes from the timer's thread, which
        // idling the main looper does not drive.
        long end = SystemClock.uptimeMillis() + 5000;
        while (!Arrays.equals(frame, robot.lastWritten()) && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
        }
        assertArrayEquals(frame, robot.lastWritten());
    }

    @Test
    public void forwardBackwardHeldTurnsAndStopReachTheRobot() throws Exception {
        Robot robot = new Robot("RB3152P01", "00:11:22:33:44:01");
        View root = startOnManualClean(robot);

        touch(root, R.id.btn_forward, MotionEvent.ACTION_DOWN);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x31, 0x32), robot.lastWritten());
        assertTrue(root.findViewById(R.id.btn_forward).isSelected());
        touch(root, R.id.btn_backward, MotionEvent.ACTION_DOWN);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x32, 0x33), robot.lastWritten());

        touch(root, R.id.btn_left, MotionEvent.ACTION_DOWN);
        // After the left-turn frame, 0x33, arrives, releasing the button writes the stop frame,
        // 0x30.
        awaitWritten(robot, Robot.bytes(0xAA, 0x55, 0x02, 0x33, 0x34));
        touch(root, R.id.btn_left, MotionEvent.ACTION_UP);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x30, 0x31), robot.lastWritten());

        touch(root, R.id.btn_right, MotionEvent.ACTION_DOWN);
        awaitWritten(robot, Robot.bytes(0xAA, 0x55, 0x02, 0x34, 0x35));
        // Clearing before stop lets the check after the sleep show that no turn frame followed the
        // stop: 1.2 seconds later, the stop frame is still last.
        robot.forget();
        touch(root, R.id.btn_stop, MotionEvent.ACTION_DOWN);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x30, 0x31), robot.lastWritten());
        Thread.sleep(1200);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x02, 0x30, 0x31), robot.lastWritten());
    }

    @Test
    public void a3152RobotGetsTheShortFrames() throws Exception {
        Robot robot = new Robot("RB315201", "00:11:22:33:44:02");
        View root = startOnManualClean(robot);
        touch(root, R.id.btn_forward, MotionEvent.ACTION_DOWN);
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x31, 0x30), robot.lastWritten());
        touch(root, R.id.btn_right, MotionEvent.ACTION_DOWN);
        awaitWritten(robot, Robot.bytes(0xAA, 0x55, 0x34, 0x33));
        touch(root, R.id.btn_right, MotionEvent.ACTION_UP);
        // The checksum keeps the low byte even here: 0xAA+0x55+0x30 is 0x12F, so the short stop
        // frame ends in 0x2F.
        assertArrayEquals(Robot.bytes(0xAA, 0x55, 0x30, 0x2F), robot.lastWritten());
    }
}
