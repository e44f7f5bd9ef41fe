/*
 * Shows a monthly attendance recap for the logged-in user by loading a server page into a WebView,
 * but only after checking that a session exists. onCreate reads "Nip" from the "session_login"
 * preferences and sends users without one to MainActivity. Otherwise it loads a recap at once
 * through getRekapBulanan. A month picker reloads the recap for the chosen month. A reload button
 * asks the server to rebuild the recap, then locks further rebuilds for 120 seconds with a
 * countdown shown in txtRekapTimer. The label name_bulan_tahun holds the selected month as "<month
 * name> <year>", and getBulan and getBulantoInt convert between that text and month numbers.
 */
package com.example.presenionline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.Locale;

public class History extends AppCompatActivity {
    /**
     * Base address for every request built here; the system property "presensi.server" overrides
     * it, otherwise the default is used.
     */
    public static final String IP_SERVER = System.getProperty("presensi.server", "https://attendance.example");
    WebView web;
    Button back;
    Button reload_rekap;
    TextView name_bulan_tahun;
    TextView txtRekapTimer;
    ProgressDialog progressDialog;
    String url;

    String nm_bulan;

    CountDownTimer countDownTimer;
    
    /**
     * Zero-based as returned by Calendar.MONTH (0 is January), while the dates sent in recap
     * requests use one-based months.
     */
    int bulan;
    int tahun;
    String tahun_penuh;
    /**
     * Written by getBulantoInt and returned from it; the value stays from one call to the next.
     */
    int bulanke;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("session_login", Activity.MODE_PRIVATE);

