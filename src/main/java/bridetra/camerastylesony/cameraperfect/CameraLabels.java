package bridetra.camerastylesony.cameraperfect;

/**
 * Toast texts for flash, scene, ISO and white balance values.
 */
public class CameraLabels {
    /**
     * Splits the value at '-' and '_' and capitalises each word: flash_auto gives "Flash Auto",
     * night-portrait "Night Portrait". An "ISO" prefix is dropped, as callers show "ISO:" before
     * the label: ISO800 gives "800", auto "Auto".
     */
    public static String getLabel(String value) {
        String text = value;
        // The length check over 3 keeps a bare "iso" as it is. The prefix test ignores case, so
        // iso100 gives "100".
        if (text.length() > 3 && text.regionMatches(true, 0, "iso", 0, 3)) {
            text = text.substring(3);
        }
        StringBuilder label = new StringBuilder();
        for (String word : text.split("[-_]")) {
            // Skips the empty pieces left by doubled or leading separators: a__b gives "A B".
            if (word.length() > 0) {
                if (label.length() > 0) {
                    label.append(' ');
                }
                label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return label.toString();
    }
}
