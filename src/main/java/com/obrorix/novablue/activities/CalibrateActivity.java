/*
 * Calibration screen for the connected controller's temperature and pH sensors. onCreate binds the
 * views, shows the pH controls only for the 3152P, fills in current readings and prepares a
 * handler with two template messages. The button listeners send calibration commands and then
 * queue delayed messages 31 and 32 on ActivityHandler. On the 3152 the temperature offset is
 * worked out here and saved to SharedPreferences, where MainActivity reloads it. onPause closes
 * out any calibration the device has not flagged as done.
 */
package com.obrorix.novablue.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrorix.novablue.R;

import app.ble.ControllerModel;
import app.common.SensorConfig;
import core.device.control.handler.ActivityHandler;

import java.math.BigDecimal;

public class CalibrateActivity extends AppCompatActivity {
    public EditText temperatureInput;
    public TextView temperatureText;
    public TextView phText;
    public Button temperatureButton;
    public Button phButton;
    public TextView phTitleText;
    public TextView phLabelText;
    public TextView backText;
    public ImageView backImage;
    public ControllerModel device;
    public InputMethodManager inputMethodManager;
    /**
     * Last value taken from the input box, or the device's current reading when the input is empty
     * or not a number.
     */
    public Float temperatureValue;
    public Handler handler;
    /**
     * Template messages created in onCreate. The schedule methods send only while these are
     * non-null, so once onDestroy clears them nothing more is queued.
     */
    public Message temperatureMessage;
    public Message phMessage;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger lift is checked, and the event is always passed on to super afterwards, so
        // views still receive it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i("CalibrateActivity_abc", "dispatchTouchEvent: ");
            View v = getCurrentFocus();
            boolean touchInInput = false;
            // If the focused view is not an EditText, touchInInput stays false and the keyboard is
            // hidden on any lift.
            if (v != null && inputMethodManager != null) {
                if (v instanceof EditText) {
                    int[] l = {0, 0};
                    v.getLocationInWindow(l);
                    // Bounds are the focused view's window rectangle. The comparisons are strict,
                    // so a lift exactly on an edge counts as outside: left 100 and width 200 give
                    // right 300, and x = 300 hides the keyboard.
                    int left = l[0], top = l[1], bottom = top + v.getHeight(),
                            right = left + v.getWidth();
                    if (event.getX() > left && event.getX() < right
                            && event.getY() > top && event.getY() < bottom) {
                        Log.i("CalibrateActivity_abc", "IsHideKeyboard: ");
                        // 点击的是输入框区域，保留点击EditText的事件
                        touchInInput = true;
                    } else {
                        touchInInput = false;
                    }
                }
                if (!touchInInput) {
                    Log.i("CalibrateActivity_abc", "dispatchTouchEvent:  hide keyboard");
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The device is the shared ControllerModel singleton, so the readings and commands here
        // are the same ones MainActivity polls.
        if (device == null) {
            device = ControllerModel.SingletonHolder.INSTANCE;
        }

        temperatureText = findViewById(R.id.tv_temperature_current);
        phText = findViewById(R.id.ph_tv_calib);
        phTitleText = findViewById(R.id.id_tv_ph_calibrate_title);
        phLabelText = findViewById(R.id.id_tv_ph_calibrate_lable);


        temperatureInput = findViewById(R.id.et_temperature_cab);
        temperatureButton = findViewById(R.id.calib_bt_temperature);

        phButton = findViewById(R.id.calib_bt_ph);
        backImage = findViewById(R.id.id_calib_imageview_back);
        backText = findViewById(R.id.id_calib_tv_back);


        // pH controls start hidden and are shown only for the 3152P.
        phText.setVisibility(View.INVISIBLE);
        phButton.setVisibility(View.INVISIBLE);
        phTitleText.setVisibility(View.INVISIBLE);
        phLabelText.setVisibility(View.INVISIBLE);

        if (SensorConfig.getInstance().model3152P) {
            phText.setVisibility(View.VISIBLE);
            phButton.setVisibility(View.VISIBLE);
            phTitleText.setVisibility(View.VISIBLE);
            phLabelText.setVisibility(View.VISIBLE);
        }

        // Nothing happens unless the device is connected, and no hint is shown in that case
        // either.
        temperatureButton.setOnClickListener(v -> {
            if (device != null && device.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                boolean inputInvalid = false;
                Log.d("CalibrateActivity_abc", "tempCalibrate: " + temperatureInput.getText());
                // Empty or non-numeric input only shows a hint; nothing is sent or stored.
                if (temperatureInput.getText() != null && !temperatureInput.getText().toString().isEmpty()) {
                    try {
                        // Float.valueOf accepts forms such as "25", "25.5" or " 25.5 ", while a
                        // comma decimal like "25,5" throws and is treated as invalid.
                        temperatureValue = Float.valueOf(temperatureInput.getText().toString());
                    } catch (NumberFormatException e) {
                        // The fallback is assigned, but with inputInvalid set it is never sent or
                        // saved.
                        temperatureValue = device.temperatureValue;
                        inputInvalid = true;
                    }
                } else {
                    temperatureValue = device.temperatureValue;
                    inputInvalid = true;
                }
                if (inputInvalid) {
                    // The hint shows only while the box is empty, so with non-numeric text still
                    // present it stays hidden.
                    temperatureInput.setHint(R.string.calib_no_empty);
                    temperatureInput.setHintTextColor(Color.GRAY);
                } else {
                    // 3152P: the entered value itself becomes the offset and is passed
                    // to the device.
                    if (SensorConfig.getInstance().model3152P) {
                        SensorConfig.getInstance().offset = temperatureValue;
                        Log.d("CalibrateActivity_abc", "tempCalibrate:  new model");
                        // On this model no SharedPreferences entry is written, so the offset lasts
                        // only as long as the SensorConfig instance holds it.
                        device.calibrateTemperatureData(temperatureValue);
                    } else {//old model
                        Log.d("CalibrateActivity_abc", "tempCalibrate:  old model " + temperatureValue);
                        // 3152: offset = entered value minus current reading.
                        // BigDecimal over Float.toString keeps it decimal, e.g. 25.0 - 24.3 gives
                        // 0.7, where float subtraction gives about 0.70000076.
                        BigDecimal reading = new BigDecimal(Float.toString(device.temperatureValue)),
                                entered = new BigDecimal(Float.toString(temperatureValue)),
                                difference = entered.subtract(reading);
                        Float offset = difference.floatValue();
                        Log.d("CalibrateActivity_abc", "TempCalibrateForOldMachine: tempCha;" + offset);
                        // The file name and key come from SensorConfig, matching the ones
                        // MainActivity.onResume reads back with a default of 0.
                        SharedPreferences sharedPreferences = getSharedPreferences(SensorConfig.getInstance().getCalibFile(), MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putFloat(SensorConfig.getInstance().getTemperatureKey(), offset);
                        edit.commit();
                        SensorConfig.getInstance().offset = offset;

                        scheduleTemperatureUpdate();
                    }

                    scheduleTemperatureUpdate();
                }
            }
        });

        phButton.setOnClickListener(v -> {
            if (device != null && device.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                // pH calibration takes no input: the command is sent, and message 32 follows after
                // 3 seconds.
                device.calibratePhData();
                Log.d("CalibrateActivity_abc", "PhCalibrate: ");
                schedulePhUpdate();
            }
        });

        backText.setOnClickListener(v -> {
            // This screen is not finished here; leaving it runs onPause, which closes out any open
            // calibration.
            startActivity(new Intent(this, MainActivity.class));
        });

        backImage.setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
        });

        if (device != null && device.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
            if (SensorConfig.getInstance().model3152P) {
                // On the 3152P the reading is shown as is, with the decimal point swapped for a
                // comma, so 24.3 becomes "24,3 ℃".
                temperatureText.setText(String.valueOf(device.temperatureValue).replace('.', ',') + " ℃");
                phText.setText(String.valueOf(device.phValue).replace('.', ','));
            } else {
                // The 3152 display adds the stored offset to the raw reading, e.g. 24.3 + 0.7
                // shows "25,0 ℃".
                BigDecimal reading = new BigDecimal(Float.toString(device.temperatureValue)),
                        storedOffset = new BigDecimal(Float.toString(SensorConfig.getInstance().offset)),
                        sum = reading.add(storedOffset);
                Float temperatureSensor = sum.floatValue();
                temperatureText.setText(String.valueOf(temperatureSensor).replace('.', ',') + " ℃");
                phText.setText(String.valueOf(device.phValue).replace('.', ','));
            }
        } else {
            temperatureText.setText(" 25 ℃");
            phText.setText("7");
        }
        Log.d("CalibrateActivity_abc", "initValue: ");

        if (temperatureMessage == null) {
            temperatureMessage = new Message();
            // 31 and 32 are the what codes that the schedule methods reuse and that onPause and
            // onDestroy remove.
            temperatureMessage.what = 31;
        }

        if (phMessage == null) {
            phMessage = new Message();
            phMessage.what = 32;
        }

        if (handler == null) {
            // ActivityHandler is constructed with this activity and is the target of both schedule
            // methods.
            handler = new ActivityHandler(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing by what code and then with a null token clears every pending message and
            // callback, so none reaches the handler after the screen is gone.
            handler.removeMessages(32);
            handler.removeMessages(31);
            handler.removeCallbacksAndMessages(null);
        }

        Log.d("CalibrateActivity_abc", "onDestroy: ");
        phMessage = null;
        temperatureMessage = null;
        handler = null;
        device = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending updates are dropped while the screen is in the background; pressing a button
        // again queues new ones.
        if (handler != null) {
            handler.removeMessages(32);
            handler.removeMessages(31);
            handler.removeCallbacksAndMessages(null);
        }

        if (device != null) {
            // Any calibration the device has not marked as done is closed out on leaving the
            // screen, and temperature is closed with the offset currently in SensorConfig.
            if (!device.phCalibrated) {
                device.calibratePhFinished();
            }

            if (!device.temperatureCalibrated) {
                device.calibrateTemperatureFinished(SensorConfig.getInstance().offset);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device == null) {
            device = ControllerModel.SingletonHolder.INSTANCE;
        }
    }

    public final void schedulePhUpdate() {
        if (phMessage == null) {
            Log.d("CalibrateActivity_abc", "updateTemperature: PH MSG is null");
        }
        if (handler != null && phMessage != null) {
            Log.d("CalibrateActivity_abc", "updatePH: send MSG");
            // A fresh message is obtained each time because a Message already handed to
            // sendMessageDelayed cannot be sent again while queued. The phMessage check only
            // confirms that onCreate has run and onDestroy has not.
            phMessage = handler.obtainMessage(32);
            handler.sendMessageDelayed(phMessage, 3000);
        }
    }

    public final void scheduleTemperatureUpdate() {
        if (temperatureMessage == null) {
            Log.d("CalibrateActivity_abc", "updateTemperature: Temperature MSG is null");
        }
        if (handler != null && temperatureMessage != null) {
            temperatureMessage = handler.obtainMessage(31);
            // Same pattern as schedulePhUpdate: each call queues its own message, so every call is
            // delivered separately.
            handler.sendMessageDelayed(temperatureMessage, 200);
        }
    }
}
