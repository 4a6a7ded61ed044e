/*
 * Holds the app-wide state of a BLE-connected robot, turns user actions into short byte frames
 * written to one GATT characteristic, and folds the device's notification frames back into that
 * state. Connection callbacks move connectionState along and notify stateListener. The state
 * becomes connected only in onServiceDiscovered, after notifications are requested, and every
 * command method sends nothing before then. Each command picks one of two frame layouts from
 * SensorConfig's model3152P flag, and every frame written here ends with the low byte of the sum
 * of its earlier bytes. Calibration resends its frame on a Timer until parseData sees an
 * acknowledgement or the link drops.
 */
package app.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.common.SensorConfig;

import java.util.Timer;
import java.util.TimerTask;

public class ControllerModel implements Controller {

    /**
     * Notified after connection-state changes; the callbacks below call it without a null check,
     * so it must be set before any of them can run or they throw NullPointerException.
     */
    public interface StateListener {
        void onStateChanged();
    }
    /**
     * Called by onDiscoverDevice without a null check, so it must be set before that callback can
     * run.
     */
    public interface DiscoverListener {
        void onDiscovered();
    }
    // The robot's GATT service, the one SearchActivity scans for, and its two characteristics.
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    public StateListener stateListener;
    public DiscoverListener discoverListener;

    public enum ConnectionState {
        CONNECTION_STATE_DISCONNECTED,
        CONNECTION_STATE_CONNECTING,
        CONNECTION_STATE_CONNECTED,
        CONNECTION_STATE_DISCONNECTING;
    }

    /**
     * Declaration order differs from the reply codes parseData maps onto these constants (code 0
     * is ONCE_FLOOR_ONCE_WALL, the third constant), so ordinal() is not a device code.
     */
    public enum AutoCleanMode {
        AUTO_CLEAN_MODE_POOL_FLOOR,
        AUTO_CLEAN_MODE_POLL_WALL,
        AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL,
        AUTO_CLEAN_MODE_THREE_TIMES_FLOOR_ONCE_WALL,
    }

    /**
     * Writes the frames and enables notifications; the constructor gives it a reference back to
     * this model.
     */
    public BleManager sender;
    /**
     * Set to CONNECTED only in onServiceDiscovered; every command method sends its frame only
     * while it holds CONNECTED.
     */
    public ConnectionState connectionState;
    /**
     * Cleared by stopCleaning, turnLeft and turnRight once their frame is sent; startAutoClean
     * does not set it.
     */
    public boolean autoModeEnabled;
    public AutoCleanMode autoCleanMode;
    /**
     * Overwritten from reply frames by parseData; temperatureValue is also the base that
     * calibration offsets are measured against.
     */
    public float phValue;
    public float temperatureValue;
    public float conductivityValue; // 电导值
    /**
     * Never assigned in this class, so it stays at the default zero unless a caller sets it;
     * saveModel persists it.
     */
    public long autoCleanDuration;

    /**
     * Each is non-null only while its calibration frame is being resent; the finish methods cancel
     * and clear it, which lets the next calibration create a fresh timer.
     */
    public Timer phTimer;
    public Timer temperatureTimer;

    /**
     * False while a calibration is pending and true once its finish frame is sent; parseData uses
     * them to act on only the first acknowledgement.
     */
    public boolean temperatureCalibrated;
    public boolean phCalibrated;

    /**
     * Starts disconnected with pH 7.0, temperature 25.0 and conductivity 100 until real readings
     * arrive through parseData.
     */
    public ControllerModel() {
        sender = new BleManager();
        sender.controller = this;

        connectionState = ConnectionState.CONNECTION_STATE_DISCONNECTED;
        autoModeEnabled = false; // 自动清洁模式还是手动
        autoCleanMode = AutoCleanMode.AUTO_CLEAN_MODE_POOL_FLOOR;
        phValue = 7.0f;
        temperatureValue = 25.0f;
        conductivityValue = 100.0f;
        temperatureCalibrated = false;
        phCalibrated = false;


    }

    /**
     * The JVM initializes the holder class on its first access here, so the shared instance is
     * built lazily, once.
     */
    public static ControllerModel getInstance() {
        return ControllerModel.SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        public static final ControllerModel INSTANCE = new ControllerModel();
    }

