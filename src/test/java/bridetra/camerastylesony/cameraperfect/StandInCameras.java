/*
 * install() fills Robolectric's shadow camera: for ids 0 and 1 it sets camera info and a parameter
 * set through an opened and released camera, then registers four camcorder profiles per id.
 * launch() runs install() and then start(); start() alone reuses whatever camera info is
 * registered at that moment. item(), click() and jpeg() let tests reach RecyclerView rows and hand
 * saveImage a solid-colour JPEG.
 */
package bridetra.camerastylesony.cameraperfect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers a back and a front camera, with their camcorder profiles, in Robolectric's camera
 * stand-in, grants the camera permission and launches MainActivity as the launcher does.
 */
public class StandInCameras {
    public static void install() {
        // Id 0 is the back camera with sensor orientation 90, and id 1 is the front camera with
        // 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // The camera is released after setParameters, so the id is free when the activity
            // opens it.
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // The "-values" keys hold comma-separated WxH lists, the form that Camera.Parameters
            // parses into supported sizes.
            parameters.set("picture-size-values", "4000x3000,1920x1080,1280x720,1080x1080,640x480");
            parameters.set("preview-size-values", "1920x1080,1440x1080,1280x720,1080x1080,640x480");
            parameters.set("video-size-values", "1920x1080,1280x720,640x480");
            parameters.set("scene-mode", "auto");
            parameters.set("scene-mode-values", "auto,night,portrait,landscape,night-portrait");
            parameters.set("iso", "auto");
            parameters.set("iso-values", "auto,100,200,400,800");
            parameters.set("whitebalance", "auto");
            parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent");
            parameters.set("effect", "none");
            parameters.set("effect-values", "none,mono,sepia");
            parameters.set("flash-mode", "off");
            parameters.set("flash-mode-values", "off,auto,on,torch");
            parameters.set("focus-mode-values", "auto,infinity,macro,continuous-picture");
            parameters.set("zoom-supported", "true");
            // max-zoom 4 indexes the five zoom ratios, from 0 to 4, given in hundredths, so 100 is
            // 1.0x.
            parameters.set("max-zoom", "4");
            parameters.set("zoom", "0");
            parameters.set("zoom-ratios", "100,150,200,250,300");
            parameters.set("max-num-detected-faces-hw", "2");
            camera.setParameters(parameters);
            camera.release();
            // QUALITY_HIGH has the same 1920x1080 size as the 1080P profile.
            addProfile(id, CamcorderProfile.QUALITY_HIGH, 1920, 1080);
            addProfile(id, CamcorderProfile.QUALITY_1080P, 1920, 1080);
            addProfile(id, CamcorderProfile.QUALITY_720P, 1280, 720);
            addProfile(id, CamcorderProfile.QUALITY_480P, 640, 480);
        }
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void addProfile(int id, int quality, int width, int height) {
        // The profiles differ only in quality, width and height; the other arguments are the same
        // for all of them.
        ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(30, quality, 2, 2,
                8000000, 30, width, height, 3, 96000, 44100, 1));
    }

    /** Lays the list out and returns the row at position. */
    public static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The list is measured 5000 px wide so that the rows the tests use are laid out; for a row
        // that is not laid out, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 5000, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the row at position and lets the 400 ms panel and preview updates run. */
    public static void click(Activity activity, int listId, int position) {
        item(activity, listId, position).performClick();
        // idleFor moves the paused main-looper clock 500 ms forward, running everything posted
        // before then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A JPEG of one colour, as the camera hands it over. */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at quality 95 into memory and returns the JPEG bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static ActivityController<MainActivity> launch() {
        install();
        return start();
    }

    /** Launches MainActivity as the launcher does, on the cameras installed so far. */
    public static ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
