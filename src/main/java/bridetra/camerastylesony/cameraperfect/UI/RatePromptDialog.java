/*
 * A plain Dialog whose layout is built in code: the app name as the title, a message, and a row
 * with "Later" then "Rate" at its end. Each button calls its callback on the listener from
 * setListener and then dismisses the dialog. setListener is therefore a precondition before either
 * button is pressed. The dialog only reports the choice; the listener decides what it does.
 */
package bridetra.camerastylesony.cameraperfect.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bridetra.camerastylesony.cameraperfect.R;

/**
 * Asks the user to rate the app: a message and the buttons "Later" and "Rate", each reporting
 * to the listener and then closing the dialog.
 */
public class RatePromptDialog extends Dialog {
    private RatePromptListener listener;

    public RatePromptDialog(Context context) {
        super(context);
        setTitle(R.string.app_name);
        // Converts 16 dp to pixels, so at density 3 the padding is 48 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText("Do you like this app? Please take a moment to rate it.");
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END pushes both buttons to the end of the row, which is the right side in
        // left-to-right layouts.
        buttons.setGravity(Gravity.END);
        Button later = new Button(context);
        later.setText("Later");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatePromptDialog.this.listener.onLater();
                dismiss();
            }
        });
        Button rate = new Button(context);
        rate.setText("Rate");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatePromptDialog.this.listener.onRate();
                dismiss();
            }
        });
        buttons.addView(later);
        buttons.addView(rate);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setListener(RatePromptListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per button. Each runs before the dialog is dismissed.
     */
    public interface RatePromptListener {
        void onLater();

        void onRate();
    }
}
