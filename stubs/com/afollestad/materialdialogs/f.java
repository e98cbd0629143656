// Stands in for the material-dialogs library's dialog (MaterialDialog, f in the obfuscated build).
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
public class f extends Dialog {
    private final a_2 builder;

    protected f(a_2 builder) {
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
                f.this.builder.listCallback.a(f.this, view, position, title instanceof TextView ? ((TextView) title).getText() : null);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(-1, -2, 1));
        setContentView(root);
        setOnDismissListener(builder.dismissListener);
    }

    /**
     * The builder.
     */
    public static class a_2 {
        final Context context;
        CharSequence title;
        ListAdapter adapter;
        d listCallback;
        DialogInterface.OnDismissListener dismissListener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(Drawable icon) {
            return this;
        }

        public a_2 a(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public a_2 a(b callback) {
            return this;
        }

        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a_2 a(boolean autoDismiss) {
            return this;
        }

        public a_2 a(View view, boolean wrapInScroll) {
            return this;
        }

        public a_2 a(ListAdapter adapter, d listCallback) {
            this.adapter = adapter;
            this.listCallback = listCallback;
            return this;
        }

        public a_2 b(CharSequence message) {
            return this;
        }

        public a_2 c(CharSequence positiveText) {
            return this;
        }

        public a_2 d(CharSequence negativeText) {
            return this;
        }

        public f b() {
            return new f(this);
        }
    }

    /**
     * Button callback: positive (b), negative (c), neutral (d).
     */
    public static abstract class b {
        public void b(f dialog) {
        }

        public void c(f dialog) {
        }

        public void d(f dialog) {
        }
    }

    /**
     * List callback: the dialog, the row view, its position and its text (or null).
     */
    public interface d {
        void a(f dialog, View view, int which, CharSequence text);
    }

    /**
     * Input callback.
     */
    public interface e {
        void a(f dialog, CharSequence input);
    }
}
