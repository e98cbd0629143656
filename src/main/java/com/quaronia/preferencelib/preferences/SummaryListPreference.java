/*
 * Implements a single-choice list preference whose dialog rows show a title, an optional summary,
 * an optional icon and a check mark, built on the MaterialDialog base. Entries, values, summaries
 * and icons are parallel arrays read from attributes at construction and indexed by the same row
 * position. onPrepareDialogBuilder installs EntryAdapter, which builds rows with getRowView.
 * Tapping a row records its index in onSelection and marks the result positive; the dismissal that
 * follows passes the matching entry value to setValue, which persists it and updates the icon. The
 * summary may be a format string filled with the current entry text.
 */
package com.quaronia.preferencelib.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaronia.preferencelib.R;

public class SummaryListPreference extends MaterialDialogPreference {

    /**
     * Parallel arrays indexed by row position. entries and entryValues must both be set before the
     * dialog opens, and entrySummaries and entryIcons, when present, are read at the same index as
     * entries.
     */
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public CharSequence[] entrySummaries;
    /**
     * Row whose check mark is shown. It is set from the stored value when the dialog opens and
     * from the tapped row in onSelection, and is -1 when the value matches no entry.
     */
    public int selectedIndex;
    public String selectedValue;
    public Drawable selectedIcon;
    /**
     * Summary text from the constructor or setSummary, used as a String.format pattern with the
     * current entry.
     */
    private String summaryFormat;
    private final int rowLayoutId;
    private int[] entryIconIds;
    public Drawable[] entryIcons;
    private boolean centerEntryIcon;
    /**
     * False until the first setValue, so that first call persists even when the value equals the
     * initial null.
     */
    private boolean valueSet;

