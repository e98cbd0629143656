// Stands in for the material-dialogs library's dialog (MaterialDialog); its served builds need the
// support library, which is not served.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaronia.preferencelib.R;

/**
 * A dialog laid out in code from its builder: the title, then the list. The settings' list
 * preferences set no icon, message, custom view or button text, so none is drawn.
 */
public class MaterialDialog extends Dialog {
    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView heading = new TextView(context);
        heading.setId(R.id.titleFrame);
        heading.setText(builder.title);
        heading.setTextSize(20);
        root.addView(heading);
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setAdapter(builder.adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's text is its title view's, if it has one.
                View title = view == null ? null : view.findViewById(android.R.id.title);
                MaterialDialog.this.builder.listCallback.onSelection(MaterialDialog.this, view, position, title instanceof TextView ? ((TextView) title).getText() : null);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(-1, -2, 1));
        setContentView(root);
        setOnDismissListener(builder.dismissListener);
    }

    /**
     * The builder.
     */
    public static class Builder {
        final Context context;
        CharSequence title;
        ListAdapter adapter;
        ListCallback listCallback;
        DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored in this stub, which draws only the title and the list; the library shows the
         * icon, content text, button texts and custom view.
         */
        public Builder icon(Drawable icon) {
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Ignored here, so the ButtonCallback methods are never called by this stub, unlike the
         * library, which calls them when its buttons are pressed.
         */
        public Builder callback(ButtonCallback callback) {
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Ignored in this stub; the library uses this flag to decide whether to dismiss the dialog
         * on a button press.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            return this;
        }

        public Builder customView(View view, boolean wrapInScroll) {
            return this;
        }

        public Builder adapter(ListAdapter adapter, ListCallback listCallback) {
            this.adapter = adapter;
            this.listCallback = listCallback;
            return this;
        }

        public Builder content(CharSequence message) {
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    /**
     * List callback: the dialog, the row view, its position and its text (or null).
     */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View view, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }
}
