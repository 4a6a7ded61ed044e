/*
 * Runs the automatic-cleaning screen, where a radio group picks one of four cleaning modes and one
 * button starts or stops an automatic run on the connected robot. autoRun turns the checked radio
 * id into a ControllerModel.AutoCleanMode. It builds a byte command whose layout depends on
 * SensorConfig.model3152P, writes it through the shared ControllerModel singleton, and records the
 * mode and autoModeEnabled there. onPause copies the checked mode into that singleton and onResume
 * reads it back together with autoModeEnabled, so the selection and button state survive leaving
 * the screen. Views are bound in onCreateView and released in onDestroyView, and autoRun, onPause
 * and onResume all need that binding to be live.
 */
package com.obrorix.novablue.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ble.ControllerModel;
import app.common.SensorConfig;

import com.obrorix.novablue.R;
import com.obrorix.novablue.ui.MyRadioGroup;

public class AutoCleanFragment extends Fragment {

    /**
     * Returned by ButterKnife.bind and released in onDestroyView; the binding class throws if
     * unbind is called a second time.
     */
    public Unbinder unbinder;

    public MyRadioGroup mRadioGroup;
    public Button mAutoCleanBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_autoclean, container, false);
        // ButterKnife.bind uses AutoCleanFragment_ViewBinding to fill mRadioGroup and
        // mAutoCleanBtn, so it must run before the next line touches mRadioGroup.
        unbinder = ButterKnife.bind(this, root);
        mRadioGroup.setOnCheckedChangeListener(MyRadioGroup::check);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Click handler that the binding class wires to mAutoCleanBtn, using the button's selected
     * flag as the run toggle. When the robot is not connected the method changes nothing, not even
     * the button's selected state or label.
     */
    public void autoRun(View view) {
        ControllerModel controllerModel = ControllerModel.SingletonHolder.INSTANCE;
        int index = mRadioGroup.getCheckedRadioButtonId();
        ControllerModel.AutoCleanMode mode;
        // Any radio id other than the four listed, for example when nothing is checked, falls back
        // to pool floor.
        switch (index) {
            case R.id.btn_auto_mode_state_1:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POOL_FLOOR;
                break;
            case R.id.btn_auto_mode_state_2:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POLL_WALL;
                break;
            case R.id.btn_auto_mode_state_3:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL;
                break;
            case R.id.btn_auto_mode_state_4:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_THREE_TIMES_FLOOR_ONCE_WALL;
                break;
            default:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POOL_FLOOR;
                break;
        }

        if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
            // A press on an already selected button sends stopCleaning, restores the start label
            // and returns before any start command is built.
            if (view.isSelected()) {
                view.setSelected(false);
                controllerModel.stopCleaning();
                // The label change is posted to the view's queue, so it runs after the current
                // click dispatch.
                view.post(() -> {
                    Log.d("", "autoRun: start");
                    ((Button) view).setText(R.string.start_cleaning);
                });
                return;
            }else{
                view.setSelected(true);
            }

            // With model3152P the frame has five bytes, with 0x02 third and the mode's two bytes
            // at indices 3 and 4. Otherwise it has four bytes, with the mode bytes at indices 2
            // and 3. In the five-byte table each last byte is one above the byte before it (0x39,
            // 0x3a); in the four-byte table it is one below (0x39, 0x38).
            if (SensorConfig.getInstance().model3152P) {
                if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                    byte[] command = {(byte) 0xAA, 0x55, 0x02, 0x00, 0x00};
                    switch (mode) {
                        case AUTO_CLEAN_MODE_POOL_FLOOR:
                            command[3] = 0x39;
                            command[4] = 0x3a;
                            break;
                        case AUTO_CLEAN_MODE_POLL_WALL:
                            command[3] = 0x36;
                            command[4] = 0x37;
                            break;
                        case AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL:
                            command[3] = 0x37;
                            command[4] = 0x38;
                            break;
                        case AUTO_CLEAN_MODE_THREE_TIMES_FLOOR_ONCE_WALL:
                            command[3] = 0x35;
                            command[4] = 0x36;
                            break;
                    }
                    controllerModel.sender.writeData(command, ControllerModel.SERVICE_UUID, ControllerModel.WRITE_CHARACTERISTIC_UUID);
                    // Storing the mode and the enabled flag on the shared model lets onResume
                    // restore this radio choice and show the button as selected.
                    controllerModel.autoCleanMode = mode;
                    controllerModel.autoModeEnabled = true;
                }

            } else {

                if (controllerModel.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                    byte[] command = {(byte) 0xAA, 0x55, 0x00, 0x00};
                    switch (mode) {
                        case AUTO_CLEAN_MODE_POOL_FLOOR:
                            command[2] = 0x39;
                            command[3] = 0x38;
                            break;
                        case AUTO_CLEAN_MODE_POLL_WALL:
                            command[2] = 0x36;
                            command[3] = 0x35;
                            break;
                        case AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL:
                            command[2] = 0x37;
                            command[3] = 0x36;
                            break;
                        case AUTO_CLEAN_MODE_THREE_TIMES_FLOOR_ONCE_WALL:
                            command[2] = 0x35;
                            command[3] = 0x34;
                            break;
                    }
                    controllerModel.sender.writeData(command, ControllerModel.SERVICE_UUID, ControllerModel.WRITE_CHARACTERISTIC_UUID);
                    controllerModel.autoCleanMode = mode;
                    controllerModel.autoModeEnabled = true;
                }

            }
            // Reached only on the start path, after a command was written; the button label
            // switches to the stop text.
            view.post(() -> {
                Log.d("", "autoRun: stop");
                ((Button) view).setText(R.string.stop_cleaning);
            });
        }
    }

    /**
     * Saves whatever mode is checked, even if no run was started, using the same fallback to pool
     * floor, so onResume can re-check it.
     */
    @Override
    public void onPause() {
        super.onPause();
        ControllerModel controllerModel = ControllerModel.SingletonHolder.INSTANCE;
        int index = mRadioGroup.getCheckedRadioButtonId();
        ControllerModel.AutoCleanMode mode;
        switch (index) {
            case R.id.btn_auto_mode_state_1:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POOL_FLOOR;
                break;
            case R.id.btn_auto_mode_state_2:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POLL_WALL;
                break;
            case R.id.btn_auto_mode_state_3:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL;
                break;
            case R.id.btn_auto_mode_state_4:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_THREE_TIMES_FLOOR_ONCE_WALL;
                break;
            default:
                mode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POOL_FLOOR;
                break;
        }
        controllerModel.autoCleanMode = mode;
    }

    /**
     * Restores the radio choice from the shared model, and leaves the group untouched if the mode
     * matches none of the four. The button's selected state mirrors autoModeEnabled, which autoRun
     * sets true and ManualCleanFragment sets false when it sends a forward or backward command.
     */
    @Override
    public void onResume() {
        super.onResume();
        ControllerModel controllerModel = ControllerModel.SingletonHolder.INSTANCE;
        switch (controllerModel.autoCleanMode) {
            case AUTO_CLEAN_MODE_POOL_FLOOR:
                mRadioGroup.check(R.id.btn_auto_mode_state_1);
                break;
            case AUTO_CLEAN_MODE_POLL_WALL:
                mRadioGroup.check(R.id.btn_auto_mode_state_2);
                break;
            case AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL:
                mRadioGroup.check(R.id.btn_auto_mode_state_3);
                break;
            case AUTO_CLEAN_MODE_THREE_TIMES_FLOOR_ONCE_WALL:
                mRadioGroup.check(R.id.btn_auto_mode_state_4);
                break;
            default:
                break;
        }
        if (controllerModel.autoModeEnabled) {
            mAutoCleanBtn.setSelected(true);
        } else {
            mAutoCleanBtn.setSelected(false);
        }
    }
}
