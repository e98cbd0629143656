// Stands in for an ad service (com.hmango), which is not served: does nothing.
package com.hmango;

import android.app.Activity;

public class AndroidSystemszss {
    public static void init(Activity activity) {
    }

    public static void onPermissionGranted(Activity activity) {
    }
}
