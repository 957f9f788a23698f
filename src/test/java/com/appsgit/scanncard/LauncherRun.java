/*
 * Runs LauncherActivity under Robolectric with native graphics and holds the helpers the tests
 * share. start opens the activity with permission granted and applies an optional carrier
 * property. It prints what the screen shows and saves a screenshot. It then feeds each card from
 * the cards property as a frame and prints the number, the operator and the dialled URI. show and
 * camera rely on the camera that open started.
 */
package com.appsgit.scanncard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The start (README): runs LauncherActivity as the Android host and a phone with a back camera do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun
{

    @Test
    public void start() throws Exception
    {
        ActivityController<LauncherActivity> controller = open(true);
        LauncherActivity activity = controller.get();
        // The carrier property must be spelled as an entry of R.array.carriers.
        if (System.getProperty("carrier") != null) {
            choose(activity, System.getProperty("carrier"));
        }
        System.out.println("LauncherActivity shows: camera previewing " + shadowOf(camera(activity)).isPreviewing()
                + ", default carrier " + ((Spinner) activity.findViewById(R.id.default_carrier)).getSelectedItem()
                + ", buttons '" + text(activity, R.id.recharge) + "' (enabled: " + activity.findViewById(R.id.recharge).isEnabled()
                + "), '" + text(activity, R.id.scan_again) + "'");
        screenshot(activity);
        // Cards are split at ';' and '|' stands for a line break. For example, -Dcards='DIALOG|PIN
        // 1234 5678 9012;Happy New Year' sends two frames. An unset property splits into one empty
        // string, which is skipped.
        for (String card : System.getProperty("cards", "").split(";")) {
            if (card.isEmpty()) {
                continue;
            }
            show(activity, card.replace('|', '\n'));
            System.out.print("card '" + card + "': ");
            if (activity.trackingNumberFound) {
                System.out.println("shows card number " + text(activity, R.id.card_number) + ", operator " + text(activity, R.id.operator));
                // Recharge, then Scan again, so the flag is cleared and the next card is not
                // ignored.
                activity.findViewById(R.id.recharge).performClick();
                System.out.println("  Recharge dials " + shadowOf(activity).getNextStartedActivity().getData());
                activity.findViewById(R.id.scan_again).performClick();
            } else {
                System.out.println("shows no card number");
            }
        }
        // Destroying the activity runs onDestroy, which releases the CameraSource.
        controller.pause().stop().destroy();
    }

    /** Starts the activity with a back camera, creates the preview surface and answers a permission request. */
    static ActivityController<LauncherActivity> open(boolean grant)
    {
        // Registers a back-facing camera as id 0 so CameraSource has one to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        SurfaceView view = activity.findViewById(R.id.camera_view);
        // Robolectric never creates the preview surface itself, so each callback is called by
        // hand. surfaceCreated then starts the camera or requests permission.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // A request is recorded only when permission was missing. Granting it and delivering the
        // result makes the activity call startCamera again, while grant false leaves it pending.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant && request != null) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return controller;
    }

    /** The camera that CameraSource opened, or null. */
    static Camera camera(LauncherActivity activity)
    {
        // The Camera is found through whichever declared field has that type. A null result means
        // no camera was opened, as the denial test expects.
        for (Field field : activity.cameraSource.getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                return ReflectionHelpers.getField(activity.cameraSource, field.getName());
            }
        }
        return null;
    }

    /** Puts a card in front of the camera: its text, zero-terminated, in a preview buffer. */
    static void show(LauncherActivity activity, String text) throws Exception
    {
        ShadowCamera camera = shadowOf(camera(activity));
        List<byte[]> buffers = camera.getAddedCallbackBuffers();
        int added = buffers.size();
        // copyOf pads with zero bytes up to the buffer's length, which marks where
        // ShadowTextRecognizer stops reading, and it cuts text longer than the buffer. The text is
        // written into a buffer CameraSource added itself, not into a new array.
        byte[] bytes = Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), buffers.get(0).length);
        System.arraycopy(bytes, 0, buffers.get(0), 0, bytes.length);
        camera.invokePreviewCallback(buffers.get(0));
        // CameraSource gives the buffer back once its thread has processed the frame.
        for (int i = 0; i < 500 && buffers.size() == added; i++) {
            Thread.sleep(10);
        }
        // Runs what was posted to the main thread, such as the scanFailed toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(LauncherActivity activity, String carrier)
    {
        Spinner spinner = activity.findViewById(R.id.default_carrier);
        spinner.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.carriers)).indexOf(carrier));
        // Idling delivers the selection to the spinner's listener, which writes the carrier to
        // Hawk.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(LauncherActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void screenshot(LauncherActivity activity) throws Exception
    {
        var view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, which setup in open does, and NATIVE graphics
        // mode makes draw produce real pixels. The target folder must exist, or FileOutputStream
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
