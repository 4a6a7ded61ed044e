/*
 * Shows the connected robot's pH, temperature and battery readings and refreshes them with handler
 * messages that reschedule themselves. Codes 10, 11 and 12 each display the value cached on the
 * shared ControllerModel, request a new reading and post themselves again, every 3000 ms for pH
 * and temperature and every 10000 ms for battery. onResume starts the three loops when connected;
 * onPause and onDestroyView remove pending messages. A message handled while disconnected blanks
 * all three fields and ends its loop.
 */
package com.obrorix.novablue.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ble.ControllerModel;
import app.common.SensorConfig;

import com.obrorix.novablue.R;

import java.math.BigDecimal;

public class DashboardFragment extends Fragment {

    public Message phMessage;
    public Message batteryMessage;
    public Message temperatureMessage;

    public Unbinder unbinder;

    public ControllerModel robot;
    public DashboardHandler handler;

    public TextView mPH;
    public TextView mTemperature;
    public ConstraintLayout temperatureLayout;

    public ConstraintLayout phLayout;
    public TextView mBattery;


    /**
     * Inner class, so it reads the fragment's robot, handler and views directly; it is created in
     * onCreateView, so its messages are handled on that thread's looper.
     */
    public class DashboardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Nothing is reposted in this branch, so a disconnect ends every loop that reaches it
            // until onResume sends fresh messages.
            if (robot.connectionState != ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED || handler == null) {
                //数值消失
                mPH.post(() -> mPH.setText(""));
                mTemperature.post(() -> mTemperature.setText(""));
                mBattery.post(() -> mBattery.setText(""));

            }else {

                switch (msg.what) {
                    case 10:
                        // The display shows the model's current value before the new request goes
                        // out, so a fresh reading appears one tick later at the earliest; a value
                        // of 7.2 shows as "7,2".
                        mPH.post(() -> mPH.setText((robot.phValue + "").replace('.', ',')));
                        robot.requestPhData();
                        phMessage = handler.obtainMessage(10);
                        handler.sendMessageDelayed(phMessage, 3000);
                        break;
                    case 11:
                        if (SensorConfig.getInstance().model3152P) {
                            mTemperature.post(() -> mTemperature.setText((robot.temperatureValue + "").replace('.', ',') + ""));
                        } else {
                            // Building BigDecimals from Float.toString adds the decimals as
                            // written: a reading of 25.3 plus an offset of 0.1 gives exactly 25.4,
                            // which shows as "25,4".
                            BigDecimal reading = new BigDecimal(Float.toString(robot.temperatureValue));
                            BigDecimal offset = new BigDecimal(Float.toString(SensorConfig.getInstance().offset));

                            mTemperature.post(() -> mTemperature.setText((reading.add(offset).floatValue() + "").replace('.', ',') + ""));
                        }
                        robot.requestTemperatureData();
                        temperatureMessage = handler.obtainMessage(11);
                        handler.sendMessageDelayed(temperatureMessage, 3000);
                        break;
                    case 12:
                        // The int cast truncates, so 87.9 shows as "87 %".
                        mBattery.post(() -> mBattery.setText((int) robot.conductivityValue + " %"));
                        robot.requestBatteryData();
                        batteryMessage = handler.obtainMessage(12);
                        handler.sendMessageDelayed(batteryMessage, 10000);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        unbinder = ButterKnife.bind(this, root);
        // When mode is 1 the pH and temperature layouts are hidden, but onResume still starts
        // their polling loops.
        ConstraintLayout batteryLayout = root.findViewById(R.id.id_battery_layout);
        temperatureLayout = root.findViewById(R.id.id_temperature_layout);
        phLayout = root.findViewById(R.id.id_ph_layout);
        if (SensorConfig.getInstance().mode == 1) {
            phLayout.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.GONE);
        }
        handler = new DashboardHandler();
        // robot must be set before requestAllSensors below, which does nothing while robot is
        // null.
        robot = ControllerModel.SingletonHolder.INSTANCE;
        // These messages only carry the codes; onResume replaces them with messages from
        // handler.obtainMessage before sending anything.
        phMessage = new Message();
        batteryMessage = new Message();
        temperatureMessage = new Message();
        phMessage.what = 10;
        batteryMessage.what = 12;
        temperatureMessage.what = 11;
        requestAllSensors();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // cancelPolling works through handler, so it has to run before handler is nulled below.
        cancelPolling();
        phMessage = null;
        batteryMessage = null;
        temperatureMessage = null;
        handler = null;
        robot = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelPolling();
    }


    /**
     * removeCallbacksAndMessages(null) removes every pending message and runnable of this handler,
     * which already covers all three codes.
     */
    public final void cancelPolling() {
        if (handler != null) {
            handler.removeMessages(10);
            handler.removeMessages(12);
            handler.removeMessages(11);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestAllSensors();
        // Each code is sent once with no delay, and each message then keeps itself going through
        // handleMessage.
        if ((handler != null) && (robot != null) && (robot.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED)) {
            phMessage = handler.obtainMessage(10);
            batteryMessage = handler.obtainMessage(12);
            temperatureMessage = handler.obtainMessage(11);
            handler.sendMessage(phMessage);
            handler.sendMessage(batteryMessage);
            handler.sendMessage(temperatureMessage);
        } else {
            mPH.post(() -> mPH.setText(""));
            mTemperature.post(() -> mTemperature.setText(""));
            mBattery.post(() -> mBattery.setText(""));
        }
    }

    /**
     * Does nothing when robot is null (after onDestroyView) or not connected.
     */
    public final void requestAllSensors() {
        if ((robot != null) && (robot.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED)) {
            robot.requestTemperatureData();
            robot.requestBatteryData();
            robot.requestPhData();
        }
    }
}
