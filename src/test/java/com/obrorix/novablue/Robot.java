/*
 * Tests build one Robot per device, call connect to go through the app's own scan-and-tap path,
 * and then read written or send frames with reply. resetApp must run before each test, since
 * ControllerModel and SensorConfig are single instances that outlive one test. Every step that
 * changes the main looper's queue is followed by idle, so posted UI work has run before the caller
 * asserts.
 */
package com.obrorix.novablue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrorix.novablue.activities.MainActivity;
import com.obrorix.novablue.activities.SearchActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import app.ble.BleManager;
import app.ble.ControllerModel;
import app.common.SensorConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The pool robot as the tests play it through Robolectric's Bluetooth shadows: a BLE device with
 * the FFF0 service and its write and notify characteristics. It records every frame the app
 * writes to it and sends reply frames back through the app's GATT callback.
 */
public class Robot {

    public final BluetoothDevice device;
    /**
     * Filled by the write callback, which can run off the test thread, so every access takes the
     * list's lock.
     */
    public final List<byte[]> written = new ArrayList<>();
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * The app's own callback, kept so that the wrapper can forward to it and reply can call it
     * directly.
     */
    public BluetoothGattCallback appCallback;

    public Robot(String name, String address) {
        // The device is made with only an address; the name is set through its shadow so that the
        // scan list can show it.
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
    }

    /** Puts the app's shared model and settings back to a fresh start, as a new process has them. */
    public static void resetApp() {
        ControllerModel model = ControllerModel.getInstance();
        // Every model field that the tests read or the screens start from is put back.
        model.connectionState = ControllerModel.ConnectionState.CONNECTION_STATE_DISCONNECTED;
        model.autoModeEnabled = false;
        model.autoCleanMode = ControllerModel.AutoCleanMode.AUTO_CLEAN_MODE_POOL_FLOOR;
        model.phValue = 7.0f;
        model.temperatureValue = 25.0f;
        model.conductivityValue = 100.0f;
        model.temperatureCalibrated = false;
        model.phCalibrated = false;
        // Pending calibration timers are cancelled, not just dropped, so a previous test's timer
        // cannot write into this one.
        if (model.temperatureTimer != null) {
            model.temperatureTimer.cancel();
            model.temperatureTimer = null;
        }
        if (model.phTimer != null) {
            model.phTimer.cancel();
            model.phTimer = null;
        }
        BleManager sender = model.sender;
        // The current default adapter is the one whose shadow holds the scan callback that
        // advertise answers.
        sender.adapter = BluetoothAdapter.getDefaultAdapter();
        sender.devices = null;
        sender.scanning = false;
        sender.services = null;
        sender.connectedDevice = null;
        sender.gatt = null;
        // Cleared so that settings such as mode or offset set by one test do not carry into the
        // next.
        SensorConfig.instance = null;
    }

    public static void idle() {
        // Runs every task due on the main looper, so posted UI work and callbacks are done before
        // the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen and lets its pages come up. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Answers the scan that the app runs. */
    public void advertise() {
        // getSingleLeScanCallback is the callback of the scan the app started. Calling onLeScan
        // with RSSI -60 and no advertising bytes puts the robot in the app's list.
        shadowOf(ControllerModel.getInstance().sender.adapter).getSingleLeScanCallback()
                .onLeScan(device, -60, new byte[0]);
        idle();
    }

    /** Starts SearchActivity, shows up in its scan, is tapped and accepts the connection. */
    public SearchActivity connect() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        advertise();
        // The robot is row 0 because resetApp cleared the device list and it is the only device
        // advertised.
        tapRow(search, 0);
        // The tap makes the app open a GATT connection, which acceptConnection then completes.
        acceptConnection();
        return search;
    }

    public static View row(SearchActivity search, int position) {
        RecyclerView list = search.recyclerView;
        // A RecyclerView holds no view holders until it has been measured and laid out, so the
        // lookup below would find none without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tapRow(SearchActivity search, int position) {
        click(row(search, position));
    }

    /** The connection the app asked for comes up, with the robot's service to discover. */
    public void acceptConnection() {
        // The first GATT the app opened to this device, from the tap in connect.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(ControllerModel.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString(ControllerModel.WRITE_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(
                UUID.fromString(ControllerModel.NOTIFY_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(notifyCharacteristic);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        // The app's callback is swapped for a wrapper that forwards each event, so every frame the
        // app writes is copied into written on the way.
        appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                synchronized (written) {
                    // A copy is stored so that the recorded frame stays as written, whatever later
                    // happens to the characteristic's value array.
                    written.add(c.getValue().clone());
                }
                appCallback.onCharacteristicWrite(g, c, status);
            }
        });
        // Reporting the connection last means the app's connection callback already runs through
        // the wrapper, with the service in place when the app discovers services.
        shadow.notifyConnection(device.getAddress());
        idle();
    }

    /** Sends a frame to the app as a notification. */
    public void reply(int... frame) {
        byte[] value = bytes(frame);
        notifyCharacteristic.setValue(value);
        // Needs acceptConnection first, since gatt and appCallback are null until then. Both the
        // characteristic value and the three-argument callback carry the frame, whichever one the
        // app reads.
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic, value);
        idle();
    }

    /** The frame with its checksum appended: the low byte of the sum of every byte before it. */
    public static int[] withSum(int... frame) {
        int[] full = Arrays.copyOf(frame, frame.length + 1);
        for (int b : frame) {
            // Example: 0xAA, 0x55, 0x02, 0x42 sums to 0x143, and masking keeps 0x43.
            full[frame.length] += b;
        }
        full[frame.length] &= 0xFF;
        return full;
    }

    public static byte[] bytes(int... frame) {
        byte[] value = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            // The cast keeps the low 8 bits, so 0xAA is stored as the signed byte -86.
            value[i] = (byte) frame[i];
        }
        return value;
    }

    public byte[] lastWritten() {
        synchronized (written) {
            // Returns null rather than throwing when nothing has been written since the last
            // forget.
            return written.isEmpty() ? null : written.get(written.size() - 1);
        }
    }

    public void forget() {
        synchronized (written) {
            written.clear();
        }
    }
}