        // An empty or absent Nip means no session, so the user is redirected and this activity
        // finishes without ever setting a layout.
        String check_login = sharedPreferences.getString("Nip","");
        if (check_login.isEmpty()){
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            finish();
        }else{
            String nip = sharedPreferences.getString("Nip","");
            setContentView(R.layout.activity_history);

            // The first load sends an empty date with status "0"; the month label below is filled
            // separately from the device clock.
            getRekapBulanan(nip,"","0");

            name_bulan_tahun = findViewById(R.id.name_bulan_tahun);

            txtRekapTimer = findViewById(R.id.txtRekapTimer);
            txtRekapTimer.setText("");

            Calendar mcurrentDate = Calendar.getInstance();
            final int year = mcurrentDate.get(Calendar.YEAR);
            final int month = mcurrentDate.get(Calendar.MONTH);
            final int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
            bulan = mcurrentDate.get(Calendar.MONTH);
            tahun = mcurrentDate.get(Calendar.YEAR);

            // For example, bulan 2 gives "Maret" followed by a space and tahun, and this is the
            // format that the reload handler later splits.
            tahun_penuh = getBulan(bulan) + " " + tahun;
            name_bulan_tahun.setText(tahun_penuh);

            back = findViewById(R.id.back);
            reload_rekap = findViewById(R.id.reload_rekap);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            reload_rekap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is parsed back into a request date: "Maret <year>" splits on the
                    // space into name and year, getBulantoInt turns "Maret" into 3, and the date
                    // becomes "3-<year>".
                    String bulan_tahun = name_bulan_tahun.getText().toString();
                    String[] bulan_tahun_separated = bulan_tahun.split(" ");

                    String bulan_rekap = getBulantoInt(bulan_tahun_separated[0])+"-"+bulan_tahun_separated[1];

                    String check_rekap_timer = txtRekapTimer.getText().toString();

                    // Empty timer text means no countdown is running, so only then is a rebuild
                    // (status "1") requested and the 120-second lock started; while the countdown
                    // runs, the button only shows a wait message.
                    if (check_rekap_timer.isEmpty()){
                        getRekapBulanan(nip,bulan_rekap,"1");
                        setTimerPresensi();
                    }else{
                        showToast("Tunggu 2 menit Proses Pembaharuan");
                    }
                }
            });

            name_bulan_tahun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog pickerDialog = new DatePickerDialog(History.this,
                            AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // The picker's month is zero-based, so the label uses getBulan(month)
                            // while the request date adds one: month 2 gives the label "Maret ..."
                            // and the date "3-...".
                            String bulan_tahun = getBulan(month)+" "+year;
                            name_bulan_tahun.setText(bulan_tahun);

                            String bulan_rekap = (month+1)+"-"+year;
                            getRekapBulanan(nip,bulan_rekap,"0");

                            String check_rekap_timer = txtRekapTimer.getText().toString();
                            // Picking a month cancels a running rebuild lock and clears its text,
                            // so reload works again at once; countDownTimer is set whenever this
                            // text is non-empty, because only a running timer writes it.
                            if (!check_rekap_timer.isEmpty()){
                                countDownTimer.cancel();
                                txtRekapTimer.setText("");
                            }
                        }
                    },year,month,day){
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {

                            super.onCreate(savedInstanceState);
                            //hide the day
                            int day = History.this.getResources().getIdentifier("day", "id", "android");
                            getDatePicker().findViewById(day).setVisibility(View.GONE);

                        }
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Resetting the title on every change keeps the fixed text in place
                            // instead of the date the user is scrolling through.
                            setTitle("Pilihan Bulan");
                        }

                    };
                    pickerDialog.setTitle("Pilihan Bulan");
                    pickerDialog.show();
                }
            });

        }
    }

    /**
     * Builds the recap URL from nip, the stored token, the date as "month-year" (or empty) and the
     * rebuild flag, then shows a progress dialog that can't be cancelled. With no network it shows
     * a message and leaves through onBackPressed. Otherwise it starts a reachability check and
     * loads the recap into the WebView, and the dialog closes when the page finishes or the check
     * fails. Each call creates a new ProgressDialog in the field.
     */
    public void getRekapBulanan(String nip, String bulan_tahun, String status_rekap_ulang){

        // If no token is stored, string concatenation writes the text "null" into the URL.
        String token = sharedPreferences.getString("token", null);

        url = IP_SERVER +"/script_mobile/rekap_mobile/index.php?nip="+nip+"&token="+token+"&date="+bulan_tahun+"&status_rekap_ulang="+status_rekap_ulang;
        progressDialog = new ProgressDialog(History.this);
        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
        progressDialog.show();

        if(!isNetworkAvailable())
        {
            showToast("Periksa Jaringan !!! ");
            progressDialog.dismiss();
            onBackPressed();
        }
        else{
            RequestQueue queue = Volley.newRequestQueue(History.this);
            String url_check = IP_SERVER +"/index.html";
            // This reachability check is added to the queue below; its error listener tells the
            // user why the server could not be reached.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url_check, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error type not matched below leaves message null when it is passed to
                    // showToast.
                    String message = null;
                    if (error instanceof NetworkError) {
                        message = "Tidak ada internet, periksa koneksi internet !!";
                    } else if (error instanceof ServerError) {
                        message = "Server tidak bisa diakses. Coba beberapa saat !!";
                    } else if (error instanceof AuthFailureError) {
                        message = "Tidak ada internet, periksa koneksi internet !!";
                    } else if (error instanceof ParseError) {
                        message = "Parsing Gagal ! Coba beberapa saat !!";
                    } else if (error instanceof NoConnectionError) {
                        message = "Tidak ada internet, periksa koneksi internet !!";
                    } else if (error instanceof TimeoutError) {
                        message = "Koneksi TimeOut! periksa koneksi internet !!";
                    }
                    showToast(message);
                    progressDialog.dismiss();
                }
            });
            // The success listener is empty, so a reachable server changes nothing on screen.
            queue.add(stringRequest);
            // The queue serves this one check, so it is stopped once the check has finished.
            queue.addRequestFinishedListener(request -> queue.stop());

            // A throwaway WebView is used only to clear the shared WebView cache, so the report is
            // fetched fresh and not shown from an old copy. It is destroyed straight after.
            WebView cacheCleaner = new WebView(History.this);
            cacheCleaner.clearCache(true);
            cacheCleaner.destroy();
            web = findViewById(R.id.webviewHistory);
            // The local asset page is loaded before the client is attached; the recap URL loaded
            // last replaces it.
            web.loadUrl("file:///android_asset/index.html");
            web.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(web, url);
                    // Closes the dialog that getRekapBulanan opened for this load.
                    progressDialog.dismiss();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // On a load error the local page is shown again, and the activity then moves
                    // to the dashboard through onBackPressed.
                    web.loadUrl("file:///android_asset/index.html");
                    onBackPressed();
                }
            });
            web.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed(){
        // Back always opens the dashboard as a new activity and finishes this one.
        Intent start = new Intent(this, Dashbord.class);
        startActivity(start);
        finish();
    }

    /**
     * Maps a zero-based Calendar month to its Indonesian name, 0 to "Januari" and 11 to
     * "Desember". The result goes through the field nm_bulan, so an index outside 0..11 returns
     * the name stored by the previous call, or null if there is none.
     */
    String getBulan(int bulanke){
        switch (bulanke){
            case 0:
                nm_bulan = "Januari";
                break;
            case 1:
                nm_bulan = "Februari";
                break;
            case 2:
                nm_bulan = "Maret";
                break;
            case 3:
                nm_bulan = "April";
                break;
            case 4:
                nm_bulan = "Mei";
                break;
            case 5:
                nm_bulan = "Juni";
                break;
            case 6:
                nm_bulan = "Juli";
                break;
            case 7:
                nm_bulan = "Agustus";
                break;
            case 8:
                nm_bulan = "September";
                break;
            case 9:
                nm_bulan = "Oktober";
                break;
            case 10:
                nm_bulan = "November";
                break;
            case 11:
                nm_bulan = "Desember";
                break;
        }

        return nm_bulan;
    }

    /**
     * The inverse of getBulan but one-based: "Januari" gives 1 and "Desember" gives 12, the form
     * the recap URL uses. An unknown name leaves bulanke as it was, so the last matched number is
     * returned, or 0 before any match.
     */
    Integer getBulantoInt(String nm_bulan){
        switch (nm_bulan){
            case "Januari":
                bulanke = 1;
                break;
            case "Februari":
                bulanke = 2;
                break;
            case "Maret":
                bulanke = 3;
                break;
            case "April":
                bulanke = 4;
                break;
            case "Mei":
                bulanke = 5;
                break;
            case "Juni":
                bulanke = 6;
                break;
            case "Juli":
                bulanke = 7;
                break;
            case "Agustus":
                bulanke = 8;
                break;
            case "September":
                bulanke = 9;
                break;
            case "Oktober":
                bulanke = 10;
                break;
            case "November":
                bulanke = 11;
                break;
            case "Desember":
                bulanke = 12;
                break;
        }

        return bulanke;
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // If getView returns null, centerText does nothing, since null fails both instanceof
        // checks.
        centerText(toast.getView());
        toast.show();
    }

    /**
     * Walks the view tree depth-first and centers every TextView it reaches; it stops at a
     * TextView and descends into each child of a ViewGroup.
     */
    public void centerText(View view) {
        if (view instanceof TextView) {
            ((TextView)view).setGravity(Gravity.CENTER);
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view;
            int nb = parent.getChildCount();
            for (int i = 0; i < nb; i++) {
                centerText(parent.getChildAt(i));
            }
        }
    }

    public void setTimerPresensi(){
        // Runs for 120000 ms with a tick every 1000 ms, so the label counts whole seconds down
        // from about 120, and integer division drops the remainder.
        countDownTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                txtRekapTimer.setText(String.format(Locale.getDefault(), "%d", millisUntilFinished / 1000));
            }
            public void onFinish() {
                // Clearing the text re-enables the reload button, which checks only whether this
                // text is empty.
                txtRekapTimer.setText("");
            }
        }.start();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network (getActiveNetworkInfo returns null) or
        // when that network is not connected.
        return netInfo != null && netInfo.isConnected();
    }
}
