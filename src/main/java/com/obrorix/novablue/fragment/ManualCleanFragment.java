/*
 * Drives the robot by hand from five image buttons, reacting to raw touch events rather than
 * clicks. Forward and backward each send one movement command on finger down, with a frame layout
 * chosen by SensorConfig.model3152P, and clear autoModeEnabled on the shared ControllerModel. Left
 * and right start a repeating turn task on the moveTimer field while held; release or cancel stops
 * that timer and calls stopCleaning. Stop cancels any running turn and calls stopCleaning.
 */
package com.obrorix.novablue.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ble.ControllerModel;
import app.common.SensorConfig;
import app.pool.robot.task.TurnLeftTask;
import app.pool.robot.task.TurnRightTask;

import com.obrorix.novablue.R;

import java.util.Timer;

public class ManualCleanFragment extends Fragment {
    /**
     * One timer is shared by left and right, and null means no turn is repeating. While one
     * direction's timer runs, pressing the other direction starts nothing new.
     */
    public Timer moveTimer;
    public Unbinder unbinder;
    public ImageButton mForwardBtn;
    public ImageButton mBackwardBtn;
    public ImageButton mLeftBtn;
    public ImageButton mRightBtn;
    public ImageButton mStopBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manualclean, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        final ControllerModel controllerModel = ControllerModel.SingletonHolder.INSTANCE;
        mForwardBtn.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                        mForwardBtn.setSelected(true);
                        mBackwardBtn.setSelected(false);
                        Log.d("ControllerModel_xxl", "moveForward()");
                        // The frames follow the same two layouts as AutoCleanFragment: five bytes
                        // with 0x02 third under model3152P, four bytes otherwise.
                        if (SensorConfig.getInstance().model3152P) {
                            if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                                byte[] command = {(byte) 0xAA, 0x55, 0x02, 0x31, 0x32};
                                controllerModel.sender.writeData(command, ControllerModel.SERVICE_UUID, ControllerModel.WRITE_CHARACTERISTIC_UUID);
                                // Clearing the flag makes AutoCleanFragment.onResume show its
                                // start button unselected.
                                controllerModel.autoModeEnabled = false;
                            }
                        } else {

                            if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                                byte[] command = {(byte) 0xAA, 0x55, 0x31, 0x30};
                                controllerModel.sender.writeData(command, ControllerModel.SERVICE_UUID, ControllerModel.WRITE_CHARACTERISTIC_UUID);
                                controllerModel.autoModeEnabled = false;
                            }
                        }
                    }
                    // Only ACTION_DOWN sends anything; lifting the finger sends no command, so the
                    // robot gets nothing new until another button is pressed.
                    break;
                default:
                    break;
            }

            // Passing the event on to the button's own onTouchEvent keeps its pressed-state
            // drawing, and its return value tells Android whether the touch was consumed.
            return mForwardBtn.onTouchEvent(event);
        });

        mBackwardBtn.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                        mForwardBtn.setSelected(false);
                        mBackwardBtn.setSelected(true);
                        Log.d("ControllerModel_xxl", "moveBackward()");
                        if (SensorConfig.getInstance().model3152P) {
                            if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                                byte[] command = {(byte) 0xAA, 0x55, 0x02, 0x32, 0x33};
                                controllerModel.sender.writeData(command, ControllerModel.SERVICE_UUID, ControllerModel.WRITE_CHARACTERISTIC_UUID);
                                controllerModel.autoModeEnabled = false;
                            }
                        } else {

                            if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                                byte[] command = {(byte) 0xAA, 0x55, 0x32, 0x31};
                                controllerModel.sender.writeData(command, ControllerModel.SERVICE_UUID, ControllerModel.WRITE_CHARACTERISTIC_UUID);
                                controllerModel.autoModeEnabled = false;
                            }
                        }
                    }
                    break;
                default:
                    break;

            }

            return mBackwardBtn.onTouchEvent(event);
        });

        // On press the turn task runs at once and then every 1000 ms on the Timer's background
        // thread until release; inside the lambda this is the fragment.
        mLeftBtn.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                        mForwardBtn.setSelected(false);
                        mBackwardBtn.setSelected(false);
                        if (moveTimer == null) {
                            moveTimer = new Timer();
                            moveTimer.schedule(new TurnLeftTask(this, controllerModel), 0, 1000);
                        }
                    }
                    break;
                // Release or cancel always stops the timer and sends stopCleaning, even if the
                // robot is not connected or the press was ignored.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (moveTimer != null) {
                        moveTimer.cancel();
                        moveTimer.purge();
                        moveTimer = null;
                    }
                    controllerModel.stopCleaning();
                    break;
            }
            return mLeftBtn.onTouchEvent(event);
        });

        mRightBtn.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                        mForwardBtn.setSelected(false);
                        mBackwardBtn.setSelected(false);
                        if (moveTimer == null) {
                            moveTimer = new Timer();
                            moveTimer.schedule(new TurnRightTask(this, controllerModel), 0, 1000);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (moveTimer != null) {
                        moveTimer.cancel();
                        moveTimer.purge();
                        moveTimer = null;
                    }
                    controllerModel.stopCleaning();
                    break;
            }
            return mRightBtn.onTouchEvent(event);
        });

        // Stop acts only on press and only while connected.
        mStopBtn.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                        mForwardBtn.setSelected(false);
                        mBackwardBtn.setSelected(false);
                        // The turn timer is cancelled before stopCleaning, so no queued turn task
                        // can run after the stop.
                        if (moveTimer != null) {
                            moveTimer.cancel();
                            moveTimer.purge();
                            moveTimer = null;
                        }
                        controllerModel.stopCleaning();
                    }
                    break;
                default:
                    break;

            }

            return mStopBtn.onTouchEvent(event);
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
