/*
 * Wraps the default Bluetooth adapter for BLE work and relays radio events to the controller. The
 * scan callback collects found devices into a list, keyed by address, and the GATT callback passes
 * connection, service and incoming data events to the object from ControllerModel.getInstance().
 * Once a link reaches STATE_CONNECTED, service discovery is started, and its result is stored in
 * services. findService and findCharacteristic search that list by UUID string, and writeData and
 * setNotification use them to reach a characteristic on the gatt field. Until services is filled,
 * those two calls only log a warning.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BleManager {

    /**
     * Null when the device has no Bluetooth; the constructor only logs this.
     */
    public BluetoothAdapter adapter;
    /**
     * Stays null until the first scan result arrives.
     */
    public ArrayList<BluetoothDevice> devices;
    /**
     * stopScan calls stopLeScan only while this is true, then clears it.
     */
    public boolean scanning;
    /**
     * Null until a discovery succeeds, and findService returns null while it is.
     */
    public ArrayList<BluetoothGattService> services;
    public BluetoothDevice connectedDevice;
    /**
     * The callbacks call discoverServices and close on this field, not on their gatt parameter, so
     * it must hold the open connection before any connection event arrives.
     */
    public BluetoothGatt gatt;
    public Controller controller;

    public BleManager() {
        adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            Log.i("BLEManager", "BLEManager: is null xxl");
        } else {
            Log.i("BLEManager","BLEManager: is ok xxl.");
        }
        // Each callback casts this field to ControllerModel, so the object returned here must be
        // one.
        controller = ControllerModel.getInstance();
        scanning = false;
    }

    public BluetoothAdapter.LeScanCallback scanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    Log.i("BLEManager", "found BLE device");
                    Log.i("BLEManager", "onLeScan: xxl scanBluetooth Callback");
                    // The first result creates the list and is added without any comparison.
                    if (devices == null) {
                        devices = new ArrayList<>();
                        Log.i("BLEManager","onLeScan: xxl add device");
                        devices.add(device);
                    } else {
                        for (int i = 0; i < devices.size(); i++) {
                            BluetoothDevice listDev = devices.get(i);
                            // Devices are keyed by address; a repeated advertisement returns
                            // early, so onDiscoverDevice fires only for newly seen addresses.
                            if (listDev.getAddress().equals(device.getAddress())) {
                                // The stored device object stays in place, and the newly reported
                                // one is dropped.
                                devices.set(i, listDev);
                                Log.i("BLEManager", "onLeScan: xxl return");
                                return;
                            }
                        }
                        // No stored address matched, so the device is new, and the controller is
                        // told after the append.
                        devices.add(device);
                    }
                    ((ControllerModel) controller).onDiscoverDevice();
                }
            };
    public BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                                    int newState) {
                    // Any status other than success takes the failure branch, whatever newState
                    // is, and closes the connection and clears connectedDevice.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.i("BLEManager", "connection state changed");
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.i("BLEManager", "connected device");
                            // Discovery only starts here, and its result comes later in
                            // onServicesDiscovered, so services is not yet filled when
                            // onDeviceConnected runs.
                            BleManager.this.gatt.discoverServices();
                            ((ControllerModel) controller).onDeviceConnected();
                        } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                            Log.i("BLEManager", "connecting device");
                            ((ControllerModel) controller).onDeviceConnecting();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            Log.i("BLEManager", "disconnected device");
                            BleManager.this.gatt.close();
                            connectedDevice = null;
                            ((ControllerModel) controller).onDeviceDisconnected();
                        }
                    } else {
                        Log.i("BLEManager", "fail to connect device");
                        BleManager.this.gatt.close();
                        connectedDevice = null;
                        ((ControllerModel) controller).onConnectFailed();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // A successful discovery replaces any earlier list; a failed one leaves
                        // the old list as it was.
                        services = (ArrayList<BluetoothGattService>) gatt.getServices();
                        Log.i("BLEManager", "Found services.");
                        ((ControllerModel) controller).onServiceDiscovered();
                    } else {
                        Log.w("BLEManager", "Service is not successfully discovered.");
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
                    // The result is only logged; no retry is made and the controller is not told.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.i("BLEManager", "Sent data to device");
                    } else {
                        Log.w("BLEManager", "data is not sent to device.");
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    Log.i("BLEManager", "Received Data");
                    // The value is read when the callback runs and passed straight to the
                    // controller's parseData.
                    final byte[] data = characteristic.getValue();
                    ((ControllerModel) controller).parseData(data);
                }
            };

    /**
     * Only scanning is stopped; an open GATT connection is left as it is.
     */
    public void stop() {
        stopScan();
    }

    public void stopScan() {
        if (scanning) {
            adapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }


    /**
     * Matches against UUID.toString() while ignoring case, so upper-case and lower-case hex both
     * match. The first match wins, and the result is null when nothing matches or no discovery has
     * succeeded.
     */
    public BluetoothGattService findService(String UUID) {
        if (services == null) {
            return null;
        }

        BluetoothGattService service = null;
        for (BluetoothGattService gattService : services) {
            String serviceUUID = gattService.getUuid().toString();
            if (serviceUUID.equalsIgnoreCase(UUID)) {
                service = gattService;
                break;
            }
        }
        return service;
    }

    /**
     * service must not be null. Returns the first characteristic whose UUID string matches,
     * ignoring case, or null.
     */
    public BluetoothGattCharacteristic findCharacteristic(BluetoothGattService service,
                                                          String UUID) {
        BluetoothGattCharacteristic characteristic = null;

        List<BluetoothGattCharacteristic> gattCharacteristics =
                service.getCharacteristics();

        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
            String charUUID = gattCharacteristic.getUuid().toString();
            if (charUUID.equalsIgnoreCase(UUID)) {
                characteristic = gattCharacteristic;
                break;
            }
        }
        return characteristic;
    }

    public void writeData(byte[] data, String serviceUUID, String charUUID) {
        BluetoothGattService customService = findService(serviceUUID);
        if (customService == null) {
            Log.w("BLEManager", "Could not find service!");
            return;
        }
        BluetoothGattCharacteristic customChar = findCharacteristic(customService,
                charUUID);
        if (customChar == null) {
            Log.w("BLEManager", "Could not find characteristic!");
            return;
        }
        // The value is stored on the characteristic first, because writeCharacteristic sends
        // whatever value it holds.
        customChar.setValue(data);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<");
        // %x formats each byte as unsigned hex without zero padding; for example, the bytes {10,
        // -1} log as "<a ff >".
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%x ", byteChar));
        }
        stringBuilder.append(">");
        Log.d("BLEManager", stringBuilder.toString());
        // Whether the write succeeded is reported later through onCharacteristicWrite.
        gatt.writeCharacteristic(customChar);
    }

    public void setNotification(boolean enabled, String serviceUUID, String charUUID) {
        Log.d("BLEManager", "setNotification()");
        BluetoothGattService service = findService(serviceUUID);
        if (service == null) {
            Log.w("BLEManager", "Could not find service!");
            return;
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(service,
                charUUID);
        if (characteristic == null) {
            Log.w("BLEManager", "Could not find characteristic!");
            return;
        }

        // With notification on, later value changes arrive in onCharacteristicChanged and are
        // passed to parseData.
        gatt.setCharacteristicNotification(characteristic, enabled);
    }
}
