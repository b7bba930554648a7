/*
 * Preference screen that fills three lists: audio languages the text-to-speech engine reports as
 * available, voices matching the chosen audio language, and speech-recognition languages returned
 * by an ordered broadcast. A text-to-speech engine is created in onCreatePreferences and again in
 * onResume; its asynchronous onInit loads audio languages and then voices on success. onPause
 * shuts the engine down and clears the field, and changing pref_audio_lang reloads the voice list.
 * It also wires a subscribe button to a purchase screen and a cache button that restores the
 * translation database.
 */
package speech.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.translator.AnalyticsTracker;
import app.translator.TranslationDatabase;
import app.translator.TranslatorHelper;

import ingles.espanol.Constants;
import ingles.espanol.R;
import ingles.espanol.SubscriptionActivity;
import ingles.espanol.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

/**
 * The shared-preference listener is registered only between onResume and onPause.
 */
public class TtsSettingsFragment extends androidx.preference.PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener {

    /**
     * Used only by the pref_cache button, which copies the bundled database back from assets.
     */
    public TranslationDatabase cache;
    private final AnalyticsTracker tracker = AnalyticsTracker.TRANSLATOR;
    private final TranslatorHelper uiHelper = TranslatorHelper.TRANSLATOR;
    private ListPreference voicePref;
    /**
     * Null from onPause until onResume creates a new engine.
     */
    private TextToSpeech tts;
    /**
     * Set in onAttach and cleared in onDetach; onCreatePreferences falls back to
     * Translator.getContext() when it is null.
     */
    private Context context;
    private Activity activity;
    private ListPreference speechLangPref;
    private ListPreference audioLangPref;
    private SharedPreferences prefs;

    /**
     * Keeps voices whose locale string starts with the stored audio language, cut at the first
     * "_"; for example "es_MX" becomes "es" and matches "es_ES" and "es_US". Each value packs
     * name, locale, quality, latency, network need and features joined by ";", and each label
     * starts as the voice name.
     */
    private void loadVoices() {
        List<LocaleEntry> entries = new ArrayList<>();
        if (tts != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice v : voices) {
                        String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", Locale.getDefault().getLanguage());
                        if (lang.contains("_")) {
                            lang = lang.split("_")[0];
                        }
                        final String locale = v.getLocale().toString();
                        if (locale.startsWith(lang)) {
                            String val = v.getName() + ";" + v.getLocale() + ";" + v.getQuality() + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                            entries.add(new LocaleEntry(val, v.getName()));
                        }
                    }
                } else {
                    // When the engine returns no voice set, the screen to install voice data is
                    // opened instead.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception ignored) {
            }

