/*
 * Captures one selfie and hands its file name back to the caller. A Play services face detector
 * reads frames from the front camera, and its tracker turns the capture button on while a face is
 * tracked and off when it is lost. The camera starts when the preview surface exists, stops when
 * the surface goes away, and is released in onDestroy. A tap disables the button and takes a
 * picture. savePicture then writes the picture, sets the result and finishes, or re-enables the
 * button if writing fails.
 */
package com.example.presenionline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the selfie with the front camera while a face is tracked. The JPEG is saved as
 * DCIM/Presensi_Images/<millis>.jpg, and the activity returns result code 1022 with the file name
 * in the extra "path_image", which MapsActivity reads back.
 */
public class FaceTrackerActivity extends AppCompatActivity {
    /**
     * This is not RESULT_OK, so a caller must compare the result code against this value, 1022.
     */
    static final int RESULT_FACE_PHOTO = 1022;

    CameraSource cameraSource;
    Button btCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_tracker);
        btCapture = findViewById(R.id.btCapture);
        SurfaceView preview = findViewById(R.id.preview);

        FaceDetector detector = new FaceDetector.Builder(getApplicationContext())
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();
        // The focusing processor passes only the largest face to the tracker, so several people in
        // the frame still drive a single button.
        detector.setProcessor(new LargestFaceFocusingProcessor(detector, new FaceTracker()));
        cameraSource = new CameraSource.Builder(getApplicationContext(), detector)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedPreviewSize(640, 480)
                .setRequestedFps(30.0f)
                .build();

        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // start needs the surface. Without camera permission it throws
                    // SecurityException, which is caught like an IOException, so the activity
                    // stays open with a toast and no preview.
                    cameraSource.start(holder);
                } catch (IOException | SecurityException e) {
                    Log.e("FaceTrackerActivity", "camera", e);
                    Toast.makeText(FaceTrackerActivity.this, "Kamera tidak bisa dibuka", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        btCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before takePicture so that a second tap cannot ask for
                // another picture while one is still pending.
                btCapture.setEnabled(false);
                cameraSource.takePicture(null, new CameraSource.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data) {
                        savePicture(data);
                    }
                });
            }
        });
    }

    void savePicture(byte[] jpeg) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Presensi_Images");
        // The boolean from mkdirs is ignored. If the folder is still missing afterwards, the
        // FileOutputStream constructor throws FileNotFoundException, which is an IOException, and
        // the catch below reports it.
        folder.mkdirs();
        // The name is the current time in milliseconds plus .jpg, so everything before the dot is
        // digits; the test checks this pattern.
        String name = System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e("FaceTrackerActivity", "save", e);
            Toast.makeText(this, "Foto gagal disimpan", Toast.LENGTH_SHORT).show();
            // Re-enabling the button lets the user try again, and the activity stays open with no
            // result set.
            btCapture.setEnabled(true);
            return;
        }
        // Only the bare file name goes back, not the path, so the reader must join it with
        // DCIM/Presensi_Images itself.
        setResult(RESULT_FACE_PHOTO, new Intent().putExtra("path_image", name));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }

    /** Follows the largest face; the capture button works only while one is tracked. */
    class FaceTracker extends Tracker<Face> {
        @Override
        public void onNewItem(int id, Face face) {
            setCaptureEnabled(true);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            setCaptureEnabled(false);
        }

        @Override
        public void onDone() {
            setCaptureEnabled(false);
        }

        /**
         * Tracker callbacks run on the detector's processing thread rather than the main thread,
         * so the button change is posted with runOnUiThread.
         */
        private void setCaptureEnabled(final boolean enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btCapture.setEnabled(enabled);
                }
            });
        }
    }
}
