/*
 * Holds each SharedPreferences key as a method returning a fixed string, so readers and writers
 * share one spelling. Three keys take a camera id and append it, giving each camera its own value;
 * the rest are single keys for the whole app.
 */
package bridetra.camerastylesony.cameraperfect;

/**
 * The SharedPreferences keys the app reads and writes.
 */
public class PrefKeys {
    public static String getBeautyLevelKey() {
        return "preference_beauty_level";
    }

    public static String getFilterKey() {
        return "preference_filter";
    }

    public static String getISOPreferenceKey() {
        return "preference_iso";
    }

    public static String getSceneModePreferenceKey() {
        return "preference_scene_mode";
    }

    public static String getGridPreferenceKey() {
        return "preference_grid";
    }

    public static String getRatioPreferenceKey() {
        return "preference_ratio";
    }

    /**
     * Holds one of the preference_photo_mode_* strings that CameraSetup.getPhotoMode matches; any
     * other value means Standard.
     */
    public static String getPhotoModePreferenceKey() {
        return "preference_photo_mode";
    }

    /**
     * Stored as a string of whole seconds; CameraSetup.getTimerPref parses it and multiplies by
     * 1000.
     */
    public static String getTimerPreferenceKey() {
        return "preference_timer";
    }

    /**
     * Only the value "single" turns touch capture on in CameraSetup.
     */
    public static String getTouchCapturePreferenceKey() {
        return "preference_touch_capture";
    }

    /**
     * Read as a string, default "1", by CameraSetup.getRepeatPref.
     */
    public static String getBurstModePreferenceKey() {
        return "preference_burst_mode";
    }

    public static String getWhiteBalancePreferenceKey() {
        return "preference_white_balance";
    }

    /**
     * Camera 1 gives flash_value_1, so switching cameras switches the flash setting with it.
     */
    public static String getFlashPreferenceKey(int cameraId) {
        return "flash_value_" + cameraId;
    }

    /**
     * Per camera like the flash key; a missing entry reads as null in CameraSetup.
     */
    public static String getResolutionPreferenceKey(int cameraId) {
        return "camera_resolution_" + cameraId;
    }

    public static String getVideoQualityPreferenceKey(int cameraId) {
        return "video_quality_" + cameraId;
    }

    public static String getResolutionLevelPreferenceKey() {
        return "preference_resolution_level";
    }

    public static String getColorEffectPreferenceKey() {
        return "preference_color_effect";
    }

    public static String getAudioControlPreferenceKey() {
        return "preference_audio_control";
    }

    public static String getAudioNoiseSensitivityPreferenceKey() {
        return "preference_audio_noise_control_sensitivity";
    }

    public static String getImmersiveModePreferenceKey() {
        return "preference_immersive_mode";
    }

    public static String getKeepDisplayOnPreferenceKey() {
        return "preference_keep_display_on";
    }

    public static String getShowWhenLockedPreferenceKey() {
        return "preference_show_when_locked";
    }

    public static String getShowTakePhotoPreferenceKey() {
        return "preference_show_take_photo";
    }

    public static String getSaveLocationPreferenceKey() {
        return "preference_save_location";
    }

    public static String getSaveLocationSAFPreferenceKey() {
        return "preference_save_location_saf";
    }

    public static String getUsingSAFPreferenceKey() {
        return "preference_using_saf";
    }

    public static String getRecordAudioPreferenceKey() {
        return "preference_record_audio";
    }

    /**
     * Seconds as a string, turned into milliseconds by CameraSetup.
     */
    public static String getVideoMaxDurationPreferenceKey() {
        return "preference_video_max_duration";
    }

    public static String getVideoFlashPreferenceKey() {
        return "preference_video_flash";
    }

    /**
     * Auto-stabilise only runs when this is true and the preview controller reports a level angle.
     */
    public static String getAutoStabilisePreferenceKey() {
        return "preference_auto_stabilise";
    }

    public static String getExposureTimePreferenceKey() {
        return "preference_exposure_time";
    }

    /**
     * CameraSetup treats "portrait" and "landscape" as fixed orientations; other values, default
     * "none", follow the device.
     */
    public static String getLockOrientationPreferenceKey() {
        return "preference_lock_orientation";
    }

    public static String getFirstTimePreferenceKey() {
        return "done_first_time";
    }

    public static String getDeviceDefaultsPreferenceKey() {
        return "done_device_defaults";
    }

    public static String getShowRatePromptKey() {
        return "show_rate_prompt";
    }

    public static String getShutterCountKey() {
        return "shutter_count";
    }

    public static String getLastRatePromptTimeKey() {
        return "last_rate_prompt_time";
    }

    public static String getShowFunctionHintKey() {
        return "show_function_hint";
    }

    public static String getFaceDetectionPreferenceKey() {
        return "preference_face_detection";
    }

    /**
     * A boolean checked both before listening for location and before writing GPS tags to EXIF.
     */
    public static String getLocationPreferenceKey() {
        return "preference_location";
    }

    /**
     * Parsed as a long by CameraSetup, with no unit conversion.
     */
    public static String getVideoMaxFileSizePreferenceKey() {
        return "preference_video_max_filesize";
    }

    /**
     * When true, touch is locked for the length of each video recording.
     */
    public static String getLockVideoPreferenceKey() {
        return "preference_lock_video";
    }

    public static String getVolumeKeysPreferenceKey() {
        return "preference_volume_keys";
    }
}
