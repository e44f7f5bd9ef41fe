/*
 * Serves as the home screen for a logged-in user. It first checks the saved session and sends the
 * user back to MainActivity if there is none. Otherwise it wires three buttons to MapsActivity,
 * each with its own CEK_CHECKIN code, and a fourth button to History.
 */
package com.example.presenionline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The menu after log in: check in, check out, WFH/out of office, and the monthly recap.
 */
public class Dashbord extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A session counts as present only when "Nip" is non-empty, so a missing key and an empty
        // value are treated the same.
        String check_login = getSharedPreferences("session_login", Activity.MODE_PRIVATE).getString("Nip", "");
        if (check_login.isEmpty()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            // Returning before setContentView means no buttons are wired or pressable while the
            // activity finishes.
            return;
        }
        setContentView(R.layout.activity_dashbord);
        openPresensi(R.id.btMasuk, "1");
        openPresensi(R.id.btKeluar, "2");
        openPresensi(R.id.btWfh, "3");
        findViewById(R.id.btRekap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dashbord.this, History.class));
            }
        });
    }

    /** The button opens MapsActivity with CEK_CHECKIN: "1" in, "2" out, "3" WFH. */
    private void openPresensi(int button, final String cek_checkin) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashbord.this, MapsActivity.class);
                intent.putExtra("CEK_CHECKIN", cek_checkin);
                startActivity(intent);
            }
        });
    }
}
