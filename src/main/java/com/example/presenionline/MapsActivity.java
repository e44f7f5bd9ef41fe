/*
 * Checks that the device is near one of the configured office points, or is in the out-of-office
 * mode, then takes a selfie and posts an attendance record. onCreate checks the session and starts
 * a 25-second countdown. onMapReady runs getCurrentLocation, which reads the mode, draws a circle
 * per office point, turns GPS on and builds the location callback. A fix that qualifies reveals
 * btAbsen. The first press captures a photo and the second press runs uploadImage, which posts a
 * JSON body through Volley. The methods share the fix, the mode, isContinue, the map overlays and
 * the timer through fields.
 */
package com.example.presenionline;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map to onMapReady, and
 * the whole location flow starts there.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady. getCurrentLocation, the location callback and getLocation all draw
     * on it, so they must run after the map is ready.
     */
    private GoogleMap mMap;
    /**
     * Sent as "versi_app" in every upload body, beside the version strings read from preferences.
     */
    public static final String versi_app = "1.1.7";
    /**
     * Holds "1", "2" or "3", taken from the CEK_CHECKIN extra. Modes "1" and "2" need a fix within
     * max_area of an office point. Mode "3" skips the distance test, and openCamera accepts it on
     * its own.
     */
    String check_absensi;
    /**
     * Holds the polyline added most recently. It is removed with the marker before each redraw and
     * in onBackPressed.
     */
    Polyline polyline1;
    /**
     * max_area is in kilometres: getJarak returns kilometres, and the circle radius multiplies it
     * by 1000 to get metres. After the loop in getCurrentLocation, lat_kantor and longi_kantor
     * hold the last office point parsed.
     */
    double lat_kantor, longi_kantor, max_area, jarak;
    /**
     * The current-position marker. A non-null value means an earlier fix was drawn, so the marker
     * and polyline1 are removed before new ones are added.
     */
    Marker markers;
    /**
     * The MediaStore row created in openCamera as the output target of the system camera.
     * onActivityResult and convertMediaUriToPath read it back.
     */
    Uri image_uri;
    /**
     * txtPathGambar carries the selfie file name from onActivityResult to the second button press.
     * txtTimer shows the seconds left in the countdown.
     */
    TextView keterangan, txtPathGambar, txtTimer,title_checkin;
    /**
     * The text of btAbsen doubles as state. "Photo Selfie" means the next press captures a photo,
     * and any other text means the next press uploads.
     */
    Button btAbsen, btLocation;
    ImageView image_view1, image_selfie;
    LinearLayout box_image;
    /**
     * The server base is read from the system property "presensi.server", with a fixed default.
     * upload_URL appends the insert endpoint to that base.
     */
    public static final String IP_SERVER=System.getProperty("presensi.server", "https://attendance.example");
    public String upload_URL = IP_SERVER+"/get_mobile_insert.php";
    /**
     * Replaced by a new queue on each upload and stopped by its request-finished listener.
     */
    RequestQueue rQueue;
    /**
     * Shown without a cancel option in onCreate until the first accepted fix dismisses it.
     * uploadImage replaces it with a new dialog for the request.
     */
    ProgressDialog progressDialog;
    String jarak_label;
    Geocoder geocoder;
    /**
     * Rebuilt for each upload and passed as the POST body. Inside onResponse the parameter of the
     * same name shadows this field.
     */
    JSONObject jsonObject;
    SharedPreferences sharedPreferences;
    /**
     * Request code for the system camera intent. The face tracker path uses 1022, and
     * onActivityResult dispatches mainly on resultCode.
     */
    private static final int IMAGE_CAPTURE_CODE = 1091;
    /**
     * The last fix that was accepted. It stays 0.0 until a fix arrives and is sent as "latlong" in
     * the upload.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private FusedLocationProviderClient mFusedLocationClient;
    int count_maps = 0;
    /**
     * Holds the timer started most recently by setTimerPresensi. onBackPressed and DialogSuccess
     * cancel it.
     */
    CountDownTimer countDownTimer;
    private LocationRequest locationRequest;
    Button back;
    /**
     * Built in getCurrentLocation and passed to requestLocationUpdates. The isContinue flag below
     * decides between continuous updates and a one-shot fix in getLocation, and it becomes false
     * once a fix qualifies, which unsubscribes this callback.
     */
    private LocationCallback locationCallback;
    // boolean flag to toggle periodic location updates
    private boolean isContinue = true;

    /**
     * Set from the GpsUtils listener. A false value sends the user back out of this screen.
     */
    private boolean isGPS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the NIP is checked here. When it is empty, MainActivity is started and onCreate
        // ends after finish(), so nothing below is set up.
        sharedPreferences = getSharedPreferences("session_login", MODE_PRIVATE);
        String NIP = sharedPreferences.getString("Nip", "");
        if (NIP.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // The layout must be inflated before findFragmentById can return the map fragment declared
        // in it.
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
       
        // Blocks the screen until a fix is accepted. The location callback and the one-shot
        // listener in getLocation both dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The map is delivered later to onMapReady, and only then does the location flow start.
        mapFragment.getMapAsync(this);
        keterangan = findViewById(R.id.keterangan);
        title_checkin = findViewById(R.id.title_checkin);
        Button back = findViewById(R.id.back);
        txtTimer = findViewById(R.id.txtTimer);
        txtPathGambar = findViewById(R.id.txtPathGambar);
        image_selfie = findViewById(R.id.image_selfie);
        box_image = findViewById(R.id.box_image);
        image_selfie.setVisibility(View.GONE);
        box_image.setVisibility(View.GONE);
        btAbsen = findViewById(R.id.btAbsen);
        // This exact label is what the click listener compares against to choose the capture
        // phase.
        btAbsen.setText("Photo Selfie");
        txtPathGambar.setText("");

        // Taken once, when the screen opens. uploadImage measures the 25-second window from this
        // value and also sends it as "comDateTime".
        String waktu_mulai = String.valueOf(Calendar.getInstance().getTimeInMillis());
        // Starts the 25-second countdown. When it reaches zero, onFinish leaves the screen through
        // onBackPressed.
        setTimerPresensi();

        Context context=getApplicationContext();
        // Built here only so the click listener can call isOperational. That result decides where
        // the captured photo is read from, matching the branch openCamera took.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
              
            }
        });


        // The listener works in two phases. With the initial label it opens the camera. After
        // onActivityResult has changed the label, it loads, rotates and uploads the photo.
        btAbsen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btAbsen.getText().equals("Photo Selfie")) {
                    // Permissions are requested at runtime from API 23 (M) onward. On earlier
                    // versions they are granted at install, so the camera opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED &&
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            // The answer arrives in onRequestPermissionsResult under
                            // PERMISION_CODE. There the camera opens if the first result, for
                            // CAMERA, was granted.
                            requestPermissions(permission, PERMISION_CODE);
                        }
                    } else {
                        openCamera();
                    }
                } else {
                    // When the face detector works, the photo came from FaceTrackerActivity and
                    // sits under DCIM/Presensi_Images with the name stored in txtPathGambar.
                    // Otherwise the photo came from the system camera and is reached through
                    // image_uri.
                    if (detector.isOperational()) {
                        String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

                        final String mainpath = destPath + File.separator + "Presensi_Images" + File.separator;


                        final String path_image = txtPathGambar.getText().toString();


                        final String photoFilePath = mainpath + path_image;
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels. Those sizes are used as the source rectangle in createBitmap.
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photoFilePath, bounds);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bm = BitmapFactory.decodeFile(photoFilePath, opts);
                        try {
                            ExifInterface exif = new ExifInterface(photoFilePath);
                            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                            // When the EXIF orientation tag is missing, the image is treated as
                            // value 1, the normal orientation.
                            int orientation = orientString != null ? Integer.parseInt(orientString) : 1;
                            // Only the three rotate tags change the angle. Any other value,
                            // mirrored ones included, leaves 0, so the bitmap is copied unrotated.
                            int rotationAngle = 0;
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                rotationAngle = 90;
                            }
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                rotationAngle = 180;
                            }
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                rotationAngle = 270;
                            }
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotationAngle, (float) bm.getWidth() / 4, (float) bm.getHeight() / 4);
                            // When createBitmap is given a rotation matrix, it sizes and offsets
                            // the result to the transformed bounds. For example, a 4000x3000 photo
                            // tagged ROTATE_90 comes out 3000x4000, whatever the pivot.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bounds.outWidth, bounds.outHeight, matrix, true);
                            uploadImage(rotatedBitmap, waktu_mulai);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Bitmap bitmap = BitmapFactory.decodeFile(mainpath + path_image);
                            uploadImage(bitmap, waktu_mulai);
                        }

                    } else {
                        // Resolves the MediaStore row written by the system camera to a file path,
                        // so that BitmapFactory and ExifInterface can open it.
                        final String photoFilePath = convertMediaUriToPath(image_uri);

                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photoFilePath, bounds);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bm = BitmapFactory.decodeFile(photoFilePath, opts);
                        try {
                            ExifInterface exif = new ExifInterface(photoFilePath);
                            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                            int orientation = orientString != null ? Integer.parseInt(orientString) : 1;
                            int rotationAngle = 0;
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                rotationAngle = 90;
                            }
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                rotationAngle = 180;
                            }
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                rotationAngle = 270;
                            }
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotationAngle, (float) bm.getWidth() / 4, (float) bm.getHeight() / 4);
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bounds.outWidth, bounds.outHeight, matrix, true);
                            uploadImage(rotatedBitmap, waktu_mulai);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showToast("Failed to acceess Photo !");
                        }
                    }
                }


            }
        });
    }

   

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before getCurrentLocation, because every drawing step that follows uses mMap.
        mMap = googleMap;
        getCurrentLocation();

    }

    private void getCurrentLocation() {
        boolean isRooted = isPhoneRooted();
        // Hidden until a fix qualifies. The callback or the one-shot path shows the button again.
        btAbsen.setVisibility(View.GONE);
        final String CEK_CHECKIN;
        // The extra is dereferenced directly, so the starting intent must supply it. A value of
        // "1" or "2" keeps that mode, and any other value becomes mode "3".
        CEK_CHECKIN= getIntent().getStringExtra("CEK_CHECKIN");
        if (CEK_CHECKIN.equals("1")){
           
        	title_checkin.setText("PRESENSI MASUK");
             check_absensi="1";
        }
        else if (CEK_CHECKIN.equals("2")){
    
        	title_checkin.setText("PRESENSI KELUAR");
            check_absensi="2";
        }
        else {
          
        	title_checkin.setText("WFH/LUAR KANTOR");
            check_absensi="3";
        }


        // A rooted device, or one without a network, gets a toast and leaves the screen through
        // onBackPressed. No location request is made in either case.
        if (!isRooted) {
            if (isNetworkAvailable()) {
                TextView alamat_skpd, lat_long_skpd, nm_skpd;
                alamat_skpd = findViewById(R.id.alamat_skpd);
                nm_skpd = findViewById(R.id.nm_skpd);
                lat_long_skpd = findViewById(R.id.lat_long_skpd);
                alamat_skpd.setText(sharedPreferences.getString("Alamat", null));
                String latlong_kantor = sharedPreferences.getString("Lat", null) + " , " + sharedPreferences.getString("Longi", null);
                lat_long_skpd.setText(latlong_kantor);
                nm_skpd.setText(sharedPreferences.getString("Dept", null));
                // High-accuracy updates are requested every 2 seconds. The fastest interval is
                // also 2 seconds, so faster fixes from other clients are not delivered more often.
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(2 * 1000);
                locationRequest.setFastestInterval(2 * 1000);
                // The session preferences must hold Max_area, Lat and Longi. Parsing a missing
                // value throws.
                max_area = Double.parseDouble(sharedPreferences.getString("Max_area", null));
                String lat_value = sharedPreferences.getString("Lat", null);
                String longi_value = sharedPreferences.getString("Longi", null);
                // Several office points are stored as "#"-separated lists with matching positions
                // in Lat and Longi. For example, Lat "-7.1#-7.2" and Longi "110.1#110.2" give two
                // points.
                String[] split_lat = lat_value.split("#");
                String[] split_long = longi_value.split("#");
                Integer jml_lokasi = split_lat.length;

                if (jml_lokasi >= 1) {
                    for (int data = 0; data < jml_lokasi; data++) {

                        // The radius is in metres. A Max_area of 0.1 draws a 100 m circle around
                        // each point.
                        mMap.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(split_lat[data]), Double.parseDouble(split_long[data])))
                                .radius(max_area * 1000)
                                .strokeColor(Color.RED)
                                .fillColor(0x220000FF)
                                .strokeWidth(8));
                        lat_kantor = Double.parseDouble(split_lat[data]);
                        longi_kantor = Double.parseDouble(split_long[data]);
                    }

                    if (jml_lokasi > 1) {
                        // With more than one point, the coordinate text set above is replaced by a
                        // count of the locations.
                        lat_long_skpd.setText(jml_lokasi + " Lokasi Presensi");
                    }
                }
               // The listener receives whether GPS ended up enabled. If it was refused, the screen
               // is left.
               new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        MapsActivity.this.isGPS = isGPSEnable;
                                if (!isGPS){
                           onBackPressed();
                       }
                    }
                });
                // Handles each batch of fixes from the continuous updates. Every accepted fix
                // redraws the marker and lines, and re-evaluates the distance test.
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult == null) {
                            return;
                        }
                        for (Location location : locationResult.getLocations()) {
                            // Update UI with location data
                            if (location.isFromMockProvider()){
                                showToast("Anda Menggunakan Fake GPS");
                                onBackPressed();
                            } else {
                                if (location != null) {
                                    // The first accepted fix dismisses the dialog shown in
                                    // onCreate.
                                    progressDialog.dismiss();
                                    wayLatitude = location.getLatitude();
                                    wayLongitude = location.getLongitude();
                                    // The previous marker and the polyline added last are removed
                                    // before the new fix is drawn.
                                    if (markers != null) {
                                        markers.remove();
                                        polyline1.remove();
                                    }

                                    LatLng currentPosition = new LatLng(wayLatitude, wayLongitude);
                                    markers = mMap.addMarker(new MarkerOptions().position(currentPosition).title("Kab. Wonosobo"));
                                    // Zoom level 16 centres the camera on the new fix, at about
                                    // street scale.
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 16));

                                    // With two or more points, the fix qualifies if it lies within
                                    // max_area of any one of them. Each point gets its own line to
                                    // the fix.
                                    if (jml_lokasi >= 2) {
                                        if (check_absensi.equals("1") || check_absensi.equals("2")) {
                                            Integer cek_jarak_minimum=0;
                                            for (int data = 0; data < jml_lokasi; data++) {
                                                // getJarak returns kilometres, the same unit as
                                                // max_area. The comparison below is inclusive.
                                                jarak = getJarak(Double.parseDouble(split_lat[data]), Double.parseDouble(split_long[data]), wayLatitude, wayLongitude);
                                                if (jarak <= max_area){
                                                    cek_jarak_minimum=cek_jarak_minimum+1;
                                                }

                                                polyline1 = mMap.addPolyline(new PolylineOptions()
                                                        .clickable(false)
                                                        .width(6)
                                                        .color(Color.RED)
                                                        .add(
                                                                new LatLng(Double.parseDouble(split_lat[data]), Double.parseDouble(split_long[data])),
                                                                new LatLng(wayLatitude, wayLongitude)));
                                            }
                                            // Example: with max_area 0.1 and distances of 0.25 and
                                            // 0.08 km, one point is in range, so the count is 1
                                            // and the button is shown.
                                            if (cek_jarak_minimum>0){
                                                keterangan.setTextColor(Color.BLACK);
                                                keterangan.setText("Selamat, Sudah berada di area kantor. Tekan tombol Photo Selfie, untuk memulai Presensi");
                                                btAbsen.setVisibility(View.VISIBLE);
                                                // A false value makes the check below unsubscribe
                                                // this callback, so the result shown stays fixed.
                                                isContinue = false;
                                            } else {
                                                keterangan.setTextColor(Color.RED);
                                                keterangan.setText("Mohon Maaf,  diluar area. Silahkan  mendekati area kantor  untuk bisa memulai Presensi, Silahkan Kembali ke Dashboard.");
                                            }
                                        } else {
                                            // Mode "3" draws the lines but skips the distance
                                            // test, so any fix reveals the button.
                                            for (int data = 0; data < jml_lokasi; data++) {

                                                polyline1 = mMap.addPolyline(new PolylineOptions()
                                                        .clickable(false)
                                                        .width(6)
                                                        .color(Color.RED)
                                                        .add(
                                                                new LatLng(Double.parseDouble(split_lat[data]), Double.parseDouble(split_long[data])),
                                                                new LatLng(wayLatitude, wayLongitude)));
                                            }
                                            keterangan.setTextColor(Color.BLACK);
                                            keterangan.setText("Tekan tombol Photo Selfie, untuk memulai Presensi WFH/Luar Kantor");
                                            btAbsen.setVisibility(View.VISIBLE);
                                            isContinue = false;
                                        }
                                    } else {

                                        // With a single point, the line starts at lat_kantor and
                                        // longi_kantor, the one point parsed above.
                                        polyline1 = mMap.addPolyline(new PolylineOptions()
                                                .clickable(false)
                                                .width(6)
                                                .color(Color.RED)
                                                .add(
                                                        new LatLng(lat_kantor, longi_kantor),
                                                        new LatLng(wayLatitude, wayLongitude)));

                                        // With a single point, the raw Lat and Longi strings
                                        // contain no "#", so they parse directly.
                                        jarak = getJarak(Double.parseDouble(sharedPreferences.getString("Lat", null)), Double.parseDouble(sharedPreferences.getString("Longi", null)), wayLatitude, wayLongitude);
                                        // Distances under 1 km are shown in metres. For example,
                                        // 0.0345 becomes "34.50 m" and 1.2 becomes "1.20 Km".
                                        // String.format uses the default locale, so the decimal
                                        // mark can be a comma.
                                        if (jarak < 1) {
                                            jarak_label = String.format("%.2f", (jarak * 1000)) + " m";
                                        } else {
                                            jarak_label = String.format("%.2f", (jarak)) + " Km";
                                        }

                                        if (check_absensi.equals("1") || check_absensi.equals("2")) {
                                            if (jarak <= max_area) {
                                                keterangan.setTextColor(Color.BLACK);
                                                keterangan.setText("Selamat, Sudah berada di area kantor, " + jarak_label + ". Tekan Tombol Photo Selfie, untuk memulai Presensi");
                                                btAbsen.setVisibility(View.VISIBLE);
                                                isContinue = false;

                                            } else {
                                                keterangan.setTextColor(Color.RED);
                                                // The limit is printed as a metre double, so a
                                                // Max_area of 0.1 appears as "100.0".
                                                keterangan.setText("Mohon Maaf, " + jarak_label + " diluar area. Silahkan  mendekati area kantor +- " + String.valueOf(max_area * 1000) + " meter untuk bisa memulai Presensi, Silahkan Kembali ke Dashboard");
                                            }

                                        } else {
                                            keterangan.setTextColor(Color.BLACK);
                                            keterangan.setText("Tekan tombol Photo Selfie, untuk memulai Presensi WFH/ Luar Kantor");
                                            btAbsen.setVisibility(View.VISIBLE);
                                            isContinue = false;
                                        }


                                    }
                                    // Once a fix qualifies, updates stop. Until then the callback
                                    // keeps running every 2 seconds, so the user can walk into
                                    // range.
                                    if (!isContinue && (mFusedLocationClient != null)) {
                                        mFusedLocationClient.removeLocationUpdates(locationCallback);
                                    }
                                }else {
                                    // Reached when a fix in the batch is null. The screen is left.
                                    onBackPressed();
                                }
                            }
                        }
                    }
                };
                // Called after locationCallback is assigned, because getLocation passes that
                // callback to requestLocationUpdates.
                getLocation();
            } else {
                showToast("Check Internet Anda");
                onBackPressed();
            }


        } else {
            showToast("App Disable, Root Deteksi");
            onBackPressed();
        }

    }


    private void getLocation() {
        // The request is made only when neither fine nor coarse location is granted. Its result,
        // code 10090, calls getLocation again.
        if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10090);
        } else {
            // On the first call isContinue is still true, so continuous updates start. A false
            // value, set by a qualifying fix, openCamera or onBackPressed, uses the last known
            // location instead.
            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

            } else {
                // The success listener runs on this activity's thread and repeats the checks of
                // the callback against the cached location.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(MapsActivity.this, location -> {
                    if (location != null && location.isFromMockProvider()){
                        showToast("Anda Menggunakan Fake GPS");
                        onBackPressed();
                    } else {
                        if (location != null) {
                            progressDialog.dismiss();
                            wayLatitude = location.getLatitude();
                            wayLongitude = location.getLongitude();
                            if (markers != null) {
                                markers.remove();
                                polyline1.remove();
                            }

                            LatLng currentPosition = new LatLng(wayLatitude, wayLongitude);
                            markers = mMap.addMarker(new MarkerOptions().position(currentPosition).title("Kab. Wonosobo"));
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 16));

                            // The arrays built in getCurrentLocation are local to that method, so
                            // this path reads and splits the preferences again.
                            String lat_value = sharedPreferences.getString("Lat", null);
                            String longi_value = sharedPreferences.getString("Longi", null);
                            String[] split_lat = lat_value.split("#");
                            String[] split_long = longi_value.split("#");

                            Integer jml_lokasi = split_lat.length;
                            max_area = Double.parseDouble(sharedPreferences.getString("Max_area", null));
                            if (jml_lokasi >= 2) {
                                if (check_absensi.equals("1") || check_absensi.equals("2")) {
                                    Integer cek_jarak_minimum=0;
                                    for (int data = 0; data < jml_lokasi; data++) {
                                        jarak = getJarak(Double.parseDouble(split_lat[data]), Double.parseDouble(split_long[data]), wayLatitude, wayLongitude);
                                        if (jarak <= max_area){
                                            cek_jarak_minimum=cek_jarak_minimum+1;
                                        }

                                        polyline1 = mMap.addPolyline(new PolylineOptions()
                                                .clickable(false)
                                                .width(6)
                                                .color(Color.RED)
                                                .add(
                                                        new LatLng(Double.parseDouble(split_lat[data]), Double.parseDouble(split_long[data])),
                                                        new LatLng(wayLatitude, wayLongitude)));
                                    }
                                    if (cek_jarak_minimum>0){
                                        keterangan.setTextColor(Color.BLACK);
                                        keterangan.setText("Selamat, Sudah berada di area kantor. Tekan Tombol Photo Selfie, untuk memulai Presensi");
                                        btAbsen.setVisibility(View.VISIBLE);
                                        isContinue = false;
                                        // A fresh 25-second countdown starts and is stored in
                                        // countDownTimer, replacing the earlier reference.
                                        setTimerPresensi();
                                    } else {
                                        keterangan.setTextColor(Color.RED);
                                        keterangan.setText("Mohon Maaf, diluar area. Silahkan  mendekati area kantor  untuk bisa memulai Presensi, Silahkan Kembali ke Dashboard");
                                    }


                                } else {
                                    for (int data = 0; data < jml_lokasi; data++) {

                                        polyline1 = mMap.addPolyline(new PolylineOptions()
                                                .clickable(false)
                                                .width(6)
                                                .color(Color.RED)
                                                .add(
                                                        new LatLng(Double.parseDouble(split_lat[data]), Double.parseDouble(split_long[data])),
                                                        new LatLng(wayLatitude, wayLongitude)));
                                    }
                                    keterangan.setTextColor(Color.BLACK);
                                    keterangan.setText("Tekan tombol Photo Selfie, untuk memulai Presensi WFH/Luar Kantor");
                                    btAbsen.setVisibility(View.VISIBLE);
                                    isContinue = false;
                                    setTimerPresensi();

                                }
                            } else {

                                polyline1 = mMap.addPolyline(new PolylineOptions()
                                        .clickable(false)
                                        .width(6)
                                        .color(Color.RED)
                                        .add(
                                                new LatLng(lat_kantor, longi_kantor),
                                                new LatLng(wayLatitude, wayLongitude)));

                                jarak = getJarak(Double.parseDouble(sharedPreferences.getString("Lat", null)), Double.parseDouble(sharedPreferences.getString("Longi", null)), wayLatitude, wayLongitude);
                                if (jarak < 1) {
                                    jarak_label = String.format("%.2f", (jarak * 1000)) + " m";
                                } else {
                                    jarak_label = String.format("%.2f", (jarak)) + " Km";
                                }


                                if (check_absensi.equals("1") || check_absensi.equals("2")) {
                                    if (jarak <= max_area) {
                                        keterangan.setTextColor(Color.BLACK);
                                        keterangan.setText("Selamat, Sudah berada di area kantor, " + jarak_label + ". Tekan Tombol Photo Selfie, untuk memulai Presensi");
                                        btAbsen.setVisibility(View.VISIBLE);
                                        isContinue = false;
                                        setTimerPresensi();

                                    } else {
                                        keterangan.setTextColor(Color.RED);

                                        keterangan.setText("Mohon Maaf, " + jarak_label + " diluar area. Silahkan  mendekati area kantor +- " + String.valueOf(max_area * 1000) + " meter untuk bisa memulai Presensi, Silahkan Kembali ke Dashboard");
                                    }

                                } else {
                                    keterangan.setTextColor(Color.BLACK);
                                    keterangan.setText("Tekan tombol Photo Selfie, untuk memulai Presensi WFH/ Luar Kantor");
                                    btAbsen.setVisibility(View.VISIBLE);
                                    isContinue = false;
                                    setTimerPresensi();
                                }


                            }

                        } else {
                            // With no cached location, this falls back to continuous updates
                            // through the callback built in getCurrentLocation.
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        }
                    }

                });
            }

        }

    }

    /**
     * Every exit path in this screen goes through here: timeout, mock GPS, root, no network,
     * upload error and success. It opens Dashbord, stops tracking and the timer, clears the map
     * overlays and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent start = new Intent(MapsActivity.this, Dashbord.class);
        startActivity(start);
        // Updates are removed here whether or not a qualifying fix came; the callback is still
        // null when GPS is refused before it is built. The flag is then forced to false, so a
        // later getLocation call takes the one-shot path.
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        isContinue = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (markers != null) {
            markers.remove();
            polyline1.remove();
        }
        finish();

    }

    /**
     * Uses two checks: build tags containing "test-keys", and the presence of a superuser APK in
     * the system app directory. Any error during the file check is ignored and counts as not
     * rooted.
     */
    public static boolean isPhoneRooted() {
        // Get from Build.TAGS
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return true;
        try {
            // Check /system/app/Superuser.apk
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Throwable e1) {
            // ignore
        }
        return false;
    }

    public void showToast(String text) {
        Toast t = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        // centerText does nothing when given null, because instanceof is false for null. A toast
        // that returns no view is still shown uncentred.
        centerText(t.getView());
        t.show();
    }

    /**
     * Walks the view tree depth-first and centres the text of every TextView it finds. A TextView
     * is not searched for children.
     */
    public void centerText(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setGravity(Gravity.CENTER);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int viewGnum = viewGroup.getChildCount();
            for (int i = 0; i < viewGnum; i++) {
                centerText(viewGroup.getChildAt(i));
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports true only when an active network exists and is connected. Without one, callers
        // show a toast and either leave or open the Offline screen.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. Example: a
     * latitude difference of 0.001 degrees at the same longitude gives about 0.111 km.
     */
    private static double getJarak(double lat1, double lon1, double lat2, double lon2) {
        Double latDistance = toRad(lat2 - lat1);
        Double lonDistance = toRad(lon2 - lon1);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(toRad(lat1)) * Math.cos(toRad(lat2)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Earth radius in kilometres
        Double distance = 6371.0 * c;
        return distance;
    }

    private static double toRad(double value) {
        // Degrees to radians. For example, 180 gives PI.
        return value * Math.PI / 180;
    }

    /**
     * Fits both points on screen with 200 px of padding. If bounds cannot be applied, for example
     * before the map has been laid out, the exception is printed and the camera stays where it is.
     */
    protected void zoomMapInitial(LatLng finalPlace, LatLng currenLoc) {
        try {
            LatLngBounds.Builder bc = new LatLngBounds.Builder();
            bc.include(finalPlace);
            bc.include(currenLoc);
            int padding = 200; // offset from edges of the map in pixels            
           mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), padding));
       } catch (Exception e) {
           e.printStackTrace();
       }

    }


    /**
     * Request code for the camera and storage permission request. onRequestPermissionsResult
     * matches it to call openCamera again.
     */
    private static final int PERMISION_CODE = 1090;

    /**
     * Opens the camera only when the status text starts with "Selamat", which only the in-range
     * branches set, or when the mode is "3". In any other case the call does nothing.
     */
    private void openCamera() {
    
        if (keterangan.getText().toString().substring(0, 7).equals("Selamat") || check_absensi.equals("3")) {            
                // Stops any later getLocation call from starting continuous updates again while
                // the photo is being taken.
                isContinue = false;
                Context context=getApplicationContext();
                FaceDetector detector = new FaceDetector.Builder(context)
                        .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                        .build();
                // When the face detector is usable, FaceTrackerActivity takes the photo and
                // returns RESULT_FACE_PHOTO with a file name. Otherwise the system camera writes
                // into a new MediaStore row.
                if (detector.isOperational()){
                    Intent PhotoScreen=new Intent(getApplicationContext(), FaceTrackerActivity.class);
                    startActivityForResult(PhotoScreen,1022);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "New Description");
                    image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera writes the full-size image to image_uri
                    // rather than returning a thumbnail.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
                    startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE);
                }
                // The detector is needed only for the isOperational check, so it is released right
                // away.
                detector.release();
               
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISION_CODE:
                // Only the first result, which belongs to CAMERA, is checked before the camera is
                // opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 10090:
                // The location request from getLocation: once either permission is granted, the
                // location is asked for again.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        getLocation();
                        break;
                    }
                }
        }
    }

    /**
     * Uploads only within 25 whole seconds of waktu_mulai. Example: a press 25.9 s after start
     * truncates to 25 and passes, while 26.0 s shows the session-ended toast and leaves.
     */
    private void uploadImage(final Bitmap bitmap, String waktu_mulai) {
        long time_now = Calendar.getInstance().getTimeInMillis();
        long waktu_mulai_ = Long.parseLong(waktu_mulai);
        long dif_Wkt = (time_now - waktu_mulai_);
        dif_Wkt = dif_Wkt / 1000;
        if (dif_Wkt <= 25) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Scales the image to 200 px wide and keeps its aspect ratio. Example: 3000x4000 gives
            // a ratio of 0.75, so the height is round(266.67) = 267.
            final float ratio = (float) bitmap.getWidth() / bitmap.getHeight();

            final int newWidth = 200;

            final int newHeight = Math.round(newWidth / ratio);
        
            Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

            // Without a network, the Offline screen opens and this activity is not finished here.
            if (isNetworkAvailable()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("");
                progressDialog.setCancelable(false);
                progressDialog.show();
                String versi_app_db = sharedPreferences.getString("versi", null);
                String max_versi_app_db = sharedPreferences.getString("max_versi", null);
                String merk_hp = getDeviceName();
                String sdk = Integer.toString(android.os.Build.VERSION.SDK_INT);
            
                // JPEG quality 30 keeps the body small. Base64.DEFAULT wraps the output with line
                // breaks every 76 characters.
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
               
                String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                try {
                    // "name" is the current time in milliseconds, while "comDateTime" is the time
                    // the screen opened. A JSONException is only logged, and the request is still
                    // sent.
                    jsonObject = new JSONObject();
                    String imgname = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    jsonObject.put("name", imgname);
                    jsonObject.put("comDateTime", waktu_mulai);
                    jsonObject.put("upin2", check_absensi);
                    String latlong = Double.toString(wayLatitude) + "," + Double.toString(wayLongitude);
                    jsonObject.put("latlong", latlong);
                    jsonObject.put("comNIP", sharedPreferences.getString("Nip", null));
                    jsonObject.put("token", sharedPreferences.getString("token", null));
                    jsonObject.put("versi_app_db", versi_app_db);
                    jsonObject.put("merk_hp", merk_hp);
                    jsonObject.put("sdk", sdk);
                    jsonObject.put("max_versi_app_db", max_versi_app_db);

                    jsonObject.put("versi_app", versi_app);
                    jsonObject.put("image", encodedImage);

                } catch (JSONException e) {
                    Log.e("JSONObject Here", e.toString());
                }
                // A POST to upload_URL. The listener and the error listener run on the main
                // thread.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, upload_URL, jsonObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // getString throws if any of the five fields is missing. That is
                            // caught and logged, and btAbsen is not re-enabled on that path.
                            String success = jsonObject.getString("success");
                            String message = jsonObject.getString("message");
                            String status_wfh = jsonObject.getString("status_wfh");
                            String datetime = jsonObject.getString("datetime");
                            String nm_wilayah = jsonObject.getString("nm_wilayah");
                            // A "success" of "1" posts a notification and shows the success
                            // dialog. Any other value shows the server's message in a toast.
                            if (success.equals("1")) {

                                showNotifikasi("Notifikasi Presensi", "Selamat sdra/i " + sharedPreferences.getString("Nama", null) + " Tanggal : " + datetime + " (" + status_wfh + ") Lokasi Sekitar : " + nm_wilayah + " Berhasil Presensi", "");
                                DialogSuccess("Presensi Berhasil", sharedPreferences.getString("Nama", null), datetime, status_wfh, nm_wilayah);
                            } else {

                                showToast(message);
                            }
                            btAbsen.setEnabled(true);
                        } catch (JSONException e) {
                            Log.e("JSONObject Here", e.toString());
                        }

                    
                        Log.e("aaaaaaa",jsonObject.toString());
                        // Clears the cache of the queue after each response.
                        rQueue.getCache().clear();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Known Volley error types are mapped to a message. Each error then opens
                        // the Offline screen and leaves this activity.
                        String pesan = null;
                        if (error instanceof NetworkError) {
                            pesan = "Tidak ada internet, periksa koneksi internet !!";
                        } else if (error instanceof ServerError) {
                            pesan = "Server tidak bisa diakses. Coba beberapa saat !!";
                        } else if (error instanceof AuthFailureError) {
                            pesan = "Tidak ada internet, periksa koneksi internet !!";
                        } else if (error instanceof ParseError) {
                            pesan = "Parsing Gagal ! Coba beberapa saat !!";
                        } else if (error instanceof NoConnectionError) {
                            pesan = "Tidak ada internet, periksa koneksi internet !!";
                        } else if (error instanceof TimeoutError) {
                            pesan = "Koneksi TimeOut! periksa koneksi internet !!";
                        }
                        showToast(pesan);
                        getOffline();
                        btAbsen.setEnabled(true);
                        onBackPressed();
                      
                    }
                });
                // A new queue is built for each upload. The finished-listener below dismisses the
                // progress dialog whether the request succeeded or failed, and stops the queue.
                rQueue = Volley.newRequestQueue(MapsActivity.this);
                rQueue.add(jsonObjectRequest);
                rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                    @Override
                    public void onRequestFinished(Request<String> request) {
                        // Dismiss the progress dialog once the request is finished
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        btAbsen.setEnabled(true);
                        // The queue is stopped after its single request, because each upload
                        // builds a new one.
                        rQueue.stop();
                    }
                });
            } else {
                showToast("Periksa Koneksi Internet !!");
                getOffline();
            }
        } else {
            // Past the 25-second window, nothing is sent and the screen is left.
            showToast("Sesi Presensi Selesai");
            btAbsen.setEnabled(true);
            onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode first, so the face tracker result is handled whatever the
        // request code. The data intent must carry "path_image".
        if (resultCode==FaceTrackerActivity.RESULT_FACE_PHOTO){
            String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            String mainpath =  destPath + File.separator + "Presensi_Images" + File.separator;
         
            String path_image = data.getStringExtra("path_image");
            Glide.with(MapsActivity.this).load(mainpath+path_image).into(image_selfie);
            // Changing the label switches the next press of btAbsen to the upload phase.
            btAbsen.setText("PRESENSI SEKARANG");
            keterangan.setText("Tekan tombol PRESENSI SEKARANG, untuk memulai Presensi");
            box_image.setVisibility(View.VISIBLE);
            image_selfie.setVisibility(View.VISIBLE);
            // An empty name is not stored, so txtPathGambar keeps its earlier value.
            if (!path_image.equals("")) {
                txtPathGambar.setText(path_image);
            }
        }
           else {
            // With RESULT_OK, request code 10091 leaves the screen. Any other code is the system
            // camera, whose image is already at image_uri.
            if (resultCode == RESULT_OK) {

                //gambarnya ditangkap
                if (requestCode == 10091){
                    onBackPressed();
                    showToast("Coba ulangi kembali");
                } else {

                    Glide.with(MapsActivity.this).load(image_uri).into(image_selfie);
                    btAbsen.setText("PRESENSI SEKARANG");
                    keterangan.setText("Tekan tombol PRESENSI SEKARANG, untuk memulai Presensi");
                    box_image.setVisibility(View.VISIBLE);
                    image_selfie.setVisibility(View.VISIBLE);
                    image_uri.equals("");
                }
            } else {
                // A cancelled or failed capture leaves the screen.
                onBackPressed();
                box_image.setVisibility(View.GONE);
                image_selfie.setVisibility(View.GONE);
            }
        }
    }

    public void setTimerPresensi() {

        // 25000 ms with 1000 ms ticks, matching the 25-second check in uploadImage. Each tick
        // shows whole seconds left, so 24999 ms shows "24".
        countDownTimer = new CountDownTimer(25000, 1000) {
            public void onTick(long millisUntilFinished) {
                txtTimer.setText(String.format(Locale.getDefault(), "%d",
                        millisUntilFinished / 1000));
            }

            public void onFinish() {
                txtTimer.setText("");
                onBackPressed();
            }
        }.start();

    }

    public void showNotifikasi(String title_notifikasi, String content_notifikasi, String info_notifikasi) {
        NotificationManager mNotificationManager = (NotificationManager) MapsActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
        // Channels exist from API 26 (O). Creating one again with the same id does not change the
        // importance or vibration of the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_MAX);
            // Configure the notification channel.
            notificationChannel.setDescription("Notifikasi Presensi");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MapsActivity.this, NOTIFICATION_CHANNEL_ID);

        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo_notifikasi)
                .setTicker("Notifikasi Presensi")
                .setAutoCancel(true)
                .setContentTitle(title_notifikasi)
                .setContentText(content_notifikasi)
                .setContentInfo(info_notifikasi)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content_notifikasi));

        // Always uses id 1, so a newer notification replaces the earlier one.
        mNotificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Reads the DATA column of the first row. The cursor must hold a row for getString to return a
     * path.
     */
    public String convertMediaUriToPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Avoids repeating the maker when the model already starts with it. For example, "abc" with
     * model "abc 10" gives "Abc 10", while "abc" with model "X1" gives "Abc X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Returns "" for null or empty input. Otherwise only the first character is upper-cased, and
     * the rest is left as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Shows the result of the server in a dialog sized to its content. Closing it leaves the
     * screen through onBackPressed.
     */
    private void DialogSuccess(String judul_Message, String nama, String tanggal, String status_wfh, String lokasi) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView title_success = dialog.findViewById(R.id.title_success);
        TextView content_success_nama = dialog.findViewById(R.id.content_success_nama);
        TextView content_success_tanggal = dialog.findViewById(R.id.content_success_tanggal);
        TextView content_success_status_wfh = dialog.findViewById(R.id.content_success_status_wfh);
        TextView content_success_lokasi = dialog.findViewById(R.id.content_success_lokasi);


        title_success.setText(judul_Message);
        content_success_nama.setText(nama);
        content_success_tanggal.setText(tanggal);
        content_success_status_wfh.setText(status_wfh);
        content_success_lokasi.setText(lokasi);
        // Cancelling the countdown keeps onFinish from closing the screen while the dialog is
        // showing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dialog.findViewById(R.id.bt_close_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog.show();
        // The WRAP_CONTENT sizes are applied to the window after show.
        dialog.getWindow().setAttributes(lp);
    }

    public void getOffline() {
        final Intent intent = new Intent(getApplicationContext(), Offline.class);
        // NEW_TASK combined with CLEAR_TASK clears the current task, so Offline becomes its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
