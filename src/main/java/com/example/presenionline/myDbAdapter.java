/*
 * Keeps attendance records in a local SQLite table and reads them back as '#'-delimited strings.
 * myDbHelper creates the "presensi" table when the database is first opened. When DATABASE_Version
 * rises, it drops and recreates the table, which discards the stored rows. insertData adds a row.
 * getData and getDataUpload each return up to 20 rows, newest _id first, and getDataUpload returns
 * only rows whose status_kirim is "0". update sets a row's status_kirim to "1" with a send time,
 * which removes the row from getDataUpload's results.
 */
package com.example.presenionline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

public class myDbAdapter {
    myDbHelper myhelper;

    public myDbAdapter(Context context)  {
        myhelper = new myDbHelper(context);
    }

    /**
     * Returns the new row's _id, or -1 if SQLite's insert fails; getData decodes kolom_transaksi
     * as Base64, so that read expects Base64 text here.
     */
    public long insertData(String kolom_transaksi,String path_photo, String tanggal_buat,String status_kirim,String tanggal_kirim) {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.kolom_transaksi, kolom_transaksi);
            contentValues.put(myDbHelper.path_photo, path_photo);
            contentValues.put(myDbHelper.tanggal_buat, tanggal_buat);
            contentValues.put(myDbHelper.status_kirim, status_kirim);
            contentValues.put(myDbHelper.tanggal_kirim, tanggal_kirim);
            long id = dbb.insert(myDbHelper.TABLE_NAME, null , contentValues);
            return id;

    }

    /**
     * Each row becomes "id#transaksi#tanggal_buat#status_kirim#tanggal_kirim##", for example
     * "5#...#...#...#...##" for _id 5; path_photo is left out, and an empty table gives "".
     */
    public String getData() {
        SQLiteDatabase db = myhelper.getWritableDatabase();

        String[] columns = {myDbHelper.UID,myDbHelper.kolom_transaksi,myDbHelper.tanggal_buat,myDbHelper.status_kirim,myDbHelper.tanggal_kirim};

        String sortOrder = myDbHelper.UID + " DESC";
        String limit = "20";

        Cursor cursor = db.query(myDbHelper.TABLE_NAME,  //Table to query
                columns,    //returning columns
                null,  //columns for the WHERE clause
                null,     //values for the WHERE clause
                null,            //don't group the rows
                null,             //don't filter by row groups
                sortOrder,        //sort order
                limit);

        StringBuffer buffer = new StringBuffer();
        while (cursor.moveToNext())
        {
            int cid =cursor.getInt(cursor.getColumnIndex(myDbHelper.UID));
            String kolom_transaksi =cursor.getString(cursor.getColumnIndex(myDbHelper.kolom_transaksi));
            String tanggal_buat =cursor.getString(cursor.getColumnIndex(myDbHelper.tanggal_buat));
            String status_kirim =cursor.getString(cursor.getColumnIndex(myDbHelper.status_kirim));
            String tanggal_kirim =cursor.getString(cursor.getColumnIndex(myDbHelper.tanggal_kirim));

            byte[] decodeValue = Base64.decode(kolom_transaksi, Base64.DEFAULT);
            // The decoded bytes are turned into text with the platform default charset.
            String transaksi = new String(decodeValue);
            buffer.append(cid+"#"+transaksi+"#"+tanggal_buat+"#"+status_kirim+"#"+tanggal_kirim+"##");
        }
        cursor.close();
        return buffer.toString();
    }

    /**
     * Uses the same layout as getData, but kolom_transaksi stays Base64-encoded and path_photo is
     * added as a sixth field before "##".
     */
    public String getDataUpload() {
        SQLiteDatabase db = myhelper.getWritableDatabase();

        String[] proj = {myDbHelper.UID, myDbHelper.kolom_transaksi, myDbHelper.tanggal_buat, myDbHelper.status_kirim,myDbHelper.tanggal_kirim, myDbHelper.path_photo};

        String selection = "status_kirim=?";
        // The value is bound as an argument and compared with the stored text, so only rows
        // holding exactly "0" match.
        String[] selectionArgs = {"0"};
        String sortOrder = myDbHelper.UID + " DESC";
        String limit = "20";

        Cursor cursor = db.query(myDbHelper.TABLE_NAME,  //Table to query
                proj,    //returning columns
                selection,  //columns for the WHERE clause
                selectionArgs,     //values for the WHERE clause
                null,            //don't group the rows
                null,             //don't filter by row groups
                sortOrder,        //sort order
                limit);

        StringBuffer buffer = new StringBuffer();
        while (cursor.moveToNext()) {
            int cid = cursor.getInt(cursor.getColumnIndex(myDbHelper.UID));
            String kolom_transaksi = cursor.getString(cursor.getColumnIndex(myDbHelper.kolom_transaksi));
            String path_photo = cursor.getString(cursor.getColumnIndex(myDbHelper.path_photo));
            String tanggal_buat = cursor.getString(cursor.getColumnIndex(myDbHelper.tanggal_buat));
            String status_kirim = cursor.getString(cursor.getColumnIndex(myDbHelper.status_kirim));
            String tanggal_kirim = cursor.getString(cursor.getColumnIndex(myDbHelper.tanggal_kirim));

            buffer.append(cid + "#" + kolom_transaksi + "#" + tanggal_buat + "#" + status_kirim + "#" + tanggal_kirim + "#" + path_photo + "##");
        }
        cursor.close();
        return buffer.toString();
    }

    /**
     * Deletes by _id. Returns the number of rows removed, 0 if none match.
     */
    public  int delete(String id)
    {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String[] whereArgs ={id};

        int count =db.delete(myDbHelper.TABLE_NAME ,myDbHelper.UID+" = ?",whereArgs);
        return  count;
    }

    public int deleteAll()
    {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        db.execSQL("DELETE FROM "+myDbHelper.TABLE_NAME);
        // Returns 1 however many rows were removed, because execSQL reports no row count.
        return  1;
    }

    /**
     * Sets status_kirim to "1" and stores tanggal_kirim on the row with this _id, and returns the
     * number of rows changed, 0 if the id matches none.
     */
    public int update( String id,String tanggal_kirim)
    {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        String status_kirim_UPDATE = "1";

        contentValues.put(myDbHelper.status_kirim,status_kirim_UPDATE);
        contentValues.put(myDbHelper.tanggal_kirim,tanggal_kirim);
        String[] whereArgs= {id};
        int count =db.update(myDbHelper.TABLE_NAME,contentValues, myDbHelper.UID+" = ?",whereArgs );
        return count;
    }

    static class myDbHelper extends SQLiteOpenHelper {
        private static final String TABLE_NAME = "presensi";
        private static final String UID="_id";
        private static final String kolom_transaksi="kolom_transaksi";
        private static final String path_photo="path_photo";
        private static final String tanggal_buat="tanggal_buat";
        private static final String status_kirim="status_kirim";
        private static final String tanggal_kirim="tanggal_kirim";

        private static final int DATABASE_Version = 1;

        private static final String DATABASE_NAME = "presensibkd_sukoharjo_v1";    //Database Name

        /**
         * The columns are declared VARCHAR, but SQLite gives them text affinity and does not
         * enforce the lengths.
         */
        private static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
                " ("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+kolom_transaksi+" VARCHAR(255),"+path_photo+" VARCHAR(255),"+tanggal_buat+" VARCHAR(225),"+status_kirim+" VARCHAR(225),"+tanggal_kirim+" VARCHAR(225));";
        private static final String DROP_TABLE ="DROP TABLE IF EXISTS "+TABLE_NAME;
        private Context context;

        public myDbHelper(Context context){
            super(context,DATABASE_NAME,null,DATABASE_Version);
            this.context = context;
        }
        /**
         * Runs only when the database file is first created; any exception from CREATE TABLE is
         * caught and ignored.
         */
        public  void onCreate(SQLiteDatabase db){
            try {

                db.execSQL(CREATE_TABLE);
            } catch (Exception e) {
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {

                db.execSQL(DROP_TABLE);
                onCreate(db);
            }catch (Exception e) {
            }
        }
    }
}
