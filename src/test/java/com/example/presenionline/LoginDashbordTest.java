/*
 * Checks the login screen and Dashbord against TestServer under Robolectric. It covers a wrong
 * password, a successful login and the session it leaves, and the launcher skipping the form once
 * a session exists. It also checks the CEK_CHECKIN code each Dashbord button sends and Dashbord's
 * redirect when no one is logged in.
 */
package com.example.presenionline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDashbordTest {
    private SharedPreferences session;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        session = RuntimeEnvironment.getApplication().getSharedPreferences("session_login", Activity.MODE_PRIVATE);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStoresNothing() throws Exception {
        MainActivity activity = TestServer.login(TestServer.NIP, "salah");
        // Waits for any toast, since the reply arrives on Volley's threads and is delivered later.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("NIP atau password salah", ShadowToast.getTextOfLatestToast());
        // A refused login never opens the editor, so the session stays empty and the form stays
        // open.
        assertTrue(session.getAll().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginFillsTheSessionAndOpensDashbord() throws Exception {
        MainActivity activity = TestServer.login(TestServer.NIP_TWO_OFFICES, TestServer.PASSWORD_TWO_OFFICES);
        // The login screen finishes only after it saves the session and starts Dashbord.
        TestServer.waitFor(activity::isFinishing);

        assertEquals(Dashbord.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TestServer.NIP_TWO_OFFICES, session.getString("Nip", null));
        // The test fixes only the token's length, 32 characters, and not its value.
        assertEquals(32, session.getString("token", "").length());
        assertEquals("Siti Aminah", session.getString("Nama", null));
        assertEquals("Jl. Veteran No. 5", session.getString("Alamat", null));
        assertEquals("Badan Kepegawaian Daerah", session.getString("Dept", null));
        // This user has two offices, so Lat and Longi each hold two values joined by #, in
        // matching order.
        assertEquals("-7.68#-7.70", session.getString("Lat", null));
        assertEquals("110.84#110.86", session.getString("Longi", null));
        assertEquals("0.2", session.getString("Max_area", null));
        assertEquals("1.1.7", session.getString("versi", null));
        assertEquals("1.1.7", session.getString("max_versi", null));

        // With the session kept, the launcher goes straight on to Dashbord.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher finishes in onCreate when Nip is set, without showing the form.
        assertTrue(again.isFinishing());
    }

    @Test
    public void dashbordButtonsOpenEachScreen() {
        // Nip alone is enough to pass Dashbord's session check.
        session.edit().putString("Nip", TestServer.NIP).commit();
        Dashbord dashbord = Robolectric.buildActivity(Dashbord.class).setup().get();

        int[] buttons = {R.id.btMasuk, R.id.btKeluar, R.id.btWfh};
        for (int i = 0; i < buttons.length; i++) {
            dashbord.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(dashbord).getNextStartedActivity();
            assertEquals(MapsActivity.class.getName(), started.getComponent().getClassName());
            // Button index i maps to code i + 1, so btMasuk sends "1", btKeluar "2" and btWfh "3".
            assertEquals(String.valueOf(i + 1), started.getStringExtra("CEK_CHECKIN"));
        }
        dashbord.findViewById(R.id.btRekap).performClick();
        assertEquals(History.class.getName(), shadowOf(dashbord).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashbordWithoutSessionOpensLogin() {
        // No session was written in this test, so Dashbord goes back to login.
        Dashbord dashbord = Robolectric.buildActivity(Dashbord.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(dashbord).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashbord.isFinishing());
    }
}
