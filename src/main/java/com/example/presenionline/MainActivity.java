/*
 * Sends the NIP and password as a JSON POST to the login endpoint under MapsActivity.IP_SERVER. On
 * success it copies each SESSION_KEYS entry from the reply into the session and then opens
 * Dashbord. A refused reply shows the server's message, and a failed request shows a message
 * chosen by the Volley error type. A saved non-empty Nip skips the form entirely.
 */
package com.example.presenionline;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Logs in against the attendance server and keeps the session in SharedPreferences
 * "session_login", which History and MapsActivity read.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Each key is read from the login reply with optString, so a key the reply lacks is stored as
     * an empty string. An empty Nip would then send Dashbord straight back here.
     */
    static final String[] SESSION_KEYS = {"Nip", "token", "Nama", "Alamat", "Dept", "Lat", "Longi", "Max_area", "versi", "max_versi"};

    EditText nip, password;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("session_login", Activity.MODE_PRIVATE);
        // This is the same check Dashbord uses, so the two screens agree on what counts as logged
        // in.
        if (!sharedPreferences.getString("Nip", "").isEmpty()) {
            openDashbord();
            return;
        }
        setContentView(R.layout.activity_main);
        nip = findViewById(R.id.nip);
        password = findViewById(R.id.password);
        findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(nip.getText().toString(), password.getText().toString());
            }
        });
    }

    void login(String nip, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nip", nip);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            Log.e("JSONObject Here", e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MapsActivity.IP_SERVER + "/get_mobile_login.php", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString turns a number into text, so success given as 1 or as "1" both pass. A
                // missing field gives "" and takes the failure branch, which toasts message; that
                // message may itself be empty.
                if (!response.optString("success").equals("1")) {
                    showToast(response.optString("message"));
                    return;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (String key : SESSION_KEYS) {
                    editor.putString(key, response.optString(key));
                }
                // apply updates the in-memory values at once and writes to disk in the background,
                // so Dashbord, opened next, already reads the new Nip.
                editor.apply();
                openDashbord();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a NetworkError, so it gets the same message.
                String pesan = null;
                if (error instanceof NetworkError || error instanceof AuthFailureError) {
                    pesan = "Tidak ada internet, periksa koneksi internet !!";
                } else if (error instanceof ServerError) {
                    pesan = "Server tidak bisa diakses. Coba beberapa saat !!";
                } else if (error instanceof ParseError) {
                    pesan = "Parsing Gagal ! Coba beberapa saat !!";
                } else if (error instanceof TimeoutError) {
                    pesan = "Koneksi TimeOut! periksa koneksi internet !!";
                }
                // Any other VolleyError subclass leaves pesan null, and it is passed to showToast
                // unchanged.
                showToast(pesan);
            }
        });
        // Each login builds its own queue, as History and MapsActivity do, and stops it once done.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
        // The queue is stopped once its single request ends, whether it succeeded or failed, which
        // shuts down its dispatcher threads.
        queue.addRequestFinishedListener(finished -> queue.stop());
    }

    private void openDashbord() {
        startActivity(new Intent(getApplicationContext(), Dashbord.class));
        // Finishing removes the login screen from the back stack, so Back from Dashbord does not
        // return here.
        finish();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
