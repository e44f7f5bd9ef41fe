package com.example.presenionline;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyDbAdapterTest {

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    @Test
    public void storesListsMarksSentAndDeletes() {
        myDbAdapter db = new myDbAdapter(RuntimeEnvironment.getApplication());
        long first = db.insertData(base64("masuk"), "/dcim/1.jpg", "2024-05-02 07:30", "0", "");
        long second = db.insertData(base64("keluar"), "/dcim/2.jpg", "2024-05-02 16:00", "0", "");

        assertEquals(second + "#keluar#2024-05-02 16:00#0###" + first + "#masuk#2024-05-02 07:30#0###", db.getData());
        assertEquals(second + "#" + base64("keluar") + "#2024-05-02 16:00#0##/dcim/2.jpg##"
                + first + "#" + base64("masuk") + "#2024-05-02 07:30#0##/dcim/1.jpg##", db.getDataUpload());

        assertEquals(1, db.update(String.valueOf(second), "2024-05-02 16:01"));
        assertEquals(first + "#" + base64("masuk") + "#2024-05-02 07:30#0##/dcim/1.jpg##", db.getDataUpload());
        assertEquals(second + "#keluar#2024-05-02 16:00#1#2024-05-02 16:01##" + first + "#masuk#2024-05-02 07:30#0###", db.getData());

        assertEquals(1, db.delete(String.valueOf(first)));
        assertEquals(0, db.delete(String.valueOf(first)));
        db.deleteAll();
        assertEquals("", db.getData());
    }
}