    /**
     * Persists only the auto-mode flag, the mode and the duration into the private UserSettings
     * preferences; the mode is stored by its enum constant name, since toString is not overridden.
     * apply() updates memory at once and writes to disk in the background, and on an exception the
     * method logs and returns without the success message.
     */
    public void saveModel(Context context) {
        Log.d("ControllerModel_zrk","saveModel()");
        try {
            SharedPreferences sharePre = context.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();
            editor.putBoolean("AUTO_MODE_ENABLE_KEY", autoModeEnabled);
            editor.putString("AUTO_MODE_STATE_KEY", autoCleanMode.toString());
            editor.putLong("AUTO_CLEAN_MODE_DURATION_KEY", autoCleanDuration);
            editor.apply();
        } catch (Exception e) {
            Log.e("ControllerModel_zrk", "[ERROR] " + e);
            return;
        }
        Log.i("ControllerModel_zrk", "model was saved");
    }




    /**
     * Runs on the Timer's background thread and rereads SensorConfig's offset on each tick, so a
     * changed offset goes into the next resend.
     */
    public class TemperatureTimerTask extends TimerTask {
        @Override
        public void run() {
            calibrateTemperatureData(SensorConfig.getInstance().offset);
        }
    }

    /**
     * Resends the pH calibration frame on the Timer thread until calibratePhFinished cancels the
     * timer.
     */
    public class PhTimerTask extends TimerTask {
        @Override
        public void run() {
            calibratePhData();
        }
    }

    // Configurations
    public void calibrateTemperatureData(float offset) {
        // Sends offset minus the current temperatureValue in tenths, then starts the resend timer;
        // the (int) cast truncates toward zero. Example: offset 26.5 and temperatureValue 25.0
        // give delta 15, so bytes 5 and 6 become 0x00 0x0F and the checksum is the low byte of
        // 0x1DD, 0xDD.
        if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
            byte[] data = {(byte) 0xAA, 0x55, 0x05, 0x49, (byte) 0x81, 0x00, 0x00, 0x00};
            int len = data.length;
            int delta = (int)((offset - temperatureValue) * 10);
            if (delta >= 0) {
                data[5] = (byte)((delta >> 8) & 0xFF);
                data[6] = (byte)(delta & 0xFF);
                Log.d("","calibrateTemperatureData check +++ value: " + delta);
            } else {
                // Example: offset 24.0 and temperature 25.0 give delta -10; the magnitude 10 goes
                // into byte 6 and byte 5 ends as 0x80.
                delta = delta * (-1);
                Log.d("","calibrateTemperatureData check --- value: " + delta);
                data[5] = (byte)((delta >> 8) & 0xFF);
                data[6] = (byte)(delta & 0xFF);
                // high bit marks a negative offset
                data[5] |= 0x80;
            }
            // checksum over the first seven bytes
            data[len - 1] = (byte) (data[0] + data[1] + data[2] + data[3] + data[4] + data[5] + data[6]);

            StringBuilder sb = new StringBuilder();
            sb.append("<");
            for (byte i : data) {
                sb.append(String.format("", i));
            }
            sb.append(">");
            Log.d("ControllerModel_zrk", "zrk calibrateTemperatureData value: " + offset + " data: " + sb);

            // Cleared before sending so that an acknowledgement arriving in parseData triggers
            // calibrateTemperatureFinished.
            temperatureCalibrated = false;
            sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);

