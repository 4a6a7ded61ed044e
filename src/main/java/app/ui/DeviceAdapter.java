/*
 * Binds scanned Bluetooth devices to rows of the item_device layout. onCreateViewHolder inflates a
 * bare row, and onBindViewHolder fills in the name and address from items at that position and
 * wires up the tap.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrorix.novablue.R;

import app.adapter.BaseDeviceAdapter;
import app.ble.ControllerModel;

import java.util.ArrayList;

/**
 * One row per scanned device with its name and address; a tap goes to itemClickListener.
 */
public class DeviceAdapter extends BaseDeviceAdapter<BluetoothDevice> {

    public Context context;

    /**
     * The model is taken for the caller's sake; a row needs only its device.
     */
    public DeviceAdapter(Context context, ArrayList<BluetoothDevice> devices, ControllerModel model) {
        super(devices);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Inflating against parent
        // still applies the layout's own params.
        View row = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and these rows
        // cache no child views.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BluetoothDevice device = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_device_name)).setText(device.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_device_address)).setText(device.getAddress());
        // The position is read at tap time rather than captured at bind time, so a row that has
        // moved since binding reports where it is now.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(v, holder.getAdapterPosition()));
    }
}
