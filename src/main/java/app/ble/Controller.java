package app.ble;

/**
 * What BleManager reports BLE events to; ControllerModel is the one implementation.
 */
public interface Controller {
}