            // The null check keeps repeated calls, including the timer's own, from stacking
            // timers; the first resend comes 800 ms later and then every 600 ms.
            if (temperatureTimer == null) {
                temperatureTimer = new Timer();
                temperatureTimer.schedule(new TemperatureTimerTask(), 800L, 600L);
            }

        }
    }

    public void calibratePhData() {
        if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
            // Fixed frame whose last byte 0x8C is the low byte of 0x18C, the sum of the five bytes
            // before it.
            byte[] data = {(byte) 0xAA, 0x55, 0x03, 0x49, 0x41, (byte) 0x8C};

            StringBuilder sb = new StringBuilder();
            sb.append("<");
            for (byte i : data) {
                sb.append(String.format("", i));
            }
            sb.append(">");
            Log.d("ControllerModel_zrk", "zrk calibratePHData: " + sb);

            phCalibrated = false;
            sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            Log.d("","parseData: receive Data and start thread");

            // Same resend schedule as temperature; calls made by the timer find phTimer set and
            // start no second timer.
            if (phTimer == null) {
                phTimer = new Timer();
                phTimer.schedule(new PhTimerTask(), 800L, 600L);
            }

        }
    }


    public void calibrateTemperatureFinished(float offset) {
        // The timer is cancelled even when not connected, which is how onDeviceDisconnected stops
        // resends.
        if (temperatureTimer != null) {
            temperatureTimer.cancel();
            temperatureTimer = null;
        }
        if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
            // Same encoding as calibrateTemperatureData, with 0x4A instead of 0x49 in byte 3; the
            // delta is recomputed from the current temperatureValue.
            byte[] data = {(byte) 0xAA, 0x55, 0x05, 0x4A, (byte) 0x81, 0x00, 0x00, 0x00};
            int len = data.length;
            int delta = (int)((offset - temperatureValue) * 10);
            if (delta >= 0) {
                data[5] = (byte)((delta >> 8) & 0xFF);
                data[6] = (byte)(delta & 0xFF);
            } else {
                delta = delta * (-1);
                data[5] = (byte)((delta >> 8) & 0xFF);
                data[6] = (byte)(delta & 0xFF);
                // high bit marks a negative offset
                data[5] |= 0x80;
            }
            // checksum over the first seven bytes
            data[len - 1] = (byte) (data[0] + data[1] + data[2] + data[3] + data[4] + data[5] + data[6]);

            StringBuilder sb = new StringBuilder();
            sb.append("<");
            for (byte i : data) {
                sb.append(String.format("", i));
            }
            sb.append(">");
            Log.d("ControllerModel_zrk", "zrk calibrateTemperatureDataFinished value: " + offset + " data: " + sb);

            // Set before the write so later acknowledgements in parseData are ignored.
            temperatureCalibrated = true;
            sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
        }
    }

    public void calibratePhFinished() {
        if (phTimer != null) {
            phTimer.cancel();
            phTimer = null;
        }
        if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
            // Checksum 0x8D is the low byte of 0x18D, the sum of the first five bytes.
            byte[] data = {(byte) 0xAA, 0x55, 0x03, 0x4A, 0x41, (byte) 0x8D};

            StringBuilder sb = new StringBuilder();
            sb.append("<");
            for (byte i : data) {
                sb.append(String.format("", i));
            }
            sb.append(">");
            Log.d("ControllerModel_zrk", "zrk calibratePHDataFinished: " + sb);

            phCalibrated = true;
            sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            // Asks for a fresh reading right after the finish frame.
            requestPhData();
        }
    }

    public void startAutoClean() {
        // The 3152P layout puts an extra 0x02 at index 2 and moves the command byte to index 3, so
        // every checksum differs between the two branches.
        if (SensorConfig.getInstance().model3152P) {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                byte[] data = {(byte) 0xAA, 0x55, 0x02, 0x45, 0x46};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        } else {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                byte[] data = {(byte) 0xAA, 0x55, 0x40, 0x3F};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        }
    }

    public void stopCleaning() {
        Log.d("ControllerModel_zrk","stop()");

        if (SensorConfig.getInstance().model3152P) {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                // Checksum check: 0xAA + 0x55 + 0x02 + 0x30 = 0x131, low byte 0x31.
                byte[] data = {(byte) 0xAA, 0x55, 0x02, 0x30, 0x31};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
                autoModeEnabled = false;
            }
        } else {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                // Here 0xAA + 0x55 + 0x30 = 0x12F, low byte 0x2F.
                byte[] data = {(byte) 0xAA, 0x55, 0x30, 0x2F};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
                autoModeEnabled = false;
            }
        }
    }

    public void turnLeft() {
        Log.d("ControllerModel_zrk","turnLeft()");

        // As in stopCleaning, autoModeEnabled is cleared only when a frame was actually sent.
        if (SensorConfig.getInstance().model3152P) {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                byte[] data = {(byte) 0xAA, 0x55, 0x02, 0x33, 0x34};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
                autoModeEnabled = false;
            }
        } else {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                byte[] data = {(byte) 0xAA, 0x55, 0x33, 0x32};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
                autoModeEnabled = false;
            }
        }
    }

    public void turnRight() {
        Log.d("ControllerModel_zrk","turnRight()");

        if (SensorConfig.getInstance().model3152P) {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                byte[] data = {(byte) 0xAA, 0x55, 0x02, 0x34, 0x35};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
                autoModeEnabled = false;
            }
        } else {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                byte[] data = {(byte) 0xAA, 0x55, 0x34, 0x33};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
                autoModeEnabled = false;
            }
        }
    }

    /**
     * A reply with 0x43 at index 3, the same byte sent here, is parsed by parseData into phValue.
     */
    public void requestPhData() {
        if (SensorConfig.getInstance().model3152P) {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                Log.d("ControllerModel_zrk", "getPHData: ");
                byte[] data = {(byte) 0xAA, 0x55, 0x02, 0x43, 0x44};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        } else {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                Log.d("ControllerModel_zrk", "getPHData: ");
                byte[] data = {(byte) 0xAA, 0x55, 0x43, 0x42};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        }
    }

    /**
     * A reply with 0x44 at index 3 is parsed by parseData into conductivityValue.
     */
    public void requestBatteryData() {
        if (SensorConfig.getInstance().model3152P) {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                Log.d("ControllerModel_zrk", "getBatteryData: ");
                byte[] data = {(byte) 0xAA, 0x55, 0x02, 0x44, 0x45};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        } else {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                Log.d("ControllerModel_zrk", "getBatteryData: ");
                byte[] data = {(byte) 0xAA, 0x55, 0x44, 0x43};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        }
    }

    /**
     * A reply with 0x42 at index 3 is parsed by parseData into temperatureValue.
     */
    public void requestTemperatureData() {
        if (SensorConfig.getInstance().model3152P) {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                Log.d("ControllerModel_zrk", "getTemperatureData: ");
                byte[] data = {(byte) 0xAA, 0x55, 0x02, 0x42, 0x43};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        } else {
            if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED) {
                Log.d("ControllerModel_zrk", "getTemperatureData: ");
                byte[] data = {(byte) 0xAA, 0x55, 0x42, 0x41};
                sender.writeData(data, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID);
            }
        }
    }

    /**
     * Leaves connectionState unchanged; CONNECTED is set only after service discovery.
     */
    public void onDeviceConnected() {
        Log.i("ControllerModel_zrk","onConnectDevice()");
        Log.i("ControllerModel_zrk","set controller connected.");
        stateListener.onStateChanged();
    }

    public void onDeviceDisconnected() {
        Log.i("ControllerModel_zrk","onDisconnectDevice()");
        // Set first so the finish calls skip their frames; the calibrated flags are assigned only
        // inside those skipped branches, so they keep their values.
        connectionState = ConnectionState.CONNECTION_STATE_DISCONNECTED;
        // No longer connected, so these only cancel the repeating calibration timers.
        calibrateTemperatureFinished(SensorConfig.getInstance().offset);
        calibratePhFinished();
        Log.i("ControllerModel_zrk","set controller disconnected.");
        stateListener.onStateChanged();
    }

    public void onDeviceConnecting() {
        Log.i("ControllerModel_zrk","onConnectingDevice()");
        connectionState = ConnectionState.CONNECTION_STATE_CONNECTING;
        stateListener.onStateChanged();
    }

    public void onConnectFailed() {
        Log.w("ControllerModel_zrk","onFailToConnectDevice()");
        connectionState = ConnectionState.CONNECTION_STATE_DISCONNECTED;
        stateListener.onStateChanged();
    }

    public void onServiceDiscovered() {
        Log.i("ControllerModel_zrk","onDiscoverService()");
        // Notification is requested before the state flips to CONNECTED, so command methods start
        // sending only after that request.
        sender.setNotification(true, SERVICE_UUID, NOTIFY_CHARACTERISTIC_UUID);
        connectionState = ConnectionState.CONNECTION_STATE_CONNECTED;
        stateListener.onStateChanged();
    }

    public void onDiscoverDevice() {
        Log.d("ControllerModel_zrk","onDiscoverDevice()");
        discoverListener.onDiscovered();
    }

    /**
     * Receives one notification frame. The 3152P branch checks only the length and bytes 2 and 3,
     * with no header or checksum test, while the other branch validates the whole frame first.
     */
    public void parseData(byte[] data) {
        Log.d("ControllerModel_zrk","onReceiveData()");

        StringBuilder sb = new StringBuilder();
        sb.append("<");
        for (byte i : data) {
            sb.append(String.format("", i));
        }
        Log.d("ControllerModel_zrk", sb.toString() + ">");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("<");
        for (byte i : data) {
            sb2.append(String.format("", i));
        }
        Log.d("ControllerModel_zrk", "zrk parseData: " + sb2 + ">");


        if (SensorConfig.getInstance().model3152P) {
            // Calibration acknowledgement: byte 4 echoes the command's byte 4, 0x81 (signed -127)
            // for temperature and 0x41 (65) for pH.
            if (data.length == 6 && 3 == data[2] && 0x49 == data[3]) {
                if (-127 == data[4]) {
                    // Only the first acknowledgement acts, since the finish call sets the flag
                    // true; that call also cancels the resend timer.
                    if (!temperatureCalibrated) {
                        calibrateTemperatureFinished(SensorConfig.getInstance().offset);
                        requestTemperatureData();
                    }
                }
                if (65 == data[4]) {
                    if (!phCalibrated) {
                        calibratePhFinished();
                        requestPhData();
                    }
                }
            }
            // Byte 4 of 0 means positive, and the next three bytes form a value in tenths.
            // Example: 0, 2, 5, 3 gives 253, stored as 25.3, while a nonzero byte 4 gives -25.3.
            if (data.length == 9 && 6 == data[2] && 0x42 == data[3]) {
                int positive = (data[4] == 0) ? 1 : -1;
                temperatureValue = (data[5] * 100 + data[6] * 10 + data[7]) * positive;
                temperatureValue = (float) (temperatureValue / 10.0);
            }
            if (data.length == 7 && 4 == data[2] && 0x43 == data[3]) {
                // Example: bytes 4 and 5 of 7 and 2 give 72, then 7.2.
                phValue = (data[4] * 10 + data[5]);
                phValue = (float) (phValue / 10.0);
            }
            if (data.length == 8 && 5 == data[2] && 0x44 == data[3]) {
                // Example: 1, 2, 3 gives 123; bytes are signed, so a byte above 127 enters as a
                // negative value.
                conductivityValue = data[4] * 100 + data[5] * 10 + data[6];
            }
            if (data.length == 6 && 3 == data[2] && 0x45 == data[3]) {
                // Codes other than 0 to 3 leave autoCleanMode unchanged.
                switch (data[4]) {
                    case 0: {
                        autoCleanMode = AutoCleanMode.AUTO_CLEAN_MODE_ONCE_FLOOR_ONCE_WALL;
                        break;
                    }
                    case 1: {
                        autoCleanMode = AutoCleanMode.AUTO_CLEAN_MODE_POLL_WALL;
                        break;
                    }
                    case 2: {
                        autoCleanMode = AutoCleanMode.AUTO_CLEAN_MODE_POOL_FLOOR;
                        break;
                    }
                    case 3: {
                        autoCleanMode = AutoCleanMode.AUTO_CLEAN_MODE_THREE_TIMES_FLOOR_ONCE_WALL;
                        break;
                    }
                }
            }
            if (data.length == 9 && data[2] == 0) {
                byte status = data[3];
            }
        } else {
            // checksum is the byte sum of everything but the last byte
            byte sum = 0;
            // Summed before the length checks; on an empty array the loop does not run and the
            // next check returns. Byte addition wraps, keeping only the low eight bits.
            for (int i = 0; i < data.length - 1; i++) {
                sum += data[i];
            }
            if (data.length < 5) {
                return;
            }
            // Byte 2 counts the bytes after itself, checksum included, so every index read below
            // exists. For example, a 0x42 frame with byte 2 of 6 has 9 bytes, so data[7] is valid.
            if (data[2] + 3 != data.length) {
                return;
            }
            if (data[0] != (byte) 0xaa) {
                return;
            }
            if (data[1] != 0x55) {
                return;
            }
            // The last byte, compared as a signed byte, must equal the wrapped sum computed above.
            if (data[data.length - 1] != sum) {
                return;
            }
            if ((data[2] == 5) && (data[3] == 0x40)) {
                byte mode = data[4];
                byte duration = data[5];
                byte clean = data[6];
            } else if ((data[2] == 5) && (data[3] == 0x41)) {
                byte mode = data[4];
                byte duration = data[5];
                byte clean = data[6];
            } else if ((data[2] == 6) && (data[3] == 0x42)) {
                // Differs from the 3152P layout: bytes 5 and 6 are tens and units and byte 7 is
                // tenths, so 2, 5, 3 gives 25.3, and a nonzero byte 4 negates it.
                double tmp = 0.1 * data[7] + (10 * data[5] + data[6]);
                if (data[4] != 0) {
                    tmp = -1.0 * tmp;
                }
                temperatureValue = (float) tmp;
            } else if ((data[2] == 4) && (data[3] == 0x43)) {
                // Byte 4 is the integer part and byte 5 the tenths, so 7 and 2 give 7.2.
                double phTmp = 0.1 * data[5] + data[4];
                phValue = (float) phTmp;
            } else if ((data[2] == 5) && (data[3] == 0x44)) {
                // Same three-digit weighting as the 3152P branch: 1, 2, 3 gives 123.
                double conductivity = data[4] * 100 + data[5] * 10 + data[6];
                conductivityValue = (float) conductivity;
            }
        }
    }
}