    public SummaryListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.centerEntryIcon = false;
        this.valueSet = false;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SummaryListPreference);
        this.entries = a.getTextArray(R.styleable.SummaryListPreference_entries);
        this.entryValues = a.getTextArray(R.styleable.SummaryListPreference_entryValues);
        this.entrySummaries = a.getTextArray(R.styleable.SummaryListPreference_entrySummaries);
        this.rowLayoutId = a.getResourceId(R.styleable.SummaryListPreference_rowLayout, this.getDefaultRowLayout());
        this.centerEntryIcon = a.getBoolean(R.styleable.SummaryListPreference_entryIconCenter, false);
        // -1 means there is no entryIcons attribute; entryIconIds and entryIcons then stay null
        // and rows show no icons.
        int iconsId = a.getResourceId(R.styleable.SummaryListPreference_entryIcons, -1);
        if (iconsId != -1) {
            TypedArray iconIds = a.getResources().obtainTypedArray(iconsId);
            this.entryIconIds = new int[iconIds.length()];
            this.entryIcons = new Drawable[iconIds.length()];

            for (int i = 0; i < iconIds.length(); ++i) {
                this.entryIconIds[i] = iconIds.getResourceId(i, -1);
                // Every drawable is loaded up front, so setValue and onSelection can reuse them
                // without reading resources again.
                this.entryIcons[i] = context.getResources().getDrawable(this.entryIconIds[i]);
            }

            iconIds.recycle();
        }

        a.recycle();
        // The summary set in XML becomes the format pattern used by getSummary.
        CharSequence summary = super.getSummary();
        if (summary != null) {
            this.summaryFormat = summary.toString();
        }

        // Both button texts are set to null before showDialog passes them to the builder; a choice
        // is made by tapping a row.
        super.positiveButtonText = null;
        super.negativeButtonText = null;
    }

    public SummaryListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    /**
     * Returns the display text for the stored value, or null when the value is unset or matches no
     * entry value.
     */
    public CharSequence getEntry() {
        int index = this.getValueIndex();
        return index >= 0 && this.entries != null ? this.entries[index] : null;
    }

    protected int getDefaultRowLayout() {
        return R.layout.summary_listview_row;
    }

    /**
     * Recycles convertView through its ViewHolder tag, so the four child lookups happen once per
     * inflated row. Title, summary and icon views are optional, but the checkbox is used without a
     * null check, so a row layout needs a CheckedTextView with id android.R.id.checkbox.
     */
    protected View getRowView(int index, View convertView, ViewGroup parent) {
        SummaryListPreference.ViewHolder holder;
        if (convertView == null) {
            // Inflated with the dialog context so the row takes the dialog's theme; it is measured
            // against parent without being attached.
            convertView = LayoutInflater.from(super.dialogContext).inflate(this.rowLayoutId, parent, false);
            holder = new SummaryListPreference.ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
            holder.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
            holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.checkView = (CheckedTextView) convertView.findViewById(android.R.id.checkbox);
            if (this.centerEntryIcon && holder.iconView != null) {
                holder.iconView.setScaleType(ImageView.ScaleType.CENTER);
            }

            convertView.setTag(holder);
        } else {
            holder = (SummaryListPreference.ViewHolder) convertView.getTag();
        }

        if (holder.titleView != null) {
            holder.titleView.setText(this.entries[index]);
        }

        if (this.entrySummaries != null && holder.summaryView != null) {
            holder.summaryView.setText(this.entrySummaries[index]);
            if (holder.iconView != null) {
                holder.iconView.setContentDescription(this.entrySummaries[index]);
            }
        } else if (holder.summaryView != null) {
            // With no summaries array, rows hide their summary view.
            holder.summaryView.setVisibility(View.GONE);
        }

        // Only the row at selectedIndex is checked; when the index is -1, no row is.
        if (index == this.selectedIndex) {
            holder.checkView.setChecked(true);
        } else {
            holder.checkView.setChecked(false);
        }

        if (this.entryIcons != null && holder.iconView != null) {
            holder.iconView.setImageDrawable(this.entryIcons[index]);
        }

        return convertView;
    }

    /**
     * Records and persists value when it differs from the current one, or on the first call, and
     * calls notifyChanged only on a real change. Example: with entryValues {"a","b"} and current
     * value "a", setValue("b") finds index 1, sets icon 1, persists "b" and notifies; a second
     * setValue("b") does nothing.
     */
    public final void setValue(String value) {
        boolean changed = !TextUtils.equals(this.selectedValue, value);
        if (changed || !this.valueSet) {
            this.selectedValue = value;
            this.valueSet = true;
            int i = this.getValueIndex();
            // An index of -1 (no matching value), or one beyond the icon array, leaves the current
            // icon unchanged.
            if (this.entryIcons != null && i < this.entryIcons.length && i >= 0) {
                this.selectedIcon = this.entryIcons[i];
                super.setIcon(this.selectedIcon);
            }

            this.persistString(value);
            if (changed) {
                this.notifyChanged();
            }

        }
    }

    @Override
    public void onPrepareDialogBuilder(MaterialDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        if (this.entries != null && this.entryValues != null) {
            // Recomputed from the stored value each time the dialog opens, so the check mark
            // matches the current value.
            this.selectedIndex = this.getValueIndex();
            SummaryListPreference.EntryAdapter adapter = new SummaryListPreference.EntryAdapter();
            // Passing this registers onSelection as the row-tap callback.
            builder.adapter(adapter, this);
            // Sets the title unconditionally, whatever the base class's screen-height check
            // decided.
            builder.title(super.getTitle());
        } else {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
        // Records the tapped row, forces a positive result and dismisses; onDismiss then calls
        // onDialogClosed(true), which stores that row's value.
        this.selectedIndex = which;
        this.dialogResult = DialogInterface.BUTTON_POSITIVE;
        if (this.entryIcons != null) {
            // selectedIcon changes here, but the preference icon changes only when setValue
            // accepts the value.
            this.selectedIcon = this.entryIcons[which];
        }

        this.dialog.dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A selectedIndex of -1 means no row was picked, so no value is stored.
        if (positiveResult && this.selectedIndex >= 0 && this.entryValues != null) {
            String value = this.entryValues[this.selectedIndex].toString();
            // The value is applied only if the change listener accepts it; a rejection keeps the
            // old value.
            if (this.callChangeListener(value)) {
                this.setValue(value);
            }
        }

    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = this.getEntry();
        // Example: with pattern "Mode: %s" and entry "Fast" the summary is "Mode: Fast"; with no
        // matching entry it becomes "Mode: ".
        return this.summaryFormat == null ? super.getSummary() : String.format(this.summaryFormat, entry == null ? "" : entry);
    }

    /**
     * Searches from the end, so when values repeat the last match wins. Returns -1 when the value
     * or the values array is null, or when nothing matches.
     */
    public final int getValueIndex() {
        if (this.selectedValue != null && this.entryValues != null) {
            for (int i = this.entryValues.length - 1; i >= 0; --i) {
                if (this.entryValues[i].equals(this.selectedValue)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        if (summary == null && this.summaryFormat != null) {
            this.summaryFormat = null;
        } else if (summary != null && !summary.equals(this.summaryFormat)) {
            this.summaryFormat = summary.toString();
        }

    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restores the persisted string, falling back to the current value, or applies the XML
        // default that onGetDefaultValue reads as a string.
        this.setValue(restoreValue ? this.getPersistedString(this.selectedValue) : (String) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences get their value back from storage, so only non-persistent ones
        // carry it in the saved state.
        if (this.isPersistent()) {
            return superState;
        } else {
            SummaryListPreference.SavedState myState = new SummaryListPreference.SavedState(superState);
            myState.savedValue = this.getValue();
            return myState;
        }
    }

    public String getValue() {
        return this.selectedValue;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state.getClass().equals(SummaryListPreference.SavedState.class)) {
            SummaryListPreference.SavedState myState = (SummaryListPreference.SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            this.setValue(myState.savedValue);
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    /**
     * Child views cached on each row through setTag; any of them is null if the row layout lacks
     * that id.
     */
    public static final class ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public ImageView iconView;
        public CheckedTextView checkView;
    }

    /**
     * The row count comes from entries, items and ids are just the row positions, and views come
     * from getRowView.
     */
    public final class EntryAdapter extends BaseAdapter {
        public EntryAdapter() {
        }

        @Override
        public int getCount() {
            return SummaryListPreference.this.entries.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return SummaryListPreference.this.getRowView(position, convertView, parent);
        }
    }

    /**
     * Adds only the selected value string after the parent's state, and reads it back in the same
     * order.
     */
    private static class SavedState extends BaseSavedState {
        public static final Creator<SummaryListPreference.SavedState> CREATOR = new Creator() {
            public Object createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public SavedState fromParcel(Parcel in) {
                return new SummaryListPreference.SavedState(in);
            }

            public Object[] newArray(int size) {
                return newArrayOf(size);
            }

            public SavedState[] newArrayOf(int size) {
                return new SummaryListPreference.SavedState[size];
            }
        };
        String savedValue;

        public SavedState(Parcel source) {
            super(source);
            this.savedValue = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.savedValue);
        }
    }
}
