// Stands in for the filter types of the magicfilter GL filter renderer (com.seu.magicfilter), which is not served.
package com.seu.magicfilter.filter.helper;

/**
 * Filter types; FilterIcons keeps its names and icons in this order.
 */
public enum MagicFilterType {
    NONE, WARM, COOL, SUNSET, SKETCH, ROMANCE, ANTIQUE, BLACKCAT
}
