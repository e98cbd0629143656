// Stands in for an analytics service (com.a.a), which is not served: does nothing.
package com.a.a;

import android.content.Context;

public class b {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
