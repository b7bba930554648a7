/*
 * Manages one prebuilt SQLite translation database. prepareDatabase checks whether the file at
 * databasePath opens and, if not, copies it from the app assets on a background task, then marks
 * it ready in preferences and in Translator.databaseReady. Callers pair openDatabase with release,
 * since a shared counter opens the connection on the first call and closes it on the last. Lookups
 * and saves use the saved_traductions table through that one connection.
 */
package app.translator;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import ingles.espanol.Translator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class TranslationDatabase extends SQLiteOpenHelper {

    private static TranslationDatabase instance=null;
    private final AnalyticsTracker tracker = AnalyticsTracker.TRANSLATOR;
    public SQLiteDatabase database;
    private final String databasePath;
    private AtomicInteger openCount = new AtomicInteger();
    private boolean upgraded;
    private Context context;
    private SharedPreferences preferences;

    public TranslationDatabase(Context context) {
        // Version 16 is passed to SQLiteOpenHelper, but onCreate and onUpgrade do nothing and the
        // connection is opened directly by path, so the schema comes entirely from the asset file.
        super(context, "translation.db", null, 16);
        this.context=context;
        this.preferences=TranslatorHelper.TRANSLATOR.getPreferences(context);
        upgraded=preferences.getBoolean("Upgraded", false);
        File dbFile = context.getDatabasePath("translation.db");
        // getDatabasePath gives the app's own database folder; the fixed path is used only if it
        // returns null.
        if(dbFile != null){
            databasePath = String.valueOf(dbFile);
        }else{
            databasePath="data/data/ingles.espanol/databases/translation.db";
        }
    }

    /**
     * Synchronized so two threads cannot each build an instance; the first context passed is kept
     * for the life of the singleton.
     */
    public static synchronized TranslationDatabase getInstance(Context context) {
        if( instance == null )
            instance = new TranslationDatabase(context);
        return instance;
    }

    /**
     * Returns true only if the file exists and opens read-write; a SQLiteException leaves existDB
     * null and gives false. A successful check also sets the file's user version to 1.
     */
    private boolean isDatabaseOpenable(){
        SQLiteDatabase existDB = null;
        try {
            File file = new File(databasePath);
            if(!file.exists() || file.isDirectory()){
                return false;
            }
            existDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            existDB.setLocale(Locale.getDefault());
            existDB.setLockingEnabled(true);
            existDB.setVersion(1);
            existDB.close();
        } catch (SQLiteException e) {
            tracker.trackEvent(context, "DB", "DBExists", "Error: "+e);
        }

        return existDB != null;

    }

    public boolean isOpen(){
        return (database != null) && database.isOpen();
    }

    public void openDatabase(){
        // Only the call that raises the count from 0 to 1 opens the file and switches the journal
        // to write-ahead logging; later calls reuse the same connection. The count rises even if
        // opening fails.
        if(openCount.incrementAndGet() == 1) {
            // Opening new database
            try {
                database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                database.execSQL("PRAGMA journal_mode=WAL;");
            }catch (SQLiteException e){
                tracker.trackEvent(context, "DB", "Open DB", "Error: "+e);
            }
        }
    }

    /**
     * Expects database to be open; any row from sqlite_master with this name means the table
     * exists.
     */
    public boolean tableExists(String table) {

        boolean exists = false;
        try {
            Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{table});
            if(cursor!=null) {
                if(cursor.moveToFirst()) {
                    exists = true;
                }
                cursor.close();
            }
        }catch (SQLiteException e){
            tracker.trackEvent(context, "DB", "tableExists", "Error: "+e);
        }
        return exists;
    }

    public void release(){
        // Each openDatabase needs one matching release; the connection closes only when the count
        // returns to 0.
        if(openCount.decrementAndGet()==0){
            // Closing database
            if(database != null){
                database.close();
            }
        }


    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overwrites databasePath with the asset copy in 1 KB chunks; an IOException is logged and
     * then raised as an Error.
     */
    public void copyDatabaseFromAssets(){
        try {
            InputStream myInput = context.getAssets().open("translation.db");
            OutputStream myOutput = new FileOutputStream(databasePath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e){
            tracker.trackEvent(context, "DB", "copyDBFromResource", "Error: "+e);
            throw new Error("Problem copying database from resource file.");
        }
    }

    public void prepareDatabase()  {
        // If the file opens, readiness is recorded at once; otherwise the copy runs off the main
        // thread and readiness is recorded afterwards in onPostExecute.
        if(!isDatabaseOpenable()){
            new CopyDatabaseTask(this).execute();
        }else{
            preferences.edit().putBoolean("DBisReady", true).apply();
            Translator.databaseReady = true;
        }
    }

    private class CopyDatabaseTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<TranslationDatabase> ownerRef;

        CopyDatabaseTask(TranslationDatabase owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The check is repeated in the background, so a file that became openable in the
            // meantime is not overwritten.
            if(!isDatabaseOpenable()){
                // Copy the database from assets
                copyDatabaseFromAssets();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // onPostExecute runs on the main thread, so the readiness flags are set there only
            // after the copy has finished.
            preferences.edit().putBoolean("DBisReady", true).apply();
            Translator.databaseReady = true;
        }
    }

    public String getExistingTranslation(String fromLang, String toLang, String referenceText){
        if(database == null || !tableExists("saved_traductions")){
            return null;
        }
        try {
            String select_query = "SELECT * FROM saved_traductions " +
                    "WHERE code_from = ? AND code_to = ? AND origin_text LIKE ?";
            // LIKE makes % and _ in referenceText act as wildcards, and SQLite's LIKE ignores case
            // for ASCII letters, so "Hello" also matches "hello".
            Cursor cursor = database.rawQuery(select_query, new String[]{fromLang, toLang, referenceText});
            if(cursor.getCount()==0){
                cursor.close();
                return null;
            }
            if (cursor.moveToFirst()) {
                // Column 4 is read by position, so this depends on the table's column order; only
                // the first matching row is used.
                String translation = cursor.getString(4);
                cursor.close();
                return translation;
            }else{
                cursor.close();
            }
        }catch (Exception e){
            tracker.trackEvent(context, "DB", "getExistentTranslation", "Error: "+e);
        }
        return null;
    }

    public void saveTranslation(String fromLang, String toLang, String originText, String translatedText){
        if(database == null || !database.isOpen()){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("code_from", fromLang);
        values.put("code_to", toLang);
        values.put("origin_text", originText);
        values.put("translated_text", translatedText);
        // There is no check for an existing row, so saving the same text twice adds two rows;
        // lookups then return whichever comes first.
        database.insert("saved_traductions", null, values);
    }
}
