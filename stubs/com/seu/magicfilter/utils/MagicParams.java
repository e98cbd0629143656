// Stands in for the context holder of the magicfilter GL filter renderer (com.seu.magicfilter), which is not served.
package com.seu.magicfilter.utils;

import android.content.Context;

/**
 * Holds the context the renderer works in; MainActivity sets it to itself.
 */
public class MagicParams {
    public static Context context;
}
