package com.example.presenionline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import attendance.AttendanceServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Starts the replacement server once per test JVM and points the app at it. */
final class TestServer {
    static final String NIP = "198501012010011001";
    static final String PASSWORD = "rahasia";
    /** Her two offices are joined by "#". */
    static final String NIP_TWO_OFFICES = "198702022011012002";
    static final String PASSWORD_TWO_OFFICES = "sandi123";

    static final Path USERS = Path.of("stubs/users.txt");
    static AttendanceServer server;

    private TestServer() {
    }

    static synchronized void start() throws IOException {
        if (server == null) {
            server = new AttendanceServer(0, USERS);
            System.setProperty("presensi.server", "http://127.0.0.1:" + server.port());
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step while the server can't be reached, then starts it again on the same port. */
    static void whileDown(Step step) throws Exception {
        int port = server.port();
        server.stop();
        try {
            step.run();
        } finally {
            server = new AttendanceServer(port, USERS);
        }
    }

    /** Runs the main looper until Volley's answer has arrived. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer from the server");
        }
    }

    /** Logs in through MainActivity, as a user does, and returns it. */
    static MainActivity login(String nip, String password) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nip)).setText(nip);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btLogin).performClick();
        return activity;
    }
}
