/*
 * Shows a two-state preference with a material Switch in its widget slot, keeping the switch and
 * the stored checked state in step. Binding attaches a listener that forwards switch changes to
 * setChecked. A click sets the switch once the change listener accepts the new value, and
 * setChecked also notifies an optional OnValueChangedListener. A static block looks up
 * Preference's private recycle flag by reflection on API 21 and later, and the constructor sets
 * that flag to true.
 */
package com.quaronia.preferencelib.preferences;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaronia.preferencelib.R;
import com.rey.material.widget.Switch;

import java.lang.reflect.Field;

public class SwitchCompatPreference extends TwoStatePreference {
    private Switch switchView = null;
    /**
     * Shared by all instances; it is null below API 21 or when the lookup fails, in which case the
     * constructor skips the write.
     */
    private static Field canRecycleLayoutField = null;
    private OnValueChangedListener changeListener;

    private Switch.OnCheckedChangeListener checkedListener = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(Switch v, boolean isChecked) {
            SwitchCompatPreference.this.setChecked(isChecked);
        }
    };

    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWidgetLayoutResource(R.layout.preference_widget_switch);

        try {
            if (canRecycleLayoutField != null) {
                canRecycleLayoutField.setAccessible(true);
                canRecycleLayoutField.set(this, true);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        return super.getView(convertView, parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The switch is rebound on every bind. Its listener calls setChecked, so toggling the
        // widget updates the preference. The listener is set first, so a recycled row's switch
        // does not write this value into the preference it showed before.
        this.switchView = (Switch) view.findViewById(android.R.id.checkbox);
        this.switchView.setOnCheckedChangeListener(this.checkedListener);
        this.switchView.setChecked(this.isChecked());
        this.switchView.setEnabled(this.isEnabled());
    }

    @Override
    protected void onClick() {
        // The stored value is not set here; it changes when the switch's listener calls
        // setChecked. This uses the switchView from the last bind.
        boolean newValue = !this.isChecked();
        if (this.callChangeListener(newValue)) {
            this.switchView.setChecked(newValue);
        }

    }

    @Override
    public void setChecked(boolean checked) {
        // The extra listener is notified on every call, even when the value is unchanged.
        super.setChecked(checked);
        if (this.changeListener != null) {
            this.changeListener.onValueChanged(this, checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // switchView is null until the first bind, so before then only the preference state
        // changes.
        if (this.switchView != null) {
            this.switchView.setEnabled(enabled);
        }

    }

    public interface OnValueChangedListener {
        void onValueChanged(Preference preference, Object newValue);
    }

    // The recycle flag is a private field of Preference, reached through reflection
    static {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                canRecycleLayoutField = Preference.class.getDeclaredField("mCanRecycleLayout");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            canRecycleLayoutField = null;
        }

    }
}
