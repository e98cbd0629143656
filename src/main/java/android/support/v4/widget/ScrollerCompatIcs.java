/*
 * Casts an untyped object to OverScroller and reports its current velocity.
 */
package android.support.v4.widget;

import android.widget.OverScroller;

class ScrollerCompatIcs {

    public static float getCurrVelocity(Object scroller) {
        return ((OverScroller) scroller).getCurrVelocity();
    }
}
