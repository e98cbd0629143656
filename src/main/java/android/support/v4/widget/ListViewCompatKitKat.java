/*
 * Scrolls a ListView's contents by y pixels through the platform scrollListBy call.
 */
package android.support.v4.widget;

import android.widget.ListView;

class ListViewCompatKitKat {
    static void scrollListBy(ListView listView, int y) {
        listView.scrollListBy(y);
    }
}
