package bridetra.camerastylesony.cameraperfect;

import com.seu.magicfilter.filter.helper.MagicFilterType;

/**
 * Name string and icon per filter type, and the type for a stored display name.
 */
public class FilterIcons {
    /**
     * In the order of the constants of MagicFilterType.
     */
    private static final int[] NAMES = {R.string.filter_original, R.string.filter_warm, R.string.filter_cool,
            R.string.filter_sunset, R.string.filter_sketch, R.string.filter_romance, R.string.filter_antique,
            R.string.filter_blackcat};
    /**
     * ICONS follows the same order as NAMES. Each array needs one entry per MagicFilterType
     * constant, or ordinal() indexes past its end.
     */
    private static final int[] ICONS = {R.drawable.filter_none, R.drawable.filter_warm, R.drawable.filter_cool,
            R.drawable.filter_sunset, R.drawable.filter_sketch, R.drawable.filter_romance, R.drawable.filter_antique,
            R.drawable.filter_blackcat};

    /**
     * The display names are the type names capitalised ("Warm" is WARM), except "Original",
     * which is NONE. An unknown name gives NONE.
     */
    public static MagicFilterType getFilterType(String name) {
        for (MagicFilterType filter : MagicFilterType.values()) {
            // Matching ignores case, so "warm" and "WARM" both give WARM. A null name matches
            // nothing and gives NONE.
            if (filter.name().equalsIgnoreCase(name)) {
                return filter;
            }
        }
        return MagicFilterType.NONE;
    }

    /**
     * The string resource of the filter's display name.
     */
    public static int getFilterName(MagicFilterType filter) {
        return NAMES[filter.ordinal()];
    }

    public static int getIconResId(MagicFilterType filter) {
        return ICONS[filter.ordinal()];
    }
}
