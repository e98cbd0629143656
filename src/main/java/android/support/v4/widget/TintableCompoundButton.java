/*
 * Declares a contract for reading and writing a compound button's tint color list and PorterDuff
 * tint mode, each of which may be null.
 */
package android.support.v4.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

import androidx.annotation.Nullable;

public interface TintableCompoundButton {
    @Nullable
    ColorStateList getSupportButtonTintList();

    void setSupportButtonTintList(@Nullable ColorStateList tint);

    @Nullable
    PorterDuff.Mode getSupportButtonTintMode();

    void setSupportButtonTintMode(@Nullable PorterDuff.Mode tintMode);
}
