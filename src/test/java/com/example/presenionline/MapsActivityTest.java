/*
 * Exercises MapsActivity under Robolectric after a real login to TestServer. It opens the screen
 * through Dashbord's buttons, so the screen gets the same CEK_CHECKIN extra the app sends.
 * Location fixes are fed straight into the activity's locationCallback. The map is supplied by
 * calling onMapReady with a GoogleMap over a mock, so neither Play services nor a device is
 * needed. The tests cover the area check for one and two offices, WFH, a missing session, the
 * 25-second exit and permission handling. They also cover refusals for a rooted phone, no network,
 * mock location and GPS off, plus the selfie-then-send flow with success, a refused token and an
 * unreachable server.
 */
package com.example.presenionline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // GPS on and both location permissions granted are the default here, and single tests turn
        // them off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Hands CameraUpdateFactory.zza a mock delegate built with RETURNS_MOCKS, so each call on
        // it returns another mock instead of null.
        CameraUpdateFactory.zza(mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS));
    }

    private void logIn(String nip, String password) throws InterruptedException {
        MainActivity login = TestServer.login(nip, password);
        TestServer.waitFor(login::isFinishing);
        // The login run leaves Dashbord in the started list. Clearing it means later
        // getNextStartedActivity calls see only what each test itself triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Opens the screen from Dashbord's button and hands it the map that Play services would. */
    private MapsActivity open(int dashbordButton) {
        Dashbord dashbord = Robolectric.buildActivity(Dashbord.class).setup().get();
        dashbord.findViewById(dashbordButton).performClick();
        Intent intent = shadowOf(dashbord).getNextStartedActivity();
        // The intent is taken from the Dashbord click, so it carries exactly the extras Dashbord
        // sets.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // The GoogleMap wraps a mock whose calls all return further mocks.
        activity.onMapReady(new GoogleMap(mock(IGoogleMapDelegate.class, RETURNS_MOCKS)));
        return activity;
    }

    private static void fix(MapsActivity activity, double latitude, double longitude) {
        fix(activity, latitude, longitude, false);
    }

    /**
     * The three-argument form passes false, so these are ordinary fixes not flagged as mock.
     */
    private static void fix(MapsActivity activity, double latitude, double longitude, boolean mock) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // setMock marks the fix as coming from a mock provider, which the refusal test uses to
        // trigger the Fake GPS toast.
        location.setMock(mock);
        LocationCallback callback = ReflectionHelpers.getField(activity, "locationCallback");
        // The result goes straight to the activity's private callback, as the fused location
        // client would deliver it.
        callback.onLocationResult(LocationResult.create(List.of(location)));
    }

    private static String keterangan(MapsActivity activity) {
        return ((TextView) activity.findViewById(R.id.keterangan)).getText().toString();
    }

    private static int photoButton(MapsActivity activity) {
        return activity.findViewById(R.id.btAbsen).getVisibility();
    }

    @Test
    public void oneOfficeOffersTheSelfieOnlyInsideItsArea() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);
        MapsActivity activity = open(R.id.btKeluar);
        assertEquals("PRESENSI KELUAR", ((TextView) activity.findViewById(R.id.title_checkin)).getText().toString());
        // No fix has arrived yet, so the selfie button starts hidden.
        assertEquals(View.GONE, photoButton(activity));

        fix(activity, -7.6820, 110.84);
        // The numbers fit an office at -7.68, 110.84: 0.0020° of latitude is about 222.39 m, which
        // is outside the 100.0 m area.
        assertTrue(keterangan(activity), keterangan(activity).startsWith("Mohon Maaf, 222.39 m diluar area. Silahkan  mendekati area kantor +- 100.0 meter"));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.keterangan)).getCurrentTextColor());
        assertEquals(View.GONE, photoButton(activity));

        // 0.0005° of latitude is about 55.60 m, which is inside the area, so the button appears.
        fix(activity, -7.6805, 110.84);
        assertTrue(keterangan(activity), keterangan(activity).startsWith("Selamat, Sudah berada di area kantor, 55.60 m."));
        assertEquals(View.VISIBLE, photoButton(activity));
        // Inside the area, the button offers the selfie first.
        assertEquals("Photo Selfie", ((Button) activity.findViewById(R.id.btAbsen)).getText().toString());
    }

    @Test
    public void wfhOffersTheSelfieAnywhere() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);
        MapsActivity activity = open(R.id.btWfh);
        assertEquals("WFH/LUAR KANTOR", ((TextView) activity.findViewById(R.id.title_checkin)).getText().toString());

        // WFH still shows the button at a point far from the office.
        fix(activity, -6.2, 106.8);
        assertEquals(View.VISIBLE, photoButton(activity));
    }

    @Test
    public void twoOfficesAllowEitherArea() throws Exception {
        logIn(TestServer.NIP_TWO_OFFICES, TestServer.PASSWORD_TWO_OFFICES);
        MapsActivity activity = open(R.id.btMasuk);
        assertEquals("PRESENSI MASUK", ((TextView) activity.findViewById(R.id.title_checkin)).getText().toString());
        // With two offices, the coordinates label shows the count instead of a single pair.
        assertEquals("2 Lokasi Presensi", ((TextView) activity.findViewById(R.id.lat_long_skpd)).getText().toString());

        // This fix lies 0.03° of latitude north of the first office and farther from the second,
        // so it is outside both. The two-office message gives no distance.
        fix(activity, -7.65, 110.84);
        assertTrue(keterangan(activity).startsWith("Mohon Maaf,  diluar area."));
        assertEquals(View.GONE, photoButton(activity));

        // This fix is about 0.001° of latitude, roughly 111 m, from the second office at -7.70,
        // 110.86, and counts as inside.
        fix(activity, -7.7010, 110.86);
        assertTrue(keterangan(activity).startsWith("Selamat, Sudah berada di area kantor."));
        assertEquals(View.VISIBLE, photoButton(activity));
    }

    @Test
    public void withoutSessionOpensLoginAndNothingElse() {
        // The intent is built without Dashbord and without logging in, so the session is empty.
        Intent intent = new Intent(app, MapsActivity.class).putExtra("CEK_CHECKIN", "1");
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // 30 s is past the 25-second exit, yet nothing more is started once the screen has gone to
        // login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavesForDashbordAfter25Seconds() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);
        MapsActivity activity = open(R.id.btMasuk);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Nothing happens through 24 s, and the 25th second starts Dashbord.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStartedDashbord(activity);
    }

    @Test
    public void grantedLocationStartsUpdatesAndLeavingStopsThemAndCloses() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity activity = open(R.id.btMasuk);
        // With permissions denied, the activity asks for them with request code 10090.
        assertEquals(10090, shadowOf(activity).getLastRequestedPermission().requestCode);
        FusedLocationProviderClient client = mock(FusedLocationProviderClient.class);
        // The real fused client is swapped for a mock before the grant, so the
        // requestLocationUpdates call that the grant triggers can be verified.
        ReflectionHelpers.setField(activity, "mFusedLocationClient", client);
        LocationCallback callback = ReflectionHelpers.getField(activity, "locationCallback");

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(10090, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The update request uses the activity's own callback and a null Looper.
        verify(client).requestLocationUpdates(any(LocationRequest.class), eq(callback), (Looper) isNull());

        // Still outside the area, so the updates go on until the user leaves.
        fix(activity, -7.6820, 110.84);
        activity.findViewById(R.id.back).performClick();
        // Back both removes the updates for that same callback and starts Dashbord.
        verify(client).removeLocationUpdates(callback);
        assertStartedDashbord(activity);
        assertTrue(activity.isFinishing());
    }

    private static void assertStartedDashbord(Activity activity) {
        assertEquals(Dashbord.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesRootedPhoneNoNetworkMockLocationAndGpsOff() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);

        // Build tags containing test-keys make the activity refuse to run. The tags are set back
        // right after, so the later screens in this test are not refused too.
        ShadowBuild.setTags("test-keys");
        MapsActivity rooted = open(R.id.btMasuk);
        assertEquals("App Disable, Root Deteksi", ShadowToast.getTextOfLatestToast());
        assertStartedDashbord(rooted);
        ShadowBuild.setTags("release-keys");

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network info is kept so it can be restored after the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MapsActivity offline = open(R.id.btMasuk);
        // With no active network, the screen toasts and leaves for Dashbord.
        assertEquals("Check Internet Anda", ShadowToast.getTextOfLatestToast());
        assertStartedDashbord(offline);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        MapsActivity mocked = open(R.id.btMasuk);
        // A mock fix at the office position is still refused, and the button stays hidden.
        fix(mocked, -7.68, 110.84, true);
        assertEquals("Anda Menggunakan Fake GPS", ShadowToast.getTextOfLatestToast());
        assertStartedDashbord(mocked);
        assertEquals(View.GONE, photoButton(mocked));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, GpsUtils reports false and opens the location settings, and the screen
        // also starts Dashbord.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapsActivity gpsOff = open(R.id.btMasuk);
        // getNextStartedActivity takes the newest first: the settings came after Dashbord.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gpsOff).getNextStartedActivity().getAction());
        assertStartedDashbord(gpsOff);
    }

    /** Photo Selfie with the permissions granted, answered by the system camera with a real JPEG. */
    private void takeSelfie(MapsActivity activity) throws Exception {
        // The fix is 55.60 m from the office, inside the area, so the Photo Selfie button is
        // showing before the tap.
        fix(activity, -7.6805, 110.84);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btAbsen).performClick();
        // The same request code and permission names are passed back, each answered as granted.
        // The results array has three entries for the three permissions granted just above.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Once permission is granted, the tap launches the system camera for a result rather than
        // FaceTrackerActivity.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its JPEG into the MediaStore entry that it was handed.
        File photo = new File(activity.convertMediaUriToPath((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        photo.getParentFile().mkdirs();
        // A real 480×640 JPEG is written where the camera would have put it, so the activity reads
        // an actual image.
        ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result is RESULT_OK with a null data intent, so the photo is reachable only through
        // the EXTRA_OUTPUT location.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selfieThenSendShowsSuccessAndNotifies() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);
        MapsActivity activity = open(R.id.btMasuk);
        takeSelfie(activity);
        Button send = activity.findViewById(R.id.btAbsen);
        // After the selfie, the same button switches to sending.
        assertEquals("PRESENSI SEKARANG", send.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_selfie).getVisibility());

        send.performClick();
        // Waits until the newest dialog is the one holding title_success, since the reply comes
        // back asynchronously.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_success) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Presensi Berhasil", ((TextView) dialog.findViewById(R.id.title_success)).getText().toString());
        assertEquals("Budi Santoso", ((TextView) dialog.findViewById(R.id.content_success_nama)).getText().toString());
        // The time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(((TextView) dialog.findViewById(R.id.content_success_tanggal)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Code "1" from btMasuk shows as MASUK.
        assertEquals("MASUK", ((TextView) dialog.findViewById(R.id.content_success_status_wfh)).getText().toString());
        assertEquals("Dinas Kominfo", ((TextView) dialog.findViewById(R.id.content_success_lokasi)).getText().toString());

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted for the send.
        assertEquals(1, notifications.size());
        assertEquals("Notifikasi Presensi", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void sendRefusedShowsTheServersMessage() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);
        MapsActivity activity = open(R.id.btMasuk);
        takeSelfie(activity);
        // Replacing the saved token after the selfie makes the server refuse the send with its own
        // message.
        app.getSharedPreferences("session_login", Activity.MODE_PRIVATE).edit().putString("token", "kadaluarsa").commit();

        activity.findViewById(R.id.btAbsen).performClick();
        TestServer.waitFor(() -> "Sesi login tidak valid, silahkan login ulang".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendWithoutServerOpensOffline() throws Exception {
        logIn(TestServer.NIP, TestServer.PASSWORD);
        MapsActivity activity = open(R.id.btMasuk);
        takeSelfie(activity);
        TestServer.whileDown(() -> {
            activity.findViewById(R.id.btAbsen).performClick();
            TestServer.waitFor(() -> "Tidak ada internet, periksa koneksi internet !!".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The failed send starts Dashbord as well as Offline.
        assertStartedDashbord(activity);
        Intent offline = shadowOf(activity).getNextStartedActivity();
        assertEquals(Offline.class.getName(), offline.getComponent().getClassName());
        // Offline starts in a fresh task that clears the old one, so Back cannot return to the
        // map.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, offline.getFlags());

        Offline screen = Robolectric.buildActivity(Offline.class, offline).setup().get();
        screen.findViewById(R.id.btDashbord).performClick();
        // Offline's only button goes back to Dashbord.
        assertStartedDashbord(screen);
    }
}
