/*
 * Declares a single callback taking an untyped insets object and a flag for the top inset.
 */
package android.support.v4.widget;

interface DrawerLayoutImpl {
    void setChildInsets(Object insets, boolean topInset);
}
