/*
 * Runs FaceTrackerActivity under Robolectric with a fake front camera and walks one capture from
 * start to end. With no face the button is disabled, and a tracked face enables it. A JPEG fed in
 * by hand is saved and returned as the result, and destroying the activity releases the camera.
 */
package com.example.presenionline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.android.gms.vision.CameraSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FaceTrackerActivityTest {

    @Test
    public void capturesWhileAFaceIsTrackedAndReturnsTheFileName() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // CameraSource asks for a front-facing camera, so one is registered at index 0 before the
        // activity is built.
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<FaceTrackerActivity> controller = Robolectric.buildActivity(FaceTrackerActivity.class).setup();
        FaceTrackerActivity activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.preview);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is called by hand, which starts the camera source.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Button capture = activity.findViewById(R.id.btCapture);
        // Before any face is tracked, the capture button is off.
        assertFalse(capture.isEnabled());

        // A new tracker on the same activity sets the same button. The face is null because
        // onNewItem does not read it.
        FaceTrackerActivity.FaceTracker tracker = activity.new FaceTracker();
        tracker.onNewItem(1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isEnabled());

        capture.performClick();
        // Robolectric's camera never answers the four-callback takePicture that CameraSource
        // calls, so the test hands the JPEG to the callback that the camera was given.
        Camera camera = null;
        // Finds the Camera held by the CameraSource by its field type.
        for (Field field : CameraSource.class.getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                camera = (Camera) field.get(activity.cameraSource);
            }
        }
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        // Four bytes are enough, since savePicture writes the array as given and the file length
        // must come out as 4.
        jpeg.onPictureTaken(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9}, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1022, shadowOf(activity).getResultCode());
        String name = shadowOf(activity).getResultIntent().getStringExtra("path_image");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Presensi_Images/" + name);
        // The name must be digits plus .jpg, and it must point at an existing file under
        // DCIM/Presensi_Images.
        assertTrue(name, name.matches("\\d+\\.jpg") && saved.isFile());
        assertEquals(4, saved.length());
        assertTrue(activity.isFinishing());

        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());

    }
}