            // Entries are sorted on the raw voice names, before the relabelling below. For example
            // "en-us-x-sfg#male_1-local" splits at "#", and the tail becomes "male 1 local"; the
            // head "en-us-x-sfg" gives "en_US", so the label is "en_US (" plus the tail passed
            // through uiHelper.toTitleCase plus ")". "en-us-x-sfg-local" instead splits at "-x-"
            // into "en_US" and "sfg local".
            Collections.sort(entries, LocaleEntry.labelOrder);
            int numAvailable = entries.size();
            CharSequence[] entryLabels = new CharSequence[numAvailable];
            CharSequence[] entryValues = new CharSequence[entries.size()];
            for (int i = 0; i < numAvailable; ++i) {
                String label = entries.get(i).label;
                if (label.contains("#")) {
                    String[] split = label.split("#");
                    String enName = split[1].replace("_", " ").replace("-", " ");
                    split = split[0].split("-");
                    label = split[0] + "_" + split[1].toUpperCase() + " (" + uiHelper.toTitleCase(enName) + ")";
                }
                if (label.contains("-x-")) {
                    String[] split = label.split("-x-");
                    String[] split1 = split[0].split("-");
                    String enName = split[1].replace("-", " ");
                    label = split1[0] + "_" + split1[1].toUpperCase() + " (" + uiHelper.toTitleCase(enName) + ")";
                }
                // Only labels still containing a dash reach here; a two-part name such as "es-es"
                // becomes "es (" plus toTitleCase("es") plus ")".
                if (label.contains("-")) {
                    String[] split = label.split("-");
                    if (split.length == 2) {
                        label = split[0] + " (" + uiHelper.toTitleCase(split[1]) + ")";
                    } else if (split.length == 3) {
                        label = split[0] + "_" + split[1] + " (" + uiHelper.toTitleCase(split[2]) + ")";
                    }
                }
                entryLabels[i] = label;
                entryValues[i] = entries.get(i).code;
            }
            // With no matching voices, the list keeps its earlier entries and enabled state.
            if (numAvailable > 0) {
                voicePref.setEntries(entryLabels);
                voicePref.setEntryValues(entryValues);
                voicePref.setEnabled(true);
            }
        } else {
            // Hide TTS voice preference when voices are unavailable
            voicePref.setVisible(false);
        }
    }

    /**
     * Only an exact LANG_AVAILABLE result is kept, so a locale reported as country- or
     * variant-supported is left out. The stored value is Locale.toString(), and the label is the
     * display name with its first letter upper-cased.
     */
    private void loadAudioLanguages() {
        List<LocaleEntry> entries = new ArrayList<LocaleEntry>();

        final Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            try {
                if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    String displayName = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    entries.add(new LocaleEntry(String.valueOf(locale), displayName));
                }
            } catch (MissingResourceException ignored) {
            }
        }

        //get available voice locale names and IDs
        Collections.sort(entries, LocaleEntry.labelOrder);
        int numAvailable = entries.size();
        CharSequence[] entryLabels = new CharSequence[numAvailable];
        CharSequence[] entryValues = new CharSequence[entries.size()];
        for (int i = 0; i < numAvailable; ++i) {
            entryLabels[i] = entries.get(i).label;
            entryValues[i] = entries.get(i).code;
        }
        if (numAvailable > 0) {
            audioLangPref.setEntries(entryLabels);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }
        // Set current device audio language as default
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(Locale.getDefault().getLanguage());
        }
    }

    /**
     * Names and ids are paired by position. Without names the ids are shown, and names beyond the
     * last id are left out.
     */
    private void loadSpeechLanguages(List<String> langNames, List<String> langIds, String defPrefval) {
        List<LocaleEntry> entries = new ArrayList<>();

        if (langNames == null)
            langNames = langIds;
        int idx = 0;
        for (String langName : langNames) {
            if (idx == langIds.size())
                break;
            entries.add(new LocaleEntry(langIds.get(idx++), langName));
        }
        //get available speech locale names and IDs
        Collections.sort(entries, LocaleEntry.labelOrder);
        int numAvailable = entries.size();
        CharSequence[] entryLabels = new CharSequence[numAvailable];
        CharSequence[] entryValues = new CharSequence[entries.size()];
        for (int i = 0; i < numAvailable; ++i) {
            entryLabels[i] = entries.get(i).label;
            entryValues[i] = entries.get(i).code;
        }
        if (numAvailable > 0) {
            speechLangPref.setEntries(entryLabels);
            speechLangPref.setEntryValues(entryValues);
            speechLangPref.setEnabled(true);
        }
        // Set current device speech language as default
        if (prefs.getString("pref_speech_lang", null) == null) {
            speechLangPref.setValue(Locale.getDefault().getLanguage());
        }
    }

    /**
     * Stops any speech in progress, then releases the engine; a null engine is ignored, and the
     * field itself is left as it is.
     */
    private void shutdownTts(TextToSpeech ttsToShutdown) {
        if (ttsToShutdown != null) {
            ttsToShutdown.stop();
            ttsToShutdown.shutdown();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The same API 21 bound decides in loadVoices whether voices can be listed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            addPreferencesFromResource(R.xml.preferences);
        } else {
            addPreferencesFromResource(R.xml.preferences_low);
        }
        setHasOptionsMenu(true);

        if (context == null)
            context = Translator.getContext();

        if (getActivity() != null && getActivity().getWindow() != null) {
            uiHelper.applyStatusBarColor(context, getActivity().getWindow());
        }

        // Hide stars menu button when this screen is loaded
        final ImageButton mStars = activity.findViewById(R.id.app_stars);
        if (mStars != null)
            mStars.setVisibility(View.GONE);

        audioLangPref = findPreference("pref_audio_lang");
        voicePref = findPreference("pref_audio_voices");
        speechLangPref = findPreference("pref_speech_lang");

        uiHelper.getPreferences(context);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        cache = TranslationDatabase.getInstance(context.getApplicationContext());

        // Default TTS engine
        String engine = "com.google.android.tts";

        //Create new instance of TTS in this fragment;
        tts = new TextToSpeech(context.getApplicationContext(), this, engine);

        Preference premium = findPreference("pref_subscribe");
        if (premium != null) {
            premium.setOnPreferenceClickListener(preference -> {
                tracker.trackEvent(context, "Preferences", "Button", "Subscribe");
                Intent in = new Intent(activity, SubscriptionActivity.class);
                startActivity(in);
                return true;
            });
        }

        Preference clear = findPreference("pref_cache");
        if (clear != null) {
            // The click is tracked, the database is copied from assets, and a short "done" message
            // is shown.
            clear.setOnPreferenceClickListener(preference -> {
                tracker.trackEvent(context, "Preferences", "Button", "Cache");
                cache.copyDatabaseFromAssets();
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                return true;
            });
        }

        // Get the list of languages for Android 12 and older
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            speechLangPref.setVisible(false);
        } else {
            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            detailsIntent.setPackage("com.google.android.googlequicksearchbox");
            context.sendOrderedBroadcast(
                    detailsIntent, null, new SupportedLanguagesReceiver(),
                    null, Activity.RESULT_OK, null, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        shutdownTts(tts);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        shutdownTts(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS)
            return;
        loadAudioLanguages();
        loadVoices();
    }

    @Override
    public void onPause() {
        super.onPause();
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences())
                .unregisterOnSharedPreferenceChangeListener(this);
        shutdownTts(tts);
        tts = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences())
                .registerOnSharedPreferenceChangeListener(this);
        // The engine shut down in onPause is started again; onInit then reloads the lists.
        if (tts == null)
            tts = new TextToSpeech(context.getApplicationContext(), this, "com.google.android.tts");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The list's current value is written back under the key that changed.
        if (key.equals("pref_audio_voices") && voicePref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Get audio voice value
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pref_audio_voices", voicePref.getValue());
            editor.apply();
        }
        // loadVoices filters on pref_audio_lang, so a new language needs a reload; with no engine
        // it hides the voice list instead.
        if (key.equals("pref_audio_lang")) {
            loadVoices();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * code is the value stored in the preference and label is the text shown; lists are sorted
     * with labelOrder.
     */
    static class LocaleEntry implements Comparable<LocaleEntry> {
        private final String code;
        private final String label;

        LocaleEntry(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(LocaleEntry o) {
            return 0;
        }

        public static Comparator<LocaleEntry> labelOrder = new Comparator<LocaleEntry>() {
            @Override
            public int compare(LocaleEntry o1, LocaleEntry o2) {
                // Both labels are upper-cased and then compared ignoring case, so "en_US" and
                // "EN_us" compare as equal.
                return o1.getLabel().toUpperCase().compareToIgnoreCase(o2.getLabel().toUpperCase());
            }
        };

    }

    /**
     * Inner class, so it can fill speechLangPref through the fragment's loadSpeechLanguages.
     */
    private class SupportedLanguagesReceiver extends BroadcastReceiver {
        ArrayList<String> langNames;
        ArrayList<String> langIds;

        public void onReceive(Context context, Intent intent) {
            // Passing true makes getResultExtras create an empty bundle when there are no extras,
            // so extras is never null.
            Bundle extras = getResultExtras(true);
            langNames = extras.getStringArrayList(Constants.EXTRA_SUPPORTED_LANGUAGE_NAMES);
            langIds = extras.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

            // The list is built only when ids are present; null names make loadSpeechLanguages
            // show the ids as labels.
            if (extras.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)
                    && (extras.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES) != null)) {
                String defPrefval = extras.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
                loadSpeechLanguages(langNames, langIds, defPrefval);
            }
        }
    }

}
