/*
 * Binds DashboardFragment's three value TextViews when ButterKnife.bind runs and nulls them on
 * unbind; a missing or wrongly typed view makes the lookup throw.
 */
package com.obrorix.novablue.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obrorix.novablue.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  public DashboardFragment dashboardFragment;

  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.dashboardFragment = target;

    target.mPH = Utils.findRequiredViewAsType(source, R.id.tv_ph_value, "field 'mPH'", TextView.class);
    target.mTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature_value, "field 'mTemperature'", TextView.class);
    target.mBattery = Utils.findRequiredViewAsType(source, R.id.tv_battery_value, "field 'mBattery'", TextView.class);
  }

  @Override
  public void unbind() {
    DashboardFragment target = dashboardFragment;
    // A second unbind throws, because the target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    dashboardFragment = null;

    // DashboardFragment's handler writes to these fields, and its pending messages are removed by
    // cancelPolling in onDestroyView.
    target.mPH = null;
    target.mTemperature = null;
    target.mBattery = null;
  }
}
