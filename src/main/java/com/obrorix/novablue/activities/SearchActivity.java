/*
 * Lists nearby Bluetooth LE devices kept in the shared ControllerModel singleton's sender and
 * connects to the one the user taps. The activity registers itself in onCreate as the model's
 * discovery and state listener. Both callbacks lead to onDiscovered, which posts a message so the
 * handler points the adapter at the sender's current device list, redraws it and blocks or
 * restores touch input. onStart either shows only the connected device or starts a scan, and each
 * scan stops itself after 10 seconds.
 */
package com.obrorix.novablue.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.obrorix.novablue.R;

import app.adapter.BaseDeviceAdapter;
import app.ble.BleManager;
import app.ble.ControllerModel;
import app.ble.ControllerModel.ConnectionState;
import app.ble.ControllerModel.DiscoverListener;
import app.ble.ControllerModel.StateListener;
import app.common.BaseActivity;
import app.common.SensorConfig;
import app.ui.DeviceAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class SearchActivity extends BaseActivity implements DiscoverListener, StateListener {

    public static final String LOG_TAG = Thread.currentThread().getStackTrace()[2].getClassName();

    public ImageButton backBtn;

    public RecyclerView recyclerView;

    public ImageButton refreshBtn;

    /**
     * Created in initToolbar over the sender's device list; the handler swaps its items on every
     * refresh, so it must exist before any message is handled.
     */
    public BaseDeviceAdapter<BluetoothDevice> adapter;

    /**
     * Stays null until initToolbar or onDiscovered assigns model.sender.devices; that is a
     * reference to the sender's list, not a copy, so clearing the sender's list empties this one
     * too.
     */
    public ArrayList<BluetoothDevice> devices = null;

    // Refreshes the device list and blocks touches while a connection is in progress
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The whole list reference is replaced and every row is redrawn, so added, removed and
            // cleared devices all show up.
            adapter.items = devices;
            adapter.notifyDataSetChanged();

            ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
            // FLAG_NOT_TOUCHABLE makes the window ignore touches, so no second tap or button press
            // is handled while a connection attempt runs; any other state makes the screen
            // touchable again.
            if(ConnectionState.CONNECTION_STATE_CONNECTING==model.connectionState){
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    };

    public void onBackBtnClick(View v){
    	Log.d(LOG_TAG, "Back Button Clicked");
    	finish();
    }

    @Override
	public void finish() {
		super.finish();
		ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
		// Besides closing the screen, the running scan is stopped and MainActivity is opened.
		model.sender.stopScan();

        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        super.onCreate(savedInstanceState);

        ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
        // The model holds one listener of each kind, so a later registration by another screen
        // replaces this activity.
        model.discoverListener = this;
        model.stateListener = this;
    }

    @Override
	public void onPause() {
		Log.d(LOG_TAG,
				Thread.currentThread().getStackTrace()[2].getMethodName());
		super.onPause();
	}
	
    public void onRefreshBtnClick(View v){
    	Log.d(LOG_TAG, "Refresh Button Clicked");
        startScan();
    }
    
	@Override
    public void onResume() {
    	Log.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onResume();
        
    }


	@Override
	public void onStart() {
		super.onStart();
	    
		ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
		// When a device is already connected, the list is cut down to that device and no scan
		// starts; otherwise a new scan runs each time the screen becomes visible.
		if(ConnectionState.CONNECTION_STATE_CONNECTED==model.connectionState){
			model.sender.devices.clear();
			model.sender.devices.add(model.sender.connectedDevice);
            
		}
		else{
			startScan();
		}
    }
	
    
	@Override
	public void initToolbar() {
		//get the instance of injectView
		ButterKnife.bind(this);

		// ButterKnife.bind must run before the lines below, because it fills backBtn, refreshBtn
		// and recyclerView through SearchActivity_ViewBinding.
		super.initToolbar();

		Log.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		refreshBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		
		Log.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		
		ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
        devices = model.sender.devices;
        
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(SearchActivity.this, LinearLayoutManager.VERTICAL));

        adapter = new DeviceAdapter(this, devices, model);
        adapter.itemClickListener = (view, position) -> {
            BleManager sender = model.sender;
            BluetoothDevice device = sender.devices.get(position);
            // Addresses are compared rather than objects, so the same device found again in a
            // later scan is still recognised as the connected one.
            if (sender.connectedDevice != null && device.getAddress().equals(sender.connectedDevice.getAddress())) {
                Log.d("BLEManager", "connect same device, ignored");
            } else {
                ((ControllerModel) sender.controller).onDeviceConnecting();
                sender.connectedDevice = device;
                sender.stopScan();
                // autoConnect is false, so this is a direct connection attempt; the returned gatt
                // is kept so startScan can later disconnect it.
                sender.gatt = device.connectGatt(SearchActivity.this, false, sender.gattCallback);
                String name = device.getName();
                // Indexes 2..6 reading "3152P" set the flag; any other five characters, or a name
                // shorter than seven characters, clear it.
                if (name != null) {
                    // characters 2..6 of the device name identify the model
                    String modelName = name.length() < 7 ? "" : name.substring(2, 7);
                    if ("3152P".equals(modelName)) {
                        SensorConfig.getInstance().setModel3152P(true);
                    } else {
                        SensorConfig.getInstance().setModel3152P(false);
                    }
                    Log.d("BLEManager", "connectDevice: jdoe name:" + modelName);
                }
            }
        };
        recyclerView.setAdapter(adapter);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_search);
	}

	/**
	 * While a connection is in progress the scan is left alone. When connected, the GATT link is
	 * dropped first. A scan starts only if none is running, after clearing the old results, and
	 * the list is always refreshed at the end, showing the emptied list at once.
	 */
	public final void startScan() {
    	Log.d(LOG_TAG, Thread.currentThread().getStackTrace()[1].getMethodName());
    	ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
    	if(ConnectionState.CONNECTION_STATE_CONNECTING!=model.connectionState){
        
	        if(ConnectionState.CONNECTION_STATE_CONNECTED==model.connectionState){
	        	if(model.sender.gatt!=null){
	        		model.sender.gatt.disconnect();
	        	}
	        	
	        }
			BleManager sender = model.sender;
			if (!sender.scanning) {
				ArrayList<BluetoothDevice> found = sender.devices;
				if (found != null) {
					found.clear();
				}
				Log.i("BLEManager", "search device");
				// The scan reports only devices that advertise this service UUID.
				UUID[] serviceUuids = {UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB")};
				Log.i("BLEManager", "searchDevice: jdoe add starftLeScan");
				sender.adapter.startLeScan(serviceUuids, sender.scanCallback);
				// The flag is set straight away, so pressing refresh again before the timed stop
				// does not start a second scan.
				sender.scanning = true;
				// The scan is handed to stopScan 10000 ms (10 s) after it starts.
				new Handler().postDelayed(() -> sender.stopScan(), 10000L);
			}
			
    	}
    	onDiscovered();
    }

	@Override
	public void onStateChanged() {
		super.onStateChanged();
		// A change of connection state also refreshes the screen, so the touch block follows the
		// new state.
		onDiscovered();
	}

	@Override
	public void onDiscovered() {
		Log.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
	    devices = model.sender.devices;
	    
		// The redraw is posted to the handler instead of being done here, so the view work runs on
		// the handler's thread, whichever thread called this method.
		Message msg = new Message();
		handler.sendMessage(msg);
	}

}
