/*
 * Base activity that, on creation, loads the app's shared preferences and reads the "DBisReady"
 * flag into dbReady and Translator.databaseReady. It then gets the TranslationDatabase singleton
 * and prepares it when the flag is false, or opens it when the flag is true and the database is
 * closed. Subclasses inherit the public preference, database, analytics and helper fields, and
 * pausing clears Translator.activityVisible.
 */
package ingles.espanol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.translator.AnalyticsTracker;
import app.translator.TranslationDatabase;
import app.translator.TranslatorHelper;

public class BaseActivity extends AppCompatActivity {
	// FOR DATABASE
	public TranslationDatabase dbHelper;
	public boolean dbReady;

	public SharedPreferences sharedPrefs;

	public Context context;
	public final AnalyticsTracker analytics = AnalyticsTracker.TRANSLATOR;
	public final TranslatorHelper utils = TranslatorHelper.TRANSLATOR;

	public void initDatabase(Context aContext) {
		// When onCreate calls this, sharedPrefs is still null, so the first call always loads it;
		// a caller that set it earlier keeps its own instance.
		if (sharedPrefs == null) // initiate shared preferences if necessary
			sharedPrefs = loadPreferences(aContext);

		// whether the database has been set up, read from the "DBisReady" preference
		dbReady = sharedPrefs.getBoolean("DBisReady", false);
		Translator.databaseReady = dbReady;

		dbHelper = TranslationDatabase.getInstance(aContext.getApplicationContext());
		if (!dbReady) { // if database is not ready
			dbHelper.prepareDatabase();

		} else { // when database is ready, just open it up
			if (dbHelper != null && !dbHelper.isOpen()) {
				dbHelper.openDatabase();
			}
		}
	}
	public SharedPreferences loadPreferences(Context aContext) {
		return utils.getPreferences(aContext.getApplicationContext());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatabase(this);
		sharedPrefs = this.loadPreferences(this);
		context = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		super.onPause();
		// This class only clears the flag; nothing here sets it back to true on resume.
		Translator.activityVisible = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();

	}

}
