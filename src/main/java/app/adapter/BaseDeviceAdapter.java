/*
 * Base for RecyclerView adapters whose rows come from the items list field. The owner can replace
 * that list or set it to null. Subclasses bind rows from items and send taps to itemClickListener.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * List adapter over items that the owner may replace; a null list shows no rows.
 */
public abstract class BaseDeviceAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public ArrayList<T> items;
    public ItemClickListener itemClickListener;

    public BaseDeviceAdapter(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
