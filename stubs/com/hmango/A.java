// Stands in for an ad service (com.hmango), which is not served: does nothing.
package com.hmango;

import android.app.Activity;

public class A {
    public static void f(Activity activity) {
    }
}
