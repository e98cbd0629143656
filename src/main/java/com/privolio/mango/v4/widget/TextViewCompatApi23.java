package com.privolio.mango.v4.widget;

import android.widget.TextView;

import com.privolio.mango.annotation.NonNull;
import com.privolio.mango.annotation.StyleRes;

class TextViewCompatApi23 {
    /**
     * Applies the style resource's text attributes to the view using the single-argument overload.
     */
    public static void setTextAppearance(@NonNull TextView textView, @StyleRes int resId) {
        textView.setTextAppearance(resId);
    }
}
