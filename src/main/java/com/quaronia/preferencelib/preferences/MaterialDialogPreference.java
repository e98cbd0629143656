/*
 * Shows a preference's dialog with the MaterialDialog library and tracks which button acted on it.
 * Clicking the preference calls showDialog, which builds the dialog from the attributes read at
 * construction. It lets subclasses adjust the builder through onPrepareDialogBuilder, registers
 * for activity-destroy notices through a hidden PreferenceManager method, and then shows the
 * dialog. Button callbacks record the button code in dialogResult; on dismissal onDismiss tells
 * onDialogClosed whether that code was positive, then unregisters. While the dialog is showing,
 * its state is saved with the preference and the dialog is reopened on restore.
 */
package com.quaronia.preferencelib.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaronia.preferencelib.R;

import java.lang.reflect.Method;

public class MaterialDialogPreference extends Preference implements DialogInterface.OnDismissListener, PreferenceManager.OnActivityDestroyListener, MaterialDialog.ListCallback, MaterialDialog.InputCallback {

    /**
     * Optional handler that showDialog attaches to the dialog's title frame; while it is null, no
     * long-click handler is added.
     */
    public View.OnLongClickListener titleLongClickListener = null;
    public int layoutResId;
    /**
     * Code of the button that last acted on the dialog. It is reset to BUTTON_NEGATIVE before each
     * show, so a dismissal with no button press reports a negative result.
     */
    public int dialogResult;
    public CharSequence positiveButtonText;
    public CharSequence negativeButtonText;
    public CharSequence message;
    /**
     * Context used to build the dialog and inflate its content: either the preference context or a
     * themed wrapper built from dialogContentContext.
     */
    Context dialogContext;
    MaterialDialog dialog;
    private CharSequence dialogTitle;
    private Drawable dialogIcon;
    /**
     * Maps the three dialog buttons to the DialogInterface positive, negative and neutral codes
     * before handing them to onButtonClick.
     */
    private MaterialDialog.ButtonCallback dialogButtonListener = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog materialDialog) {
            MaterialDialogPreference.this.onButtonClick(materialDialog, DialogInterface.BUTTON_POSITIVE);
        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            MaterialDialogPreference.this.onButtonClick(materialDialog, DialogInterface.BUTTON_NEGATIVE);
        }

        @Override
        public void onNeutral(MaterialDialog materialDialog) {
            MaterialDialogPreference.this.onButtonClick(materialDialog, DialogInterface.BUTTON_NEUTRAL);
        }
    };

    public MaterialDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs, defStyle, 0);
    }

    public MaterialDialogPreference(Context context, AttributeSet attrs) {
        // Uses the platform dialogPreferenceStyle theme attribute as the default style.
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    /**
     * Reads the dialog title, message, icon, button texts, layout and content theme. A missing
     * title falls back to the preference title, and missing button texts fall back to the
     * library's done and cancel strings.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.materialDialogPreference, defStyleAttr, defStyleRes);

        this.dialogTitle = a.getString(R.styleable.materialDialogPreference_android_dialogTitle);
        if (this.dialogTitle == null) {
            this.dialogTitle = this.getTitle();
        }

        this.message = a.getString(R.styleable.materialDialogPreference_android_dialogMessage);
        this.dialogIcon = a.getDrawable(R.styleable.materialDialogPreference_android_dialogIcon);
        if (a.hasValue(R.styleable.materialDialogPreference_android_positiveButtonText)) {
            this.positiveButtonText = a.getString(R.styleable.materialDialogPreference_android_positiveButtonText);
        } else {
            this.positiveButtonText = context.getString(R.string.done);
        }
        if (a.hasValue(R.styleable.materialDialogPreference_android_negativeButtonText)) {
            this.negativeButtonText = a.getString(R.styleable.materialDialogPreference_android_negativeButtonText);
        } else {
            this.negativeButtonText = context.getString(R.string.cancel);
        }

        // layoutResId starts at 0, so without a dialogLayout attribute createDialogView returns
        // null and the plain message is shown instead.
        this.layoutResId = a.getResourceId(R.styleable.materialDialogPreference_android_dialogLayout, this.layoutResId);
        if (a.hasValue(R.styleable.materialDialogPreference_dialogContentContext)) {
            // Wraps the preference context in the given theme, so the dialog and its content are
            // built with that theme.
            this.dialogContext = new ContextThemeWrapper(this.getContext(), a.getResourceId(R.styleable.materialDialogPreference_dialogContentContext, 0));
        } else {
            this.dialogContext = this.getContext();
        }

    }

    /**
     * state is null for a fresh show from onClick; it holds the saved dialog bundle when
     * onRestoreInstanceState reopens the dialog.
     */
    protected void showDialog(Bundle state) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.dialogContext)
                .icon(this.dialogIcon)
                .dismissListener(this)
                .callback(this.dialogButtonListener)
                .positiveText(this.positiveButtonText)
                .negativeText(this.negativeButtonText)
                .autoDismiss(true);
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // The title is only shown on screens taller than 360dp
        float heightDp = metrics.heightPixels / metrics.density;
        // Example: 1280 pixels tall at density 2.0 gives 640dp, so the title is set; 600 pixels at
        // density 2.0 gives 300dp, so it is left out.
        if (heightDp > 360.0F) {
            builder.title(this.dialogTitle);
        }

        // Reset before the builder hook runs, so a result left over from an earlier dialog cannot
        // carry into this one.
        this.dialogResult = DialogInterface.BUTTON_NEGATIVE;
        // A custom layout replaces the plain message content; updateMessageView then writes the
        // message into that layout's android.R.id.message view.
        View contentView = this.createDialogView(this.dialogContext);
        if (contentView != null) {
            this.updateMessageView(contentView);
            builder.customView(contentView, false);
        } else {
            builder.content(this.message);
        }

        // Runs after the content is chosen, so a subclass can change the title, content or adapter
        // on the same builder before build; SummaryListPreference installs its list adapter here.
        this.onPrepareDialogBuilder(builder);

        // The listener registration on PreferenceManager is hidden, so it is invoked reflectively
        try {
            PreferenceManager preferenceManager = this.getPreferenceManager();
            Method method = preferenceManager.getClass().getDeclaredMethod("registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, this);
        } catch (Exception ignored) {
        }

        this.dialog = builder.build();
        // Applies saved state only when reopening. The dismiss listener is set again on the built
        // dialog, and outside touches are allowed to cancel it.
        if (state != null) {
            this.dialog.onRestoreInstanceState(state);
            this.dialog.setOnDismissListener(this);
            this.dialog.setCanceledOnTouchOutside(true);
        }

        if(this.titleLongClickListener != null) {
            // The wrapper reads titleLongClickListener when a long click happens, not when it is
            // attached.
            this.dialog.findViewById(R.id.titleFrame).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    return MaterialDialogPreference.this.titleLongClickListener.onLongClick(view);
                }
            });
        }

        this.dialog.show();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    /**
     * Inflates the configured layout with no parent, or returns null when layoutResId is 0, which
     * makes showDialog fall back to the plain message.
     */
    public View createDialogView(Context context) {
        return this.layoutResId != 0 ? LayoutInflater.from(context).inflate(this.layoutResId, null) : null;
    }

    /**
     * Shows the message view only when the message is non-empty. Visibility is touched only if it
     * differs.
     */
    public void updateMessageView(View contentView) {
        View messageView = contentView.findViewById(android.R.id.message);
        if (messageView != null) {
            CharSequence text = this.message;
            boolean isSetMessage = !TextUtils.isEmpty(text);
            if (isSetMessage) {
                if (messageView instanceof TextView) {
                    ((TextView) messageView).setText(text);
                }
            }

            int newVisibility = isSetMessage ? View.VISIBLE : View.GONE;
            if (messageView.getVisibility() != newVisibility) {
                messageView.setVisibility(newVisibility);
            }
        }

    }

    /**
     * Hook for subclasses to adjust the builder before build. The base version only resets
     * dialogResult to negative, so overrides call super to keep that reset.
     */
    public void onPrepareDialogBuilder(MaterialDialog.Builder builder) {
        this.dialogResult = DialogInterface.BUTTON_NEGATIVE;
    }

    /**
     * Empty hook; it receives true only when dialogResult holds BUTTON_POSITIVE at dismissal.
     */
    protected void onDialogClosed(boolean positiveResult) {
    }

    @Override
    public void onActivityDestroy() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }

    @Override
    protected void onClick() {
        // Opens a dialog only when none is showing, so repeated clicks do not stack dialogs.
        if (this.dialog == null || !this.dialog.isShowing()) {
            this.showDialog(null);
            this.dialogResult = DialogInterface.BUTTON_NEGATIVE;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the positive button, or a choice that set it, closes positively; other buttons and
        // a cancel close negatively.
        this.onDialogClosed(this.dialogResult == DialogInterface.BUTTON_POSITIVE);

        // Unregistration failures are printed and otherwise ignored.
        try {
            PreferenceManager preferenceManager = this.getPreferenceManager();
            Method method = preferenceManager.getClass().getDeclaredMethod("unregisterOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Adds its own state only while the dialog is showing; otherwise the parent state is
        // returned as is, and restore passes it straight to the parent.
        Parcelable superState = super.onSaveInstanceState();
        if (this.dialog != null && this.dialog.isShowing()) {
            SavedState myState = new SavedState(superState);
            myState.dialogShowing = true;
            myState.dialogState = this.dialog.onSaveInstanceState();
            return myState;
        } else {
            return superState;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Matches the exact class. A wrapper saved by a subclass is unwrapped by that subclass
        // first, and its inner state arrives here.
        if (state != null && state.getClass().equals(SavedState.class)) {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            if (myState.dialogShowing) {
                // Reopens the dialog with its saved bundle, which showDialog applies through
                // onRestoreInstanceState.
                this.showDialog(myState.dialogState);
            }
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    public void onInput(MaterialDialog materialDialog, CharSequence input) {
    }

    /**
     * Stores the pressed button code; onDismiss reads it later to decide whether the result is
     * positive.
     */
    public void onButtonClick(DialogInterface dialog, int which) {
        this.dialogResult = which;
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
    }

    /**
     * After the parent's data, the parcel holds dialogShowing as an int (1 for true, 0 for false)
     * and then the dialog's Bundle; the Parcel constructor reads them in the same order.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Raw Creator type; the untyped methods delegate to the typed helpers fromParcel and
         * newArrayOf.
         */
        public static final Creator<SavedState> CREATOR = new Creator() {
            public Object createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public SavedState fromParcel(Parcel in) {
                return new SavedState(in);
            }

            public Object[] newArray(int size) {
                return newArrayOf(size);
            }

            public SavedState[] newArrayOf(int size) {
                return new SavedState[size];
            }
        };
        boolean dialogShowing;
        Bundle dialogState;

        public SavedState(Parcel source) {
            super(source);
            // Any stored value other than 1 reads as false.
            this.dialogShowing = source.readInt() == 1;
            this.dialogState = source.readBundle();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.dialogShowing ? 1 : 0);
            dest.writeBundle(this.dialogState);
        }
    }
}
