/*
 * Drives History under Robolectric after a real login to TestServer. It reads back the URL the
 * WebView last loaded and the text of the cooldown timer. The checks cover this month's recap, the
 * no-internet toast when the server is unreachable, the redirect when there is no session, and the
 * two-minute cooldown on recalculation. They also cover picking another month and leaving for
 * Dashbord when there is no network.
 */
package com.example.presenionline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private SharedPreferences session;
    private String recap;

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        MainActivity login = TestServer.login(TestServer.NIP, TestServer.PASSWORD);
        // Waiting for the login screen to finish ensures the session, token included, is written
        // before the URL is built from it.
        TestServer.waitFor(login::isFinishing);
        session = RuntimeEnvironment.getApplication().getSharedPreferences("session_login", Activity.MODE_PRIVATE);
        // Every expected URL starts with this prefix, and each test then appends date and
        // status_rekap_ulang.
        recap = History.IP_SERVER + "/script_mobile/rekap_mobile/index.php?nip=" + TestServer.NIP
                + "&token=" + session.getString("token", null);
    }

    private static String lastUrl(History history) {
        return shadowOf((WebView) history.findViewById(R.id.webviewHistory)).getLastLoadedUrl();
    }

    private static String timer(History history) {
        return ((TextView) history.findViewById(R.id.txtRekapTimer)).getText().toString();
    }

    @Test
    public void opensThisMonthsRecap() {
        History history = Robolectric.buildActivity(History.class).setup().get();

        // With no month picked, date is empty and status_rekap_ulang is 0.
        assertEquals(recap + "&date=&status_rekap_ulang=0", lastUrl(history));
        assertFalse(history.isFinishing());
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        TestServer.whileDown(() -> {
            Robolectric.buildActivity(History.class).setup();
            TestServer.waitFor(() -> "Tidak ada internet, periksa koneksi internet !!".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void withoutSessionOpensLogin() {
        // commit clears the session synchronously, so History sees no Nip.
        session.edit().clear().commit();
        History history = Robolectric.buildActivity(History.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void recalculatesOnceDuringTheCooldown() {
        History history = Robolectric.buildActivity(History.class).setup().get();
        Calendar now = Calendar.getInstance();

        history.findViewById(R.id.reload_rekap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar.MONTH counts from 0, so a clock in March gives 2 + 1 = 3 and date=3-<year>. A
        // reload asks for recalculation with status_rekap_ulang=1.
        String recalculated = recap + "&date=" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR) + "&status_rekap_ulang=1";
        assertEquals(recalculated, lastUrl(history));
        // The countdown starts at 120 seconds.
        assertEquals("120", timer(history));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        history.findViewById(R.id.reload_rekap).performClick();
        // At 60 s into the cooldown, a second tap loads nothing new and only shows the wait toast.
        assertEquals(recalculated, lastUrl(history));
        assertEquals("Tunggu 2 menit Proses Pembaharuan", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 60 + 61 = 121 s passes the 120 s countdown, so the timer text is cleared.
        assertEquals("", timer(history));
    }

    @Test
    public void pickingAMonthLoadsItAndEndsTheCooldown() {
        History history = Robolectric.buildActivity(History.class).setup().get();
        history.findViewById(R.id.reload_rekap).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        history.findViewById(R.id.name_bulan_tahun).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day spinner is found by the platform's internal id "day". Hiding it leaves only the
        // month and year to pick.
        int day = history.getResources().getIdentifier("day", "id", "android");
        assertEquals(View.GONE, picker.getDatePicker().findViewById(day).getVisibility());

        // DatePicker months count from 0, so 4 is May. The label reads Mei 2024, and the URL
        // carries date=5-2024 with status 0.
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Mei 2024", ((TextView) history.findViewById(R.id.name_bulan_tahun)).getText().toString());
        assertEquals(recap + "&date=5-2024&status_rekap_ulang=0", lastUrl(history));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only 5 s have passed, far short of 120, so an empty timer shows that the pick cut the
        // cooldown short.
        assertEquals("", timer(history));
    }

    @Test
    public void noNetworkAndBackLeaveForDashbord() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, History toasts and starts Dashbord at once, even before Back is
        // pressed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        History history = Robolectric.buildActivity(History.class).setup().get();

        assertEquals("Periksa Jaringan !!! ", ShadowToast.getTextOfLatestToast());
        assertEquals(Dashbord.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        history.findViewById(R.id.back).performClick();
        assertEquals(Dashbord.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }
}
