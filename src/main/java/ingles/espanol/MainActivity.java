package ingles.espanol;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.translator.StringFetcher;
import ingles.espanol.searchablespinner.SearchableSpinner;
import speech.settings.TtsSettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: language pickers, the text to translate and its translation, the options list,
 * and the settings shown in place.
 */
public class MainActivity extends BaseActivity {

	// Language code of each row of the "from" and "to" pickers
	private final List<String> fromCodes = new ArrayList<>();
	private final List<String> toCodes = new ArrayList<>();
	private SearchableSpinner fromSpinner;
	private SearchableSpinner toSpinner;
	private EditText input;
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (getSupportActionBar() != null) { // the app_stars button
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(R.layout.app_stars);
		}
		fromSpinner = findViewById(R.id.from);
		toSpinner = findViewById(R.id.to);
		input = findViewById(R.id.input);
		result = findViewById(R.id.result);
		setLanguages(fromSpinner, fromCodes, true);
		setLanguages(toSpinner, toCodes, false);
		findViewById(R.id.translate).setOnClickListener(v -> translate());
		((ListView) findViewById(R.id.options)).setAdapter(new OptionsAdapter(this));

		final View settingsFrame = findViewById(R.id.settings_frame);
		getSupportFragmentManager().addOnBackStackChangedListener(() -> settingsFrame.setVisibility(
				getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE));
	}

	/**
	 * Up to three suggested rows first (auto-detect for the source only, the device language,
	 * English, Spanish), then every language.
	 */
	private void setLanguages(SearchableSpinner spinner, List<String> codes, boolean source) {
		List<String> all = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.language_codes)));
		if (!source)
			all.remove("auto");
		for (String code : new String[]{"auto", Locale.getDefault().getLanguage(), "en", "es"}) {
			if (codes.size() < 3 && all.contains(code) && !codes.contains(code))
				codes.add(code);
		}
		int suggested = codes.size();
		codes.addAll(all);
		String[] names = new String[codes.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = utils.getLanguageName(codes.get(i), this);
		spinner.setAdapter(new SuggestedArrayAdapter(this, R.layout.spinner_custom_row, names, suggested));
	}

	/**
	 * Off the main thread: the cached translation, or else the server's, which is then cached. Until
	 * a language is picked, each picker's first row is taken.
	 */
	private void translate() {
		final String text = input.getText().toString().trim();
		if (text.isEmpty())
			return;
		final String from = fromCodes.get(Math.max(fromSpinner.getSelectedItemPosition(), 0));
		final String to = toCodes.get(Math.max(toSpinner.getSelectedItemPosition(), 0));
		new Thread(() -> {
			// On the first run the database is copied while the screen opens: open it once it is ready
			if (Translator.databaseReady && !dbHelper.isOpen())
				dbHelper.openDatabase();
			String translation = dbHelper.getExistingTranslation(from, to, text);
			if (translation == null) {
				translation = StringFetcher.INSTANCE.fetchStringFromUrl(getString(R.string.serverUrl)
						+ "/translate?sl=" + Uri.encode(from) + "&tl=" + Uri.encode(to) + "&q=" + Uri.encode(text), context);
				if (translation != null)
					dbHelper.saveTranslation(from, to, text, translation);
			}
			final String shown = translation;
			runOnUiThread(() -> {
				if (shown != null)
					result.setText(shown);
				else
					Toast.makeText(context, R.string.translate_error, Toast.LENGTH_SHORT).show();
			});
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.settings_frame, new TtsSettingsFragment())
					.addToBackStack(null)
					.commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
