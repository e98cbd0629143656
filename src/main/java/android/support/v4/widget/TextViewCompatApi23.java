/*
 * Applies a text appearance style resource to a TextView through the platform single-argument
 * setTextAppearance call.
 */
package android.support.v4.widget;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

class TextViewCompatApi23 {
    public static void setTextAppearance(@NonNull TextView textView, @StyleRes int resId) {
        textView.setTextAppearance(resId);
    }
}
