// Stands in for the context holder of the magicfilter GL filter renderer (com.seu.magicfilter), which is not served.
package com.seu.magicfilter.d;

import android.content.Context;

/**
 * Holds the context the renderer works in; MainActivity sets it to itself.
 */
public class a_2 {
    public static Context a;
}
