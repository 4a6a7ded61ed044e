/*
 * Connects SearchActivity to its layout. The constructor finds the back button, the refresh button
 * and the list by id in the source view and stores them in the activity's public fields. It also
 * wires the two buttons' clicks to onBackBtnClick and onRefreshBtnClick. unbind reverses all of
 * this, using the button views this class kept for itself, because the activity's fields are
 * cleared first.
 */
package com.obrorix.novablue.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrorix.novablue.R;

public class SearchActivity_ViewBinding implements Unbinder {

    public SearchActivity target;

    public View backBtnView;
    public View refreshBtnView;

    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, and the text passed in
        // names the field and method for the error message.
        view = Utils.findRequiredView(source, R.id.ib_back, "field 'backBtn' and method 'onBackBtnClick'");
        target.backBtn = Utils.castView(view, R.id.ib_back, "field 'backBtn'", ImageButton.class);
        backBtnView = view;
        // A debouncing listener filters out rapid repeated clicks before calling the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_refresh, "field 'refreshBtn' and method 'onRefreshBtnClick'");
        target.refreshBtn = Utils.castView(view, R.id.ib_refresh, "field 'refreshBtn'", ImageButton.class);
        refreshBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefreshBtnClick(v);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // A null target marks bindings that were already cleared, so a second unbind call throws
        // instead of acting twice.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.backBtn = null;
            target.refreshBtn = null;
            target.recyclerView = null;
            // Listeners are removed through the views kept here, so the buttons no longer call
            // into the activity after unbinding.
            backBtnView.setOnClickListener(null);
            backBtnView = null;
            refreshBtnView.setOnClickListener(null);
            refreshBtnView = null;
        }
    }
}
