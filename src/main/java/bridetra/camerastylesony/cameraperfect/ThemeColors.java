package bridetra.camerastylesony.cameraperfect;

import android.graphics.Color;

/**
 * Border colours of the panel items: amber for the selected one, none for the others.
 */
public class ThemeColors {
    public static final int selectedColor = 0xFFFFC107;
    /**
     * This colour is transparent, so an unselected item shows no border or fill.
     */
    public static final int normalColor = Color.TRANSPARENT;
}
