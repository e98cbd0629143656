// Stands in for the material-dialogs library's dialog (MaterialDialog, f in the obfuscated build).
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaronia.preferencelib.R;

/**
 * A dialog laid out in code from its builder: title frame (icon and title), message or custom
 * view, list, and negative/positive buttons.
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
        LinearLayout titleFrame = new LinearLayout(context);
        titleFrame.setId(R.id.titleFrame);
        titleFrame.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.icon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(builder.icon);
            titleFrame.addView(icon);
        }
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setId(android.R.id.title);
            title.setText(builder.title);
            title.setTextSize(20);
            titleFrame.addView(title);
        }
        titleFrame.setVisibility(titleFrame.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        root.addView(titleFrame);
        if (builder.message != null) {
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(builder.message);
            root.addView(message);
        }
        if (builder.customView != null) {
            View content = builder.customView;
            if (builder.wrapInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(content);
                content = scroll;
            }
            root.addView(content);
        }
        if (builder.adapter != null) {
            ListView list = new ListView(context);
            list.setId(android.R.id.list);
            list.setAdapter(builder.adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's text is its title view's, if it has one.
                    View title = view == null ? null : view.findViewById(android.R.id.title);
                    f.this.builder.listCallback.a(f.this, view, position, title instanceof TextView ? ((TextView) title).getText() : null);
                    if (f.this.builder.autoDismiss) {
                        dismiss();
                    }
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(-1, -2, 1));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, android.R.id.button2, builder.negativeText);
        addButton(buttons, android.R.id.button1, builder.positiveText);
        root.addView(buttons);
        setContentView(root);
        setOnDismissListener(builder.dismissListener);
    }

    /**
     * Adds a button unless its text is null; a click reports to the button callback, then
     * dismisses when auto-dismiss is on.
     */
    private void addButton(LinearLayout bar, final int id, CharSequence text) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (f.this.builder.callback != null) {
                    if (id == android.R.id.button1) {
                        f.this.builder.callback.b(f.this);
                    } else {
                        f.this.builder.callback.c(f.this);
                    }
                }
                if (f.this.builder.autoDismiss) {
                    dismiss();
                }
            }
        });
        bar.addView(button);
    }

    /**
     * The builder.
     */
    public static class a_2 {
        final Context context;
        Drawable icon;
        CharSequence title, message, positiveText, negativeText;
        View customView;
        boolean wrapInScroll, autoDismiss;
        ListAdapter adapter;
        d listCallback;
        b callback;
        DialogInterface.OnDismissListener dismissListener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public a_2 a(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public a_2 a(b callback) {
            this.callback = callback;
            return this;
        }

        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a_2 a(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public a_2 a(View view, boolean wrapInScroll) {
            this.customView = view;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        public a_2 a(ListAdapter adapter, d listCallback) {
            this.adapter = adapter;
            this.listCallback = listCallback;
            return this;
        }

        public a_2 b(CharSequence message) {
            this.message = message;
            return this;
        }

        public a_2 c(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public a_2 d(CharSequence negativeText) {
            this.negativeText = negativeText;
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
