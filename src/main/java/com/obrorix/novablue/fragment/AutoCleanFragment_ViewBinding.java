/*
 * Connects AutoCleanFragment to its layout: it looks up the mode radio group and the auto-clean
 * button, sends button clicks to autoRun, and undoes all of this in unbind.
 */
package com.obrorix.novablue.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrorix.novablue.R;
import com.obrorix.novablue.ui.MyRadioGroup;

public class AutoCleanFragment_ViewBinding implements Unbinder {
  public AutoCleanFragment autoCleanFragment;
  public View autoCleanView;

  public AutoCleanFragment_ViewBinding(AutoCleanFragment target, View source) {
    this.autoCleanFragment = target;

    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_autoCleanMode, "field 'mRadioGroup'", MyRadioGroup.class);
    // findRequiredView throws if the id is absent; the button is kept in autoCleanView so unbind
    // can detach its click listener.
    View view = Utils.findRequiredView(source, R.id.btn_autoclean, "field 'mAutoCleanBtn' and method 'autoRun'");
    target.mAutoCleanBtn = Utils.castView(view, R.id.btn_autoclean, "field 'mAutoCleanBtn'", Button.class);

    autoCleanView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives in quick succession
    // after another, so a double tap does not start and immediately stop a run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.autoRun(v);
      }
    });
  }

  @Override
  public void unbind() {
    AutoCleanFragment target = autoCleanFragment;
    // Clearing the target first makes a second unbind throw instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    autoCleanFragment = null;

    target.mRadioGroup = null;
    target.mAutoCleanBtn = null;

    autoCleanView.setOnClickListener(null);
    autoCleanView = null;
  }
}
