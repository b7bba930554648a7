/*
 * Robolectric tests of the main screen: choosing languages through the searchable pickers,
 * translating through the server and then from the database cache, the error toast, the options
 * list, the bold suggested rows, and StringFetcher. The database copy, the translation thread, the
 * dialogs and the Volley answers all finish asynchronously. For that reason each test runs with
 * ShadowRealSleep and polls with waitFor. open must come first, so that the database is ready
 * before any translation.
 */
package ingles.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import app.translator.StringFetcher;

import ingles.espanol.searchablespinner.SearchableSpinner;
import ingles.espanol.searchablespinner.SpinnerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ShadowRealSleep.class)
public class MainActivityTest extends TestSupport {

    private MainActivity open() throws Exception {
        // setup drives the activity through create, start and resume. The first-run database copy
        // then goes on until Translator.databaseReady is set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the database copy", () -> Translator.databaseReady);
        return main;
    }

    /** Opens the picker's dialog, types the filter and taps the first row left. */
    private static void pick(MainActivity main, SearchableSpinner spinner, String filter) throws Exception {
        spinner.performClick();
        // The click opens a SpinnerDialog fragment, which is looked up by its tag "TAG".
        waitFor("the dialog", () -> main.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        SpinnerDialog dialog = (SpinnerDialog) main.getSupportFragmentManager().findFragmentByTag("TAG");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ListView list = alert.findViewById(R.id.listItems);
        // The row count is taken before filtering. Filtering is asynchronous, so it counts as
        // applied only once the count drops below this.
        int all = list.getAdapter().getCount();
        ((SearchView) alert.findViewById(R.id.search)).setQuery(filter, false);
        waitFor("the filter", () -> list.getAdapter().getCount() < all);
        // Position 0 is the first row left after the filter, for example English for "Engl".
        list.performItemClick(null, 0, 0);
        // Waiting until the dialog is removed makes sure the picker's selection is in place.
        waitFor("the dialog to close", () -> !dialog.isAdded());
    }

    @Test
    public void translatesThroughTheServerThenFromTheDatabase() throws Exception {
        startServer();
        MainActivity main = open();
        SearchableSpinner to = main.findViewById(R.id.to);
        pick(main, main.findViewById(R.id.from), "Engl");
        pick(main, to, "Spa");
        // getSelectedItem gives the display name, not the language code.
        assertEquals("Spanish", to.getSelectedItem());

        TextView result = main.findViewById(R.id.result);
        EditText input = main.findViewById(R.id.input);
        // translate trims the input and returns when it is empty, before any thread starts, so the
        // result stays empty.
        main.findViewById(R.id.translate).performClick(); // empty input: nothing to do
        input.setText("hello world");
        main.findViewById(R.id.translate).performClick();
        // The answer arrives from a worker thread through runOnUiThread, so the test polls until
        // the view has text.
        waitFor("the translation", () -> result.length() > 0);
        assertEquals("hola mundo", result.getText().toString());
        // The server's answer is cached under the codes "en" and "es" and the trimmed text.
        assertEquals("hola mundo", main.dbHelper.getExistingTranslation("en", "es", "hello world"));

        // With the server stopped, the same text can only come from the database. The result is
        // cleared so the wait sees the new answer.
        stopServer();
        result.setText("");
        main.findViewById(R.id.translate).performClick();
        waitFor("the cached translation", () -> result.length() > 0);
        assertEquals("hola mundo", result.getText().toString());
    }

    @Test
    public void aFailedFetchShowsAnError() throws Exception {
        stopServer();
        MainActivity main = open();
        ((EditText) main.findViewById(R.id.input)).setText("good morning");
        main.findViewById(R.id.translate).performClick();
        waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.translate_error), ShadowToast.getTextOfLatestToast());
        // On a failed fetch only the toast shows, and the result view stays empty.
        assertEquals("", ((TextView) main.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void theOptionsListShowsEachLabelWithItsIcon() throws Exception {
        MainActivity main = open();
        ListView options = main.findViewById(R.id.options);
        // There are two rows, in the order of the options array, and each row needs both its label
        // and its icon.
        assertEquals(2, options.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            android.view.View row = options.getAdapter().getView(i, null, options);
            assertEquals(main.getResources().getStringArray(R.array.options)[i], ((TextView) row.findViewById(R.id.rowText)).getText());
            assertNotNull(((ImageView) row.findViewById(R.id.rowView)).getDrawable());
        }
    }

    @Test
    public void upToThreeSuggestedRowsComeFirst() {
        String[] names = {"A", "B", "C", "D", "E"};
        // The adapter is asked for four suggested rows but bolds only three. Row 2 ("C") is bold
        // and row 3 ("D") is not.
        SuggestedArrayAdapter adapter = new SuggestedArrayAdapter(app(), R.layout.spinner_custom_row, names, 4);
        ListView parent = new ListView(app());
        TextView third = (TextView) adapter.getDropDownView(2, null, parent);
        TextView fourth = (TextView) adapter.getDropDownView(3, null, parent);
        assertEquals("C", third.getText().toString());
        assertEquals(Typeface.BOLD, third.getTypeface().getStyle());
        assertEquals("D", fourth.getText().toString());
        // A plain row may have no typeface set at all, so null counts as normal.
        assertTrue(fourth.getTypeface() == null || fourth.getTypeface().getStyle() == Typeface.NORMAL);
    }

    /** Off the main thread, as the screen calls it, while the main looper delivers Volley's answer. */
    private static String fetch(String path) throws Exception {
        // A one-slot array carries the result out of the lambda.
        String[] result = new String[1];
        // The fetch runs on its own thread, as in translate, while waitFor lets the main looper
        // deliver Volley's answer.
        Thread fetcher = new Thread(() -> result[0] = StringFetcher.INSTANCE.fetchStringFromUrl(app().getString(R.string.serverUrl) + path, app()));
        fetcher.start();
        waitFor("the fetch", () -> !fetcher.isAlive());
        return result[0];
    }

    @Test
    public void stringFetcherJoinsTheSegmentsAndKeepsABadBodyRaw() throws Exception {
        startServer();
        // The server's answer for this sentence is expected to come back joined into one string.
        assertEquals("Buenos días amigo", fetch("/translate?sl=en&tl=es&q=Good%20morning%20friend"));
        // a body that is not the nested arrays comes back as it is
        assertEquals(serverGet("/push/api-user/"), fetch("/push/api-user/"));
        // an error answer gives null
        assertNull(fetch("/missing"));
    }
}
