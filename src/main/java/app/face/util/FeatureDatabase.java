/*
 * Stores face feature vectors in a SQLite file in the app's databases directory, one table per
 * user named face_ plus the user name, one row per float. users_table lists each prefixed name
 * that was saved. saveFeature replaces a user's table wholesale and loadFeature reads its rows
 * back into an array; each call opens and closes the database itself.
 */
package app.face.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mobile.main.MyApplication;

public class FeatureDatabase {

    /**
     * Always returns true; any SQLite failure propagates as an exception.
     */
    public static boolean saveFeature(String userName, float[] sz) throws Exception {
        SQLiteDatabase db_feature = SQLiteDatabase.openOrCreateDatabase("/data/data/" + MyApplication.getInstance().getApplicationContext().getPackageName() + "/databases/face_feature.db", null);
        String sql = "create table if not exists users_table(username text primary key)";
        db_feature.execSQL(sql);

        String formatUserName = "face_" + userName;
        Cursor cursor = db_feature.rawQuery("select username from users_table where username=?", new String[]{formatUserName});
        // The name row is inserted only when absent, so repeated saves keep one entry.
        if (cursor.getCount() <= 0) {
            ContentValues values = new ContentValues();
            values.put("username", formatUserName);
            db_feature.insert("users_table", null, values);
        }
        cursor.close();

        // tableExists reports false for an existing but empty table, in which case the
        // create-if-not-exists below reuses it instead of dropping it.
        boolean tableExists = tableExists(db_feature, formatUserName);
        if (tableExists) {

            String dropSql = "drop table " + quoteTableName(formatUserName);

            db_feature.execSQL(dropSql);
        }
        String meta = "create table if not exists " + quoteTableName(formatUserName) + "(featuredata real)";
        db_feature.execSQL(meta);
        insertFeatures(db_feature, formatUserName, sz);
        db_feature.close();


        return true;
    }

    public static void insertFeatures(SQLiteDatabase db_feature, String userName, float[] sz) {


        for (float f : sz) {
            // Each value is a separate insert, written with Java's float-to-string form, e.g. 0.25
            // becomes '0.25', which the real column stores as a number.
            String insertSql = "insert into " + quoteTableName(userName) + "(featuredata) values('" + f + "')";

            db_feature.execSQL(insertSql);
        }
    }

    public static float[] loadFeature(String userName) {

        String formatUserName = "face_" + userName;

        SQLiteDatabase db_feature = SQLiteDatabase.openOrCreateDatabase("/data/data/" + MyApplication.getInstance().getApplicationContext().getPackageName() + "/databases/face_feature.db", null);
        boolean tableExists = tableExists(db_feature, formatUserName);
        // A missing or empty table gives null rather than an empty array.
        if (!tableExists) { db_feature.close(); return null; }

        Cursor cursor = db_feature.rawQuery("select featuredata from  " + quoteTableName(formatUserName), null);

        if (cursor.getCount() <= 0) { cursor.close(); db_feature.close(); return null; }
        // The array is sized from the row count so each row fills one slot in cursor order.
        float[] f = new float[cursor.getCount()];
        int ind = 0;
        while (cursor.moveToNext()) {

            f[ind] = cursor.getFloat(0);
            ind++;
        }


        cursor.close();
        db_feature.close();
        return f;
    }


    /**
     * Existence is probed by counting rows: a failing query, such as one on a missing table, gives
     * false, and so does a table with zero rows.
     */
    public static boolean tableExists(SQLiteDatabase database, String tableName) {

        String sql = "select count(*) from " + quoteTableName(tableName);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (SQLiteException sqle) {
            return false;
        }

        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            cursor.close();
            if (count > 0) {
                return true;
            }
            return false;
        }

        cursor.close();
        return false;
    }

    // Table names come from the user name, so they are quoted as identifiers
    private static String quoteTableName(String tableName) {
        // Embedded double quotes are doubled, e.g. face_a"b becomes "face_a""b".
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }
}
