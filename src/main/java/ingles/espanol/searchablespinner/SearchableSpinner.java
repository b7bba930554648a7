/*
 * A spinner whose dropdown is replaced by a SpinnerDialog with a searchable list. If the hintText
 * attribute is set, a one-item adapter shows the hint until the first choice, and the real adapter
 * waits in originalAdapter; until then getSelectedItem returns null and getSelectedItemPosition
 * returns -1. On a touch-up or performClick, originalAdapter's entries are copied into items, the
 * list given to the dialog when it was created, and the dialog is shown through the host
 * activity's fragment manager. The choice comes back through onItemSelected. A 200 ms timer clears
 * spinnerDialogOpen, so further touch-ups inside that window do not reopen the dialog.
 */
package ingles.espanol.searchablespinner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import ingles.espanol.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SearchableSpinner provides easy way to search and select item in the spinner.
 */

@SuppressLint("ParcelCreator")
public class SearchableSpinner extends AppCompatSpinner implements Parcelable,
                                                       View.OnTouchListener,
                                                       SpinnerDialog.OnItemSelectedListener {

    /**
     * True from a touch-up until the reset timer fires 200 ms after the last touch event.
     */
    public boolean spinnerDialogOpen = false;
    private SpinnerDialog dialog;

    private Context context;
    private List<String> items;
    private String prompt;
    private ArrayAdapter<String> originalAdapter;
    /**
     * True only while init installs the hint adapter; it sends that one setAdapter call down the
     * branch that leaves originalAdapter alone.
     */
    private boolean hintShown;
    /**
     * Becomes true on the first selection. After that setAdapter installs adapters directly and
     * the selection getters report the real selection.
     */
    private boolean adapterSet;
    private Timer resetTimer;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchableSpinner);

        // Only the attributes actually set are visited, and hintText is the only one read.
        for (int i = 0, indexCount = a.getIndexCount(); i < indexCount; i++) {
            int index = a.getIndex(i);
            switch (index) {
                case R.styleable.SearchableSpinner_hintText:
                    prompt = a.getString(index);
                    break;
            }
        }
        a.recycle();

        init();
    }

    private void init() {
        items = new ArrayList<>();

        dialog = SpinnerDialog.newInstance(items);
        dialog.setItemSelectedListener(this);
        this.setOnTouchListener(this);
        // Whatever adapter the base constructor set, possibly null, is taken as the real list
        // before any hint replaces it.
        originalAdapter = (ArrayAdapter<String>) this.getAdapter();

        if (!TextUtils.isEmpty(prompt)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                                                              android.R.layout.simple_list_item_1,
                                                              new String[]{prompt});
            // With hintShown true, the setAdapter override takes its else branch: it installs the
            // hint, leaves originalAdapter untouched and resets hintShown to false.
            hintShown = true;
            this.setAdapter(adapter);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onItemSelected(Object item, int position) {
        // The dialog's position is ignored because it counts rows in the filtered list; looking up
        // the value gives the full-list index. For example, with "fr" typed, French may be row 0
        // while indexOf returns its real index. With duplicate entries the first match wins.
        setSelection(items.indexOf(item));
        // Stored in the dialog so the next show highlights this row and scrolls to it.
        setSel(items.indexOf(item));

        // On the first pick the earlier setSelection hit the one-item hint adapter, so after the
        // real adapter is swapped in the selection is applied again.
        if (!adapterSet) {
            adapterSet = true;
            setAdapter(originalAdapter);
            setSelection(items.indexOf(item));
        }
    }

    @Override
    public Object getSelectedItem() {
        // No item is reported while the hint is showing.
        if (!TextUtils.isEmpty(prompt) && !adapterSet) {
          return null;
        }

        return super.getSelectedItem();
    }

    @Override
    public int getSelectedItemPosition() {
        if (!TextUtils.isEmpty(prompt) && !adapterSet) {
            return -1;
        }

        return super.getSelectedItemPosition();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only a touch-up opens the dialog, but every event restarts the reset timer below.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (!spinnerDialogOpen) {
                setIsSpinnerDialogOpen(true);

                // With no real adapter nothing is shown.
                if (originalAdapter != null) {
                    items.clear();

                    for (int i = 0; i < originalAdapter.getCount(); i++) {
                        items.add(originalAdapter.getItem(i));
                    }

                    // Checking isAdded keeps the same fragment from being shown twice.
                    if (!dialog.isAdded()) {
                        Activity act = findActivity(context);
                        if (act != null && !act.isFinishing()) {
                            dialog.show(findAppCompatActivity(context).getSupportFragmentManager(), "TAG");
                        }
                    }
                }
            }
        }

        // Cancelling the pending timer and scheduling a new one makes the flag clear 200 ms after
        // the last touch event.
        if (resetTimer != null){
            resetTimer.cancel();
        }
        scheduleDialogReset();

        // Returning true consumes every touch, so the base spinner never opens its own dropdown.
        return true;
    }

    @Override
    public boolean performClick() {
        // Same refill and show as onTouch, without the open flag or the timer.
        if (originalAdapter != null) {
            items.clear();

            for (int i = 0; i < originalAdapter.getCount(); i++) {
                items.add(originalAdapter.getItem(i));
            }

            if (!dialog.isAdded()) {
                Activity act = findActivity(context);
                if (act != null && !act.isFinishing()) {
                    dialog.show(findAppCompatActivity(context).getSupportFragmentManager(), "TAG");
                }
            }
        }

        return false;
    }

    @Override
    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        if (!hintShown) {
            originalAdapter = (ArrayAdapter<String>) spinnerAdapter;

            // Before the first selection with a hint, the given adapter is kept as originalAdapter
            // while the hint stays visible.
            if (!TextUtils.isEmpty(prompt) && !adapterSet) {
                SpinnerAdapter adapter = new ArrayAdapter<>(context,
                                                            android.R.layout.simple_list_item_1,
                                                            new String[]{prompt});
                super.setAdapter(adapter);
            } else {
                super.setAdapter(spinnerAdapter);
            }
        } else {
            hintShown = false;
            super.setAdapter(spinnerAdapter);
        }
    }

    public void setIsSpinnerDialogOpen(Boolean open) {
        this.spinnerDialogOpen = open;
    }

    public void setOnSearchTextChangedListener(SpinnerDialog.OnSearchTextChangedListener listener) {
        dialog.setSearchTextListener(listener);
    }

    public void setPositiveButton(String strPositiveButton) {
        dialog.setPositiveButtonText(strPositiveButton);
    }

    public void setSel(int position){ dialog.setSelectedPosition(position); }

    public void setTitle(String strTitle) {
        dialog.setTitle(strTitle);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Walks ContextWrapper base contexts until it reaches an Activity, and returns null if there
     * is none.
     */
    private AppCompatActivity findAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return (AppCompatActivity) context;
        }

        if (context instanceof ContextWrapper) {
            return findAppCompatActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * The Timer runs on its own thread, so the flag is cleared off the UI thread 200 ms after
     * scheduling.
     */
    private void scheduleDialogReset() {
        resetTimer = new Timer();

        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                setIsSpinnerDialogOpen(false);
            }
        }, 200);
    }

    /**
     * The same unwrapping as findAppCompatActivity, done in a loop and typed as a plain Activity.
     */
    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        return context instanceof Activity ? (Activity) context : null;
    }

}
