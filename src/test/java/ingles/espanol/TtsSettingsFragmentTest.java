/*
 * Tests the text-to-speech settings fragment opened from the main screen's menu, with
 * Robolectric's TextToSpeech shadow supplying languages and voices. The test calls the engine's
 * init listener itself, because the fragment fills its lists only after a successful init.
 * Languages and voices must be added to the shadow before the activity is built.
 */
package ingles.espanol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import speech.settings.TtsSettingsFragment;

public class TtsSettingsFragmentTest extends TestSupport {

    private static Voice voice(String name, Locale locale) {
        // A normal-quality, normal-latency voice that needs no network and has no features.
        return new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
    }

    /** Opens the settings from the main screen's menu, then lets the TTS engine answer. */
    private static TtsSettingsFragment openSettings(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.settings);
        // The fragment appears after its transaction runs on the main looper, hence the wait. The
        // SUCCESS init is sent to the newest engine, which the fragment is expected to have
        // created.
        waitFor("the settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.settings_frame) != null);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return (TtsSettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
    }

    private static CharSequence[] strings(CharSequence... values) {
        return values;
    }

    @Test
    public void settingsScreen() throws Exception {
        // US is reported as available, which the test expects to leave the audio language
        // preference enabled.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The database copy runs in the background and must finish before the cache test writes to
        // the file.
        waitFor("the database copy", () -> Translator.databaseReady);
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_stars).getVisibility());
        TtsSettingsFragment settings = openSettings(main);

        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.app_stars).getVisibility());
        assertTrue(settings.findPreference("pref_audio_lang").isEnabled());
        assertFalse(settings.findPreference("pref_speech_lang").isVisible()); // API 33 and later

        // clear cache: the database file is copied again from the assets
        main.dbHelper.openDatabase();
        // Saving a row changes the file, so the byte-for-byte match below shows that clearing the
        // cache replaced it with the asset copy.
        main.dbHelper.saveTranslation("en", "es", "cat", "gato");
        File file = main.getDatabasePath("translation.db");
        settings.findPreference("pref_cache").performClick();
        assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        try (InputStream asset = main.getAssets().open("translation.db")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        settings.findPreference("pref_subscribe").performClick();
        assertStarted(SubscriptionActivity.class);
    }

    @Test
    public void voicesOfTheAudioLanguageWithTheirLabels() throws Exception {
        // Three English voices and one Spanish voice. With the audio language set to en_US, the
        // labels expected below show that both English variants are listed.
        ShadowTextToSpeech.addVoice(voice("en-us-x-abc", Locale.US));
        ShadowTextToSpeech.addVoice(voice("en-us#female_1", Locale.US));
        ShadowTextToSpeech.addVoice(voice("en-gb", Locale.UK));
        ShadowTextToSpeech.addVoice(voice("es-es-local", new Locale("es", "ES")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_audio_lang", "en_US").apply();
        TtsSettingsFragment settings = openSettings(main);
        ListPreference voices = settings.findPreference("pref_audio_voices");
        // sorted by voice name: "en-gb", "en-us#female_1", "en-us-x-abc"
        assertArrayEquals(strings("en (Gb)", "en_US (Female 1)", "en_US (Abc)"), voices.getEntries());

        // leaving the screen shuts the engine down; coming back starts it again
        controller.pause().resume();
        // A new engine is created on resume; it must not be shut down and needs its own init call
        // before voices load.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(engine).isShutdown());
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // another audio language reloads the voices
        ((ListPreference) settings.findPreference("pref_audio_lang")).setValue("es_ES");
        assertArrayEquals(strings("es_es (Local)"), voices.getEntries());

        // the chosen voice is stored
        voices.setValue(voices.getEntryValues()[0].toString());
        // The stored preference must equal the first entry value that was chosen.
        assertEquals(voices.getEntryValues()[0], PreferenceManager.getDefaultSharedPreferences(main).getString("pref_audio_voices", null));
    }

    @Test
    public void audioLanguagesAreTheLocalesTheEngineHasAsLanguageOnly() throws Exception {
        // Only GERMANY is added, yet the test expects several German locales other than de_DE to
        // appear.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListPreference languages = openSettings(main).findPreference("pref_audio_lang");
        CharSequence[] codes = languages.getEntryValues();
        CharSequence[] labels = languages.getEntries();
        assertTrue(codes.length > 1);
        for (int i = 0; i < codes.length; i++) {
            // the engine answers LANG_AVAILABLE only where the country differs from its de_DE
            assertTrue(codes[i].toString().startsWith("de"));
            assertFalse(codes[i].toString().equals("de_DE"));
            // Each label must not sort after the next one, ignoring case, so the list is in
            // ascending order.
            if (i > 0) assertTrue(labels[i - 1].toString().compareToIgnoreCase(labels[i].toString()) <= 0);
        }
    }
}
