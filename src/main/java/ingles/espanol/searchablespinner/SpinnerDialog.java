/*
 * A dialog fragment that shows a list of strings, passed in its arguments, in a searchable
 * ListView inside an AlertDialog. The owner sets the title, button text, selected position and
 * item listener, then shows the fragment. onCreateDialog then inflates the layout, wires the
 * SearchView and list in setupViews, and builds the AlertDialog. Typing filters the list adapter;
 * tapping a row passes the item and its filtered position to the listener and dismisses. Rows
 * showing the names of the device language, "auto" and "en" are bold with their own colours, and
 * the row at selectedPosition is highlighted. Close, pause and destroy each dismiss the
 * AlertDialog and drop the reference.
 */
package ingles.espanol.searchablespinner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import ingles.espanol.R;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.translator.TranslatorHelper;
import ui.BaseDialogFragment;

/**
 * Title, button text and selected position are read only when the dialog and its rows are built,
 * so they must be set before the dialog is shown.
 */
public class SpinnerDialog extends BaseDialogFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private ArrayAdapter<String> adapter;
    private AlertDialog alertDialog;
    private OnItemSelectedListener<String> itemListener;
    private DialogInterface.OnClickListener positiveButtonListener;
    private ListView listView;
    private SearchView searchView;
    /**
     * Set in onCreate and used by setupViews and onCreateDialog, which run after it.
     */
    private Activity hostActivity;

    /**
     * An index into the full item list, not the filtered one; it starts at 0.
     */
    private int selectedPosition;
    private String title;
    private String positiveButtonText;
    private Context appContext;
    int currentLanguageIndex;
    private final TranslatorHelper translator = TranslatorHelper.TRANSLATOR;

    /**
     * The list is cast to Serializable to go into the arguments, so it must implement
     * Serializable; SearchableSpinner passes an ArrayList.
     */
    public static synchronized SpinnerDialog newInstance(List<String> items) {
        SpinnerDialog ret = new SpinnerDialog();
        Bundle args = new Bundle();
        args.putSerializable("items", (Serializable) items);
        ret.setArguments(args);
        return ret;
    }

    private void setupViews(View view) {
        // Searchable info is attached only when the search service is available.
        SearchManager searchManager = (SearchManager) hostActivity.getSystemService(Context.SEARCH_SERVICE);
        searchView = view.findViewById(R.id.search);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(hostActivity.getComponentName()));
        }
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Clearing focus and hiding the soft keyboard keep the keyboard closed when the dialog
        // opens.
        searchView.clearFocus();

        InputMethodManager mgr = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        List<String> items = (List<String>) getArguments().getSerializable("items");
        listView = view.findViewById(R.id.listItems);
        listView.clearFocus();

        // Posting defers the scroll to selectedPosition until the list is attached and laid out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.requestFocusFromTouch();
                listView.setSelection(selectedPosition);
                listView.requestFocus();
            }
        });

        if (items != null) {

            // A plain ArrayAdapter, so its built-in filter serves onQueryTextChange and
            // setTextFilterEnabled.
            adapter = new ArrayAdapter<String>(hostActivity, R.layout.lang_item, items) {
                // Highlights the device language, auto-detect and English entries as well as the selected one
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    currentLanguageIndex = items.indexOf(Locale.getDefault().getLanguage());

                    View v = super.getView(position, convertView, parent);
                    TextView text = v.findViewById(R.id.language_name);
                    // The row's displayed text is matched against the language names
                    // TranslatorHelper gives for the device language, "auto" and "en".
                    String language = text.getText().toString();
                    // selectedPosition indexes the full list, which a search filters.
                    boolean selected = items.indexOf(getItem(position)) == selectedPosition;
                    // These names are looked up again for every row that is drawn.
                    String countryLanguage = translator.getLanguageName(Locale.getDefault().getLanguage(), appContext);
                    String autoLanguage = translator.getLanguageName("auto", appContext);
                    String defaultLanguage = translator.getLanguageName("en", appContext);
                    Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    Typeface defaultTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

                    // Device language: always bold; white on the primary colour when selected,
                    // otherwise primary text on the light primary colour.
                    if (language.equals(countryLanguage)) {
                        text.setTypeface(boldTypeface);
                        Resources r = appContext.getResources();
                        if (selected) {
                            text.setTextColor(r.getColor(R.color.white_color));
                            text.setBackgroundColor(r.getColor(R.color.primaryColor));
                        } else {
                            text.setTextColor(r.getColor(R.color.primaryColor));
                            text.setBackgroundColor(r.getColor(R.color.primaryColorLight));
                        }
                    } else if (language.equals(autoLanguage)) {
                        text.setTypeface(boldTypeface);
                        Resources r = appContext.getResources();
                        if (selected) {
                            text.setTextColor(r.getColor(R.color.white_color));
                            text.setBackgroundColor(r.getColor(R.color.primaryColor));
                        } else {
                            text.setTextColor(r.getColor(R.color.darkGrey));
                            text.setBackgroundColor(r.getColor(R.color.light_grey_color));
                        }
                    } else if (language.equals(defaultLanguage)) {
                        text.setTypeface(boldTypeface);
                        Resources r = appContext.getResources();
                        if (selected) {
                            text.setTextColor(r.getColor(R.color.white_color));
                            text.setBackgroundColor(r.getColor(R.color.primaryColor));
                        } else {
                            text.setTextColor(r.getColor(R.color.primaryColor));
                            text.setBackgroundColor(r.getColor(R.color.primaryColorLight));
                        }
                    } else {
                        Resources r = appContext.getResources();
                        if (selected) {
                            text.setTextColor(r.getColor(R.color.white_color));
                            text.setTypeface(boldTypeface);
                            text.setBackgroundColor(r.getColor(R.color.primaryColor));
                        } else {
                            text.setTextColor(r.getColor(R.color.darkGrey));
                            text.setTypeface(defaultTypeface);
                            text.setBackgroundColor(r.getColor(R.color.white_color));
                        }
                    }
                    return v;

                }
            };
            listView.setAdapter(adapter);

        }
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The item is read from the filtered adapter at the clicked row, and the listener
                // resolves its full-list index itself.
                itemListener.onItemSelected(SpinnerDialog.this.adapter.getItem(position), position);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    public void setSearchTextListener(OnSearchTextChangedListener listener) {}

    public void setItemSelectedListener(OnItemSelectedListener<String> listener) {
        itemListener = listener;
    }

    /**
     * Returning false lets the SearchView run its default close handling after the dialog is
     * dismissed.
     */
    @Override
    public boolean onClose() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no activity is attached, appContext stays null.
        hostActivity = getActivity();
        if (hostActivity != null) {
            appContext = hostActivity.getApplicationContext();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        // Restores the listener that onSaveInstanceState stored under "item".
        if (savedInstanceState != null) {
            itemListener = (OnItemSelectedListener<String>) savedInstanceState.getSerializable("item");
        }
        View v = inflater.inflate(R.layout.searchable_list_dialog, null);
        setupViews(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setView(v);
        // Falls back to "CLOSE" and "Select Item" when no text was set; the button's listener is
        // positiveButtonListener.
        builder.setPositiveButton(positiveButtonText == null ? "CLOSE" : positiveButtonText,
                                  positiveButtonListener);
        builder.setTitle(title == null ? "Select Item" : title);
        builder.setCancelable(true);
        alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // The button colour is set in onShow because getButton has no button before the dialog is
        // shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    if (alertDialog != null) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.primaryColorDark));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Throws if the fragment has no dialog.
        Objects.requireNonNull(dialog);
        if (dialog.getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onPause() {
        // The dialog is dismissed whenever the host pauses, so it does not stay open in the
        // background.
        super.onPause();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text passes null to the filter, which brings back the full list.
        if (TextUtils.isEmpty(newText)) {
            ((ArrayAdapter) listView.getAdapter()).getFilter().filter(null);
        } else {
            ((ArrayAdapter) listView.getAdapter()).getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus; it never selects an item.
        searchView.clearFocus();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Works because OnItemSelectedListener extends Serializable.
        outState.putSerializable("item", itemListener);
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setSelectedPosition(int position){ this.selectedPosition = position; }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Extends Serializable so a listener can be stored in the saved-state Bundle.
     */
    public interface OnItemSelectedListener<T> extends Serializable {
        void onItemSelected(T item, int position);
    }

    public interface OnSearchTextChangedListener {}

}
