/*
 * Binds ManualCleanFragment's five direction and stop ImageButtons from the inflated layout when
 * ButterKnife.bind runs, and nulls them on unbind.
 */
package com.obrorix.novablue.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obrorix.novablue.R;

public class ManualCleanFragment_ViewBinding implements Unbinder {
  public ManualCleanFragment manualCleanFragment;

  public ManualCleanFragment_ViewBinding(ManualCleanFragment target, View source) {
    this.manualCleanFragment = target;

    // findRequiredViewAsType throws if the id is missing or the view is not an ImageButton, so the
    // layout must contain all five buttons.
    target.mForwardBtn = Utils.findRequiredViewAsType(source, R.id.btn_forward, "field 'mForwardBtn'", ImageButton.class);
    target.mBackwardBtn = Utils.findRequiredViewAsType(source, R.id.btn_backward, "field 'mBackwardBtn'", ImageButton.class);
    target.mLeftBtn = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'mLeftBtn'", ImageButton.class);
    target.mRightBtn = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'mRightBtn'", ImageButton.class);
    target.mStopBtn = Utils.findRequiredViewAsType(source, R.id.btn_stop, "field 'mStopBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ManualCleanFragment target = manualCleanFragment;
    // A second unbind throws, because the target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    manualCleanFragment = null;

    // Only the fragment's fields are cleared here; the touch listeners that ManualCleanFragment
    // set stay attached to the views.
    target.mForwardBtn = null;
    target.mBackwardBtn = null;
    target.mLeftBtn = null;
    target.mRightBtn = null;
    target.mStopBtn = null;
  }
}
