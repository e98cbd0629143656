package bridetra.camerastylesony.cameraperfect;

import android.widget.Toast;

/**
 * One kind of message: a toast shown through a queue replaces the one this queue still shows.
 */
public class MessageQueue {
    private Toast toast;

    /**
     * Cancels the toast this queue showed last, then shows the given one.
     */
    public void show(Toast toast) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        // The toast is kept so that the next call can cancel it before showing its own.
        this.toast = toast;
        toast.show();
    }
}
