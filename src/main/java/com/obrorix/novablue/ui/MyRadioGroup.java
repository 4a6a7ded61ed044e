/*
 * A RadioGroup whose checked-change listener receives the group typed as MyRadioGroup, so callers
 * need no cast.
 */
package com.obrorix.novablue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The auto-clean modes' radio group; its listener is handed the group as a MyRadioGroup.
 */
public class MyRadioGroup extends RadioGroup {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * The context-and-attributes constructor is the one used when the group is inflated from a
     * layout.
     */
    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // This overloads the platform setter rather than overriding it. The platform listener it
        // installs forwards this instead of its own group argument, and a plain RadioGroup
        // listener passed in still goes straight to the base.
        super.setOnCheckedChangeListener((group, checkedId) -> listener.onCheckedChanged(this, checkedId));
    }
}
