// Stands in for the rey material library's switch (com.rey.material.widget.Switch).
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A switch that reports each change of its checked state to an a_2 listener.
 */
public class Switch extends android.widget.Switch {
    private a_2 listener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && this.listener != null) {
            this.listener.a(this, checked);
        }
    }

    public interface a_2 {
        void a(Switch view, boolean checked);
    }
}
